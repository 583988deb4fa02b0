/*
 * Callback that lets a caller turn swiping on or off for its host.
 */
package ru.priridex.cesar.home.interfaces;

public interface ISwipeStateChanger {
    void setSwipeEnabled(boolean isEnabled);
}
