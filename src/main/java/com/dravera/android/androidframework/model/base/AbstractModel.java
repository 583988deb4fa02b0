/*
 * Runs a blocking Retrofit call on a background thread and hands the result to a callback on the
 * Android main thread. executeRequestToServer wraps the call in an Observable whose body passes it
 * through requestWrapper.execute, then emits either the response or the thrown exception.
 * observable() applies the threading, and subscriber() adapts the untyped ISubscriberCallback into
 * an Rx Subscriber. The finally block calls onCompleted after either path, and the adapter
 * unsubscribes there.
 */
package com.dravera.android.androidframework.model.base;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.api.IRequestWrapper;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Абстрактная модель
 */

public abstract class AbstractModel implements Model {
    public static final String TAG = "AbstractModel";

    /**
     * Интерфейс-обертка для коллбека подписчика
     *
     * @param <T>
     */
    public interface ISubscriberCallback<T> {
        void onError(Throwable e);
        void onNext(T val);
    }

    /**
     * Выполнить запрос к серверу.
     *
     * @param retrofitCall   - объект, представляющий вызов по Http.
     * @param subscriberCallback - коллбек для отправки данных (получается в виде ответа от сервера) в нужный метод вью.
     * @param <T>                - параметризированный тип для работы с запросом.
     */
    public <T> void executeRequestToServer(@NonNull IRequestWrapper requestWrapper, @NonNull final Call<T> retrofitCall,
                                              @NonNull ISubscriberCallback subscriberCallback) {
        // The subscribing thread does not block: observable() moves the body below to the IO
        // scheduler, so both callback methods are invoked on the main thread.
        observable(new Observable.OnSubscribe<Response<T>>() {

            @Override
            public void call(final Subscriber<? super Response<T>> subscriber) {
                try {
                    // requestWrapper receives the work as a Callable, so it decides how
                    // retrofitCall.execute() is actually invoked; whatever it returns is emitted
                    // as the single value.
                    subscriber.onNext(requestWrapper.execute(
                            new Callable<Response<T>>() {

                                public Response<T> call() throws Exception {
                                    return retrofitCall.execute();
                                }
                            }));

                } catch (Exception ex) {
                    // Any exception from the wrapper or from the HTTP call goes to onError instead
                    // of escaping the IO thread.
                    subscriber.onError(ex);

                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribe(subscriber(subscriberCallback));
    }

    private <T> Observable<T> observable(@NonNull Observable.OnSubscribe<T> onSubscribe) {
        // subscribeOn(io) runs the OnSubscribe body, including the blocking execute, off the
        // caller's thread; observeOn(mainThread) delivers onNext and onError on the UI thread.
        return Observable.create(
                onSubscribe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private <T> Subscriber<T> subscriber(@NonNull final ISubscriberCallback subscriberCallback) {
        return new Subscriber<T>() {
            // Completion is not forwarded to the callback; it only unsubscribes this subscriber.
            public void onCompleted() {
                unsubscribe();
            }

            public void onError(Throwable e) {
                subscriberCallback.onError(e);
            }

            // ISubscriberCallback is used as a raw type here, so handing it a T is an unchecked
            // call.
            @SuppressWarnings("unchecked")
            public void onNext(T response) {
                subscriberCallback.onNext(response);
            }
        };
    }
}
