/*
 * Holder that exposes a list of SwitchedButton widgets and a way to add one.
 */
package ru.priridex.cesar.home.interfaces;

import java.util.List;

import ru.priridex.cesar.home.ui.widgets.SwitchedButton;

public interface SwitchedButtonAdapter {
    List<SwitchedButton> getButtons();

    void addButton(SwitchedButton switchedButton);
}
