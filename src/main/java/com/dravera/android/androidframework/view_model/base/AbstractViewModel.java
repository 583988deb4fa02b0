/*
 * Base view model that holds a lazily created model and a set of Rx subscriptions. createModel
 * builds the model through ModelCreator only when none is present yet. Subclasses register their
 * model subscriptions with addSubscription inside subscribeToModel. unSubscribeOfModel cancels
 * them all and starts a new set, so the next subscribe cycle can add to it again.
 */
package com.dravera.android.androidframework.view_model.base;

import com.dravera.android.androidframework.model.base.Model;
import com.dravera.android.androidframework.model.utils.ModelCreator;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Базовый класс для ViewModel
 * Предоставляет возможность получить рантайм-объект модели
 * @param <T> тип модели
 */

@SuppressWarnings("unused")
public abstract class AbstractViewModel<T extends Model> implements ViewModel<T> {

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public T mModel;

    public void addSubscription(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    /**
     * The guard lets a view model that is reused across starts keep the model it already has.
     */
    public void createModel() {
        if (!hasModel()) {
            mModel = ModelCreator.createModel(this);
        }
    }

    @Override
    public T getModel() {
        return mModel;
    }

    @Override
    public boolean hasModel() {
        return this.mModel != null;
    }

    @Override
    public void unSubscribeOfModel() {
        mCompositeSubscription.unsubscribe();
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public abstract void subscribeToModel();
}
