package com.dravera.android.androidframework.model.base;

/**
 * Базовый интерфейс модели.
 * A view model's model type; ModelCreator makes it from the view model's type argument.
 */
public interface Model {
}
