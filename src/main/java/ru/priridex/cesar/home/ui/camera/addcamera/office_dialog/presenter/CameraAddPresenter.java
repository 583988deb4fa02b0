/*
 * Drives an add-camera dialog through an ICameraAddView, holding the entered name, password and
 * address and mapping step numbers and wizard values to view calls. Most handlers copy the view to
 * a local and return when it is null, but validateInput, onReset and setName use it directly, so
 * the view must be set before they run.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter;

import ru.priridex.cesar.home.interfaces.cameracontract.ICameraAddView;

public class CameraAddPresenter {

    public ICameraAddView view;
    public String name = "";
    public String pass = "";
    public String address = "";

    public CameraAddPresenter(ICameraAddView view) {
        this.view = view;
    }

    /**
     * Saving is enabled only if name and password both pass isValidText and the password has at
     * least 8 characters; the address is not checked. Example: password "abc 1234" passes, while
     * "abc123" fails on length.
     */
    public final void validateInput() {
        boolean passLen = pass.length() >= 8;
        boolean nameValid = isValidText(name);
        boolean passValid = isValidText(pass);

        if (nameValid && passValid && passLen) {
            view.setSaveButtonEnabled(true);
        } else {
            view.setSaveButtonEnabled(false);
        }
    }

    /**
     * The pattern needs one or more characters from Latin letters, digits, _-!@#$%^ and space, so
     * an empty or Cyrillic string fails.
     */
    public final boolean isValidText(String value) {
        return value.matches("[A-Za-z0-9_\\-!@#$%^ ]+");
    }

    public void onStart() { }

    public void onStop() { }

    public void setInputs(String name, String pass, String address) {
        this.name = name;
        this.pass = pass;
        this.address = address;
        ICameraAddView v = view;
        if (v != null) v.showCameraAdded();
    }

    public void onStepChanged(int step) {
        if (step > 3) return;
        ICameraAddView v = view;
        if (v != null) v.navigateBack();
    }

    /**
     * Step 0 returns to the password screen; any other step shows message step - 1, so step 3
     * shows message 2.
     */
    public void onStepBack(int step) {
        ICameraAddView v = view;
        if (v == null) return;
        if (step == 0) {
            v.showPasswordScreen();
        } else {
            v.showMessage(step - 1);
        }
    }

    /**
     * For steps 0, 1, 3 and 4, a wizard value of at least 2, 3, 5 or 6 respectively switches the
     * step to showMessage(step + 1); steps outside 0–5 do nothing.
     */
    public void onStepAction(int step, int wizard) {
        ICameraAddView v = view;
        if (v == null) return;
        switch (step) {
            case 0:
                if (wizard < 2) {
                    v.hideLoading();
                } else {
                    v.showMessage(step + 1);
                }
                break;
            case 1:
                if (wizard < 3) {
                    v.showCameraName(name);
                } else {
                    v.showMessage(step + 1);
                }
                break;
            case 2:
                v.navigateBack();
                break;
            case 3:
                if (wizard < 5) {
                    v.fillCameraFields(this.name, this.pass, this.address);
                } else {
                    v.showMessage(step + 1);
                }
                break;
            case 4:
                if (wizard < 6) {
                    v.showEmptyState();
                } else {
                    v.showMessage(step + 1);
                }
                break;
            case 5:
                onReset();
                break;
        }
    }

    public void onPreviousStep(int curStep) {
        ICameraAddView v = view;
        if (v != null) v.showMessage(curStep - 1);
    }

    public void onNavigate(int step) {
        ICameraAddView v = view;
        if (v == null) return;
        if (step == 3) validateInput();
        if (step == 5) {
            v.dismissDialog();
            return;
        }
        v.showLoading();
    }

    public void onReset() {
        view.showPasswordScreen();
        view.onCameraSaved();
    }

    public void setName(String name) {
        // Removes one leading and one trailing double quote, so "\"Gate\"" becomes Gate.
        this.name = name.replaceAll("^\"|\"$", "");
        view.hideProgress();
    }

    public void onError(Throwable t) {
        ICameraAddView v = view;
        if (v == null) return;
        // Subclasses such as ArrayIndexOutOfBoundsException also count as a name error.
        boolean notFound = t instanceof IndexOutOfBoundsException;
        if (notFound) v.showNameError();
        else v.showConnectionError();
    }
}
