package ru.priridex.cesar.home.ui.widgets.swipebutton;

/**
 * It has one abstract method, so a lambda can implement it.
 */
public interface OnMissClickListener {
    /**
     * Invoked on a missed click.
     */
    void onMissClick();
}
