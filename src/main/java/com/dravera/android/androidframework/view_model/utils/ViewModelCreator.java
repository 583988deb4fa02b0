package com.dravera.android.androidframework.view_model.utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dravera.android.androidframework.view_model.base.ViewModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ViewModelCreator {

    public final static String VIEW_MODEL_HOLDER_TAG = "view_model_holder_tag";

    private ViewModelCreator() {
        throw new RuntimeException("Constructor creating is not allowed");
    }

    /**
     * newInstance needs an accessible no-argument constructor. On any failure an
     * IllegalStateException carrying the cause is thrown.
     */
    private static <T extends ViewModel> T createViewModel(Class<T> viewModelClass) {
        T viewModel = null;
        try {
            viewModel = viewModelClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + viewModelClass.getName(), e);
        }
        return viewModel;
    }

    /**
     * Метод определения типа View Model класса
     * @param activity - внешний класс
     * @param <T> - параметр типа
     * @return - тип View Model класса
     */
    @SuppressWarnings("unchecked")
    private static <T extends ViewModel> Class<T> getViewModelClass (Activity activity) {

        Type superclass;
        Type[] typeArguments;
        Class<?> resultClass;

        // The activity's direct superclass must be parameterized, with a concrete class as its
        // first type argument. A subclass of such a class, or a type variable there, makes one of
        // the casts throw ClassCastException.
        superclass = activity.getClass().getGenericSuperclass();
        typeArguments = ((ParameterizedType) superclass).getActualTypeArguments();
        resultClass = (Class<?>) typeArguments[0];

        return (Class<T>) resultClass;
    }

    /**
     * Метод получения ViewModel
     * @param activity - вызывающий экземпляр
     * @param <T> - параметр типа
     * @return - View Model
     */
    public static <T extends ViewModel> T getViewModelObject(AppCompatActivity activity) {

        T result;

        // получение класса ViewModel
        Class<T> viewModelClass = getViewModelClass(activity);

        // получении или создание фрагмента-холдера ViewModel
        activity.getSupportFragmentManager().executePendingTransactions();
        ViewModelHolder holderFragment = (ViewModelHolder) activity.getSupportFragmentManager()
                .findFragmentByTag(VIEW_MODEL_HOLDER_TAG);
        if (holderFragment == null) {
            holderFragment = new ViewModelHolder<T>();
            // A retained holder survives configuration changes, so its view models outlive
            // activity recreation.
            holderFragment.setRetainInstance(true);
            // commit runs asynchronously; pending transactions are executed before the lookup
            // above, so a later lookup finds this holder.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(holderFragment, VIEW_MODEL_HOLDER_TAG)
                    .commit();
        }

        // получение инстанса ViewModel
        if (holderFragment.getViewModel(viewModelClass) == null) {
            // createViewModel throws if the view model class cannot be instantiated.
            holderFragment.addViewModel(ViewModelCreator.<T>createViewModel(viewModelClass));
        }

        result = (T) holderFragment.getViewModel(viewModelClass);

        return result;
    }

    /**
     * Метод определения типа View Model класса
     * @param fragment - внешний класс
     * @param <T> - параметр типа
     * @return - тип View Model класса
     */
    @SuppressWarnings("unchecked")
    private static <T extends ViewModel> Class<T> getViewModelClass (Fragment fragment) {

        Type superclass;
        Type[] typeArguments;
        Class<?> resultClass;

        // The same rule applies here: the fragment's direct superclass must carry the concrete
        // view model class as its first type argument.
        superclass = fragment.getClass().getGenericSuperclass();
        typeArguments = ((ParameterizedType) superclass).getActualTypeArguments();
        resultClass = (Class<?>) typeArguments[0];

        return (Class<T>) resultClass;
    }

    /**
     * Метод получения View Model
     * @param fragment - вызывающий экземпляр
     * @param <T> - параметр типа
     * @return - View Model
     */
    public static <T extends ViewModel> T getViewModelObject(Fragment fragment) {

        T result;

        // получение класса ViewModel
        Class<T> viewModelClass = getViewModelClass(fragment);

        // получении или создание фрагмента-холдера ViewModel
        ViewModelHolder holderFragment = (ViewModelHolder) fragment.getFragmentManager()
                .findFragmentByTag(VIEW_MODEL_HOLDER_TAG);
        if (holderFragment == null) {
            holderFragment = new ViewModelHolder<T>();
            holderFragment.setRetainInstance(true);
            fragment.getFragmentManager()
                    .beginTransaction()
                    .add(holderFragment, VIEW_MODEL_HOLDER_TAG)
                    .commit();
        }

        // получение инстанса ViewModel
        if (holderFragment.getViewModel(viewModelClass) == null) {
            holderFragment.addViewModel(ViewModelCreator.<T>createViewModel(viewModelClass));
        }

        result = (T) holderFragment.getViewModel(viewModelClass);

        return result;
    }

}
