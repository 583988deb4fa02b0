/*
 * Activity bound to a ViewModel only while it is started. onStart builds a fresh view model
 * through ViewModelCreator, has it create its model, subscribes it to the model and then calls
 * bindToViewModel. onStop unsubscribes the view model and drops every Rx subscription added
 * through addSubscription. Subscriptions therefore live only between onStart and onStop.
 */
package com.dravera.android.androidframework.ui.base;

import com.dravera.android.androidframework.view_model.base.AbstractViewModel;
import com.dravera.android.androidframework.view_model.base.ViewModel;
import com.dravera.android.androidframework.view_model.utils.ViewModelCreator;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * View отрисовывает данные и обрабатывает взаимодействие с пользователем, передавая все события ViewModel.
 */
public abstract class ViewActivity<T extends ViewModel> extends BaseActivity implements View<T> {
    public T mViewModel;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * @return - создать View Model, связанную с View
     */
    private T constructViewModel() {
        // The cast requires ViewModelCreator to produce an AbstractViewModel; any other ViewModel
        // throws ClassCastException here.
        AbstractViewModel viewModel = (AbstractViewModel) ViewModelCreator.getViewModelObject(this);
        viewModel.createModel();

        return (T) viewModel;
    }

    @Override
    public T getViewModel() {
        return mViewModel;
    }

    public void addSubscription(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    @Override
    public boolean hasViewModel() {
        return mViewModel != null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new view model is built on each onStart, replacing any earlier one, including one
        // passed to setViewModel.
        mViewModel = constructViewModel();
        mViewModel.subscribeToModel();

        bindToViewModel();
    }

    @Override
    public void onStop() {
        super.onStop();

        // mViewModel is non-null here because onStart has set it.
        mViewModel.unSubscribeOfModel();
        unSubscribe();
    }

    @Override
    public void setViewModel(T viewModel) {
        mViewModel = viewModel;
    }

    public void unSubscribe() {
        mCompositeSubscription.unsubscribe();
        // A CompositeSubscription that has been unsubscribed unsubscribes anything added to it at
        // once, so a fresh one is needed for the next start.
        mCompositeSubscription = new CompositeSubscription();
    }
}
