/*
 * Receives DoubleWaySlideButton's forward and backward release events, one method each.
 */
package ru.priridex.cesar.home.ui.util;

public interface SlideButtonListener {
    void onSlideForward();
    void onSlideBackward();
}
