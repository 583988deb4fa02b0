package ru.priridex.cesar.home.ui.management;

/**
 * A page of the control screen that redraws when the area states have been updated.
 */
public interface UpdateUiCallback {
    void onUpdateUi();
}
