/*
 * View contract for the password step of camera adding, paired with PasswordAddCameraPresenter: it
 * clears or fills the password, shows the presenter's CheckType, reports a finished check, hides
 * progress and submits name, login and password.
 */
package ru.priridex.cesar.home.interfaces.cameracontract;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter.PasswordAddCameraPresenter;

public interface IPasswordAddCameraView {

    void clearPassword();
    void showPasswordRequired();
    void showCheckType(@NotNull PasswordAddCameraPresenter.CheckType checkType);
    void setPasswordText(String name);

    void onPasswordChecked();

    void hidePasswordProgress();
    void setCheckType(PasswordAddCameraPresenter.CheckType checkType);
    void submitCameraCredentials(String name, String login, String password);
}
