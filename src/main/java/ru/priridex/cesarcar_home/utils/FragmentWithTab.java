package ru.priridex.cesarcar_home.utils;

import androidx.fragment.app.Fragment;

/**
 * Базовый класс для фрагментов, у которых может быть несколько табов
 */

public abstract class FragmentWithTab extends Fragment {

    /**
     * Показать таб данного фрагмента
     * @param tabId - id таба
     */
    public abstract void showTab(int tabId);

    /**
     * Обновить данные в табе
     */

    public abstract void refreshTab();
}
