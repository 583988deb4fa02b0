package com.dravera.android.androidframework.api;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * Обертка для выполнения запроса к серверу.
 * AbstractModel.executeRequestToServer hands each synchronous Retrofit call to execute; an
 * implementation runs the callable (and may add its own handling around it) and returns its
 * response. Whatever it throws reaches the subscriber's onError.
 */
public interface IRequestWrapper {

    <T> Response<T> execute(@NonNull Callable<Response<T>> secureRequest) throws Exception;
}
