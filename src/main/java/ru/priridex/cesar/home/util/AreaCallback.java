/*
 * Delivers an asynchronous result: onSuccess with the value, onError with no detail.
 */
package ru.priridex.cesar.home.util;

public interface AreaCallback<T> {
    void onSuccess(T t);
    void onError();
}
