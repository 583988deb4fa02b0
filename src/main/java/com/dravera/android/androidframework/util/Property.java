package com.dravera.android.androidframework.util;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Single-liner property!
 *
 * Used as a One-to-many dependency
 * Observer pattern, the listeners are Subscribers.
 *
 * When you setValue, all your subscribers will receive data when subscribe.
 * If listeners were not subscribed at the time when setValue was called, then they will receive its value
 *
 * <pre>
 * {@code
 *
 * final Property<Integer> integerProperty = new Property<>();
 * integerProperty.setValue(2);
 * integerProperty.setValue(3); // calling onNext in BehavioralSubject
 *
 * integerProperty.subscribe(new Action1<Integer>() {
 *      public void call(Integer value) {
 *          Log.d("TAG", value);
 *      }
 * });
 * }
 * </pre>
 *
 * Sending 3. You can only subscribe to the last value
 *
 * Used for best value caching
 *
 * And you can not setValue the value if the previous and a new one equals
 *
 *
 * Lifecycle:
 *
 * <pre>
 * {@code
 *
 * private Subscription mSubscription;
 * ...
 * public void onResume() {
 *     mSubscription = someProperty.subscribe(...);
 * }
 * ...
 * public void onPause() {
 *     mSubscription.unsubscribe();
 * }
 * }
 * </pre>
 */

@SuppressWarnings("unused")
public class Property<T> {

    private T mData;
    /**
     * BehaviorSubject replays the last emitted value to every new subscriber, so a late listener
     * still gets the current value.
     */
    private BehaviorSubject<T> mSubscription = BehaviorSubject.create();


    public Property () {

    }

    /**
     * The value is emitted at once, so later subscribers receive it first.
     */
    public Property (T data) {
        setValue(data);
    }

    public synchronized T getValue() {
        return mData;
    }

    public synchronized void setValue(T data) {
        // While mData is null, every set is stored and emitted, including a null. Otherwise a
        // value is stored and emitted only when it differs by equals. For example, setting 2, 2, 3
        // emits 2 and then 3.
        if (mData == null) {
            mData = data;
            mSubscription.onNext(data);
        } else if (!mData.equals(data)) {
            mData = data;
            mSubscription.onNext(data);
        }
    }

    public Subscription subscribe(Action1<T> listener) {
        return mSubscription.subscribe(listener);
    }
}
