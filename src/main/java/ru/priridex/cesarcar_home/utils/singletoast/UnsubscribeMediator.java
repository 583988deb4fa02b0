package ru.priridex.cesarcar_home.utils.singletoast;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the toasts of one screen so they can all be taken off the screen at once.
 */
public class UnsubscribeMediator {

    public final List<SingleToastWrapper> wrappers = new ArrayList<>();

    public void add(SingleToastWrapper wrapper) {
        wrappers.add(wrapper);
    }

    /**
     * The toasts stay registered, so they can be shown again afterwards.
     */
    public void unsubscribeAll() {
        for (SingleToastWrapper wrapper : wrappers) {
            wrapper.unsubscribe();
        }
    }
}
