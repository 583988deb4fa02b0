/*
 * View side of the add-camera screen, called by its presenter: it fills camera fields, toggles
 * saving, progress and loading, shows errors and messages by string resource id, and moves back or
 * to a password screen.
 */
package ru.priridex.cesar.home.interfaces.cameracontract;

public interface ICameraAddView {

    void setSaveButtonEnabled(boolean b);

    void showEmptyState();
    void fillCameraFields(String pin, String systemVendor, String nameVendor);
    void hideProgress();
    void showConnectionError();

    void showMessage(int stringId);

    void onCameraSaved();

    void showPasswordScreen();

    void dismissDialog();

    void hideKeyboard();

    void showNameError();

    void navigateBack();

    void showCameraName(String name);

    void showCameraAdded();

    void hideStatus();
    void showLoading();
    void hideLoading();
}
