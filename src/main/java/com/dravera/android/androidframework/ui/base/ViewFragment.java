/*
 * Base fragment that ties a view model to the fragment's start and stop. On each onStart it gets
 * the view model through ViewModelCreator, makes it create its model and subscribe to it, then
 * calls the subclass's bindToViewModel. onStop unsubscribes both the view model and the fragment's
 * own subscriptions, so those registered with addSubscription last only until the next stop.
 */
package com.dravera.android.androidframework.ui.base;

import com.dravera.android.androidframework.view_model.base.AbstractViewModel;
import com.dravera.android.androidframework.view_model.base.ViewModel;
import com.dravera.android.androidframework.view_model.utils.ViewModelCreator;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class ViewFragment<T extends ViewModel> extends BaseFragment implements View<T> {

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public T mViewModel;

    @SuppressWarnings("unchecked")
    private T constructViewModel() {
        AbstractViewModel abstractViewModel = (AbstractViewModel) ViewModelCreator.getViewModelObject(this);
        abstractViewModel.createModel();
        return (T) abstractViewModel;
    }

    public void addSubscription(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    @Override
    public T getViewModel() {
        return mViewModel;
    }

    @Override
    public boolean hasViewModel() {
        return mViewModel != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is reassigned on every start, so a view model passed to setViewModel before onStart
        // is replaced.
        mViewModel = constructViewModel();
        mViewModel.subscribeToModel();
        bindToViewModel();
    }

    @Override
    public void onStop() {
        super.onStop();
        mViewModel.unSubscribeOfModel();
        unSubscribe();
    }

    @Override
    public void setViewModel(T viewModel) {
        mViewModel = viewModel;
    }

    public void unSubscribe() {
        mCompositeSubscription.unsubscribe();
        // A new composite is needed because an unsubscribed CompositeSubscription at once
        // unsubscribes anything added to it later.
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public abstract void bindToViewModel();
}
