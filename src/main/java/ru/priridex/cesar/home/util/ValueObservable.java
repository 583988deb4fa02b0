/*
 * Holds a value and publishes changes through a BehaviorSubject, so each new subscriber first
 * receives the latest value. setValue emits only when the new value differs by equals, and it
 * emits while holding the object lock.
 */
package ru.priridex.cesar.home.util;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class ValueObservable<T> {
    private T mData;
    private BehaviorSubject<T> mSubscription;

    public ValueObservable() {
        mSubscription = BehaviorSubject.create();
    }

    public ValueObservable(T value) {
        mData = value;
        mSubscription = BehaviorSubject.create(value);
    }

    public synchronized T getValue() {
        return mData;
    }

    public synchronized void setValue(T data) {
        // Starting from null, any value is emitted, even a repeated null.
        if (mData == null) {
            mData = data;
            mSubscription.onNext(mData);
        } else {
            if (!mData.equals(data)) {
                mData = data;
                mSubscription.onNext(mData);
            }
        }
    }

    public Subscription subscribe(Action1<T> action) {
        return  mSubscription.subscribe(action);
    }
}
