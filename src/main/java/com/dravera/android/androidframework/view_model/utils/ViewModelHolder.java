package com.dravera.android.androidframework.view_model.utils;

import androidx.fragment.app.Fragment;

import com.dravera.android.androidframework.view_model.base.ViewModel;

import java.util.HashMap;

/**
 * Компонент получения ViewModel
 * @param <T> - тип ViewModel
 */

public final class ViewModelHolder<T extends ViewModel> extends Fragment {

    /**
     * Keys are runtime classes, so a lookup matches only the exact class, never a supertype.
     */
    private HashMap<Class, T> mViewModels;

    /**
     * After process death the framework recreates this fragment with this constructor, and the map
     * starts empty.
     */
    public ViewModelHolder() {
        mViewModels = new HashMap<>();
    }

    /**
     * Метод добавления ViewModel в словарь
     * @param viewModel - модель
     */
    public void addViewModel (T viewModel) {
        // A second instance of the same class replaces the first.
        mViewModels.put(viewModel.getClass(), viewModel);
    }

    /**
     * Метод получения ViewModel из словаря
     * @param viewModelClass - класс ViewModel
     * @return - инстанс ViewModel
     */
    public T getViewModel (Class<T> viewModelClass) {
        return mViewModels.get(viewModelClass);
    }

}
