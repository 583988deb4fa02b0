/*
 * Display callbacks for a street-camera add dialog: showing the dialog, moving between steps,
 * toggling loading, and reporting credentials, success, errors or a return home.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.street_dialog;

import org.jetbrains.annotations.NotNull;

public interface StreetCameraAddView {

    void showDialog();

    void showFirstStep();
    void showNextStep();
    void showCancel();

    void showLoading();
    void hideLoading();

    void showCredentials(@NotNull String login, @NotNull String password);
    void showSuccess();
    void showError(@NotNull String error);
    void showHome();
    void showStep(int step);
}
