/*
 * Defines a fragment whose onCreateView returns null, so opening it puts no view into the
 * container.
 */
package ru.priridex.cesarcar_home.view.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Фрагмент без разметки: представление не создаётся.
 */
public class EditContactInformationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
