/*
 * Parent-screen contract for camera adding: pass on a camera's pin and vendor strings, report a
 * failure, set the toolbar state, loading and button enablement, or close the screen.
 */
package ru.priridex.cesar.home.interfaces.cameracontract;

import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.CameraAddFragment;

public interface IParentAddCameraContract {
    void addCameraToParent(String pin, String systemVendor, String nameVendor);
    void showAddError(Throwable throwable);

    void setToolbarState(CameraAddFragment.ToolbarState isLoading);
    void closeParentScreen();

    void setParentLoading(boolean isLoading);

    void setParentButtonEnabled(boolean isEnabled);
}
