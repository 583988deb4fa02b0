package ru.priridex.cesar.home.ui.widgets.swipebutton;

/**
 * The nested enum leaves one abstract method, so it takes a lambda.
 */
public interface OnStateChangeListener {

    /**
     * Listener, which invoked when state changed.
     *
     * @param state - the new state {@link State}
     */
    void onStateChanged(State state);

    enum State {
        FILL, CLEAR, DRAG
    }
}
