/*
 * Single-method check; ValidationUtils passes it the field text as a String.
 */
package ru.priridex.cesar.home.util;

public interface Validator<T> {
    boolean isValid(T value);
}
