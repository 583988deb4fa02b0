package com.dravera.android.androidframework.model.utils;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.model.base.Model;
import com.dravera.android.androidframework.view_model.base.AbstractViewModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ModelCreator {

    private ModelCreator() {
        throw new RuntimeException("Constructor creating is not allowed");
    }

    /**
     * Метод создания модели для ViewModel
     * A view model that implements model_creators.ModelCreator makes its own model; otherwise the
     * model class is the first type argument of the view model's direct superclass
     * (e.g. {@code LoginViewModel extends AbstractViewModel<LoginModel>}) and is created through
     * its no-argument constructor.
     * @param viewModel - ViewModel, для которой создается модель
     * @param <T> - тип модели
     * @return - модель
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> T createModel(@NonNull AbstractViewModel<T> viewModel) {
        if (viewModel instanceof com.dravera.android.androidframework.model.model_creators.ModelCreator) {
            return (T) ((com.dravera.android.androidframework.model.model_creators.ModelCreator) viewModel).createModel();
        }

        Class<T> modelClass = getModelClass(viewModel);

        try {
            return modelClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create model " + modelClass.getName(), e);
        }
    }

    /**
     * Метод определения типа модели
     * @param viewModel - ViewModel
     * @param <T> - параметр типа
     * @return - класс модели
     */
    @SuppressWarnings("unchecked")
    private static <T extends Model> Class<T> getModelClass(AbstractViewModel<T> viewModel) {
        Type superclass = viewModel.getClass().getGenericSuperclass();
        Type[] typeArguments = ((ParameterizedType) superclass).getActualTypeArguments();

        return (Class<T>) typeArguments[0];
    }
}
