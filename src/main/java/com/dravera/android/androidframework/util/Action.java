package com.dravera.android.androidframework.util;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Single-liner property!
 *
 * Used as a One-to-many dependency
 * Observer pattern, the listeners are Subscribers.
 *
 * When you setValue, all your subscribers will receive data when subscribe.
 * If listeners were not subscribed at the time when setValue was called, then they will not receive its value!
 */

@SuppressWarnings("unused")
public class Action<T> {

	private T mData;
	private PublishSubject<T> mSubscription = PublishSubject.create();



	public synchronized T getValue() {
		return mData;
	}


	public synchronized void setValue(T data) {
		mData = data;
		// PublishSubject stores nothing, so only listeners that are already subscribed receive
		// this value. A later subscriber can only read it through getValue.
		mSubscription.onNext(data);
	}

	public Subscription subscribe(Action1<T> listener) {
		return mSubscription.subscribe(listener);
	}
}
