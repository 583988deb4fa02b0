package ru.priridex.cesar.home.ui.widgets.swipebutton;

/**
 * It has one abstract method, so a lambda can implement it.
 */
public interface OnDisableClickListener {
    /**
     * Invoked when the user executes a click on disabled button.
     */
    void onDisableClick();
}
