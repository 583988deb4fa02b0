/*
 * View contract for adding a camera by QR code: enable the QR button, toggle the scanner, start a
 * scan, show a bitmap preview, loading, errors and toolbar state.
 */
package ru.priridex.cesar.home.interfaces.cameracontract;

import android.graphics.Bitmap;

import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.CameraAddFragment;

public interface IQrAddCameraView {
    void setQrButtonEnabled(boolean isEnabled);

    void setScannerActive(boolean isActive);

    void startQrScan();
    void showQrPreview(Bitmap code);

    void setQrLoading(boolean isLoading);
    void showQrError(Throwable throwable);

    void setQrToolbarState(CameraAddFragment.ToolbarState toolbarState);
}
