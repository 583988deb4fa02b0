package ru.priridex.cesarcar_home.view.fragment;

import androidx.fragment.app.Fragment;

/*
 * Фрагмент пополнения баланса
 */
public class FillUpBalanceFragmentNew extends Fragment {
}
