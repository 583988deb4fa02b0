package com.dravera.android.androidframework.view_model.base;

import com.dravera.android.androidframework.model.base.Model;

/**
 * Базовый интерфейс ViewModel
 */

public interface ViewModel<T extends Model> {

    /**
     * @return инстанс модели
     */
    T getModel();

    /**
     * Проверка на наличие модели
     */
    boolean hasModel();

    /**
     * Подписаться на модель
     */
    void subscribeToModel();

    /**
     * Отписаться от модели
     */
    void unSubscribeOfModel();

}
