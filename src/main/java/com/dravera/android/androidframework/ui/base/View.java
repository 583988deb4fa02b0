package com.dravera.android.androidframework.ui.base;

import com.dravera.android.androidframework.view_model.base.ViewModel;

/**
 * Базовый интерфейс View
 * A View shows the data of its ViewModel and hands user events to it.
 * @param <T> тип ViewModel
 */
public interface View<T extends ViewModel> {

    /**
     * Подписаться на данные ViewModel
     */
    void bindToViewModel();

    /**
     * @return инстанс ViewModel
     */
    T getViewModel();

    /**
     * Проверка на наличие ViewModel
     */
    boolean hasViewModel();

    void setViewModel(T viewModel);
}
