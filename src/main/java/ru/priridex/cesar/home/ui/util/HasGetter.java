/*
 * Generic accessor: get maps a T object to a V value.
 */
package ru.priridex.cesar.home.ui.util;

public interface HasGetter<T,V> {
    V get(T object);
}
