/*
 * Camera list screen contract: set the title, refresh state and menu visibility, reload or show an
 * empty list, open a camera item or the add screen, and close.
 */
package ru.priridex.cesar.home.interfaces.cameracontract;

import ru.priridex.cesar.home.model.response.video.CameraItemResponse;

public interface MainParentScreenContract {
    void openAddCamera();

    void showTitle(String title);

    void setRefreshing(boolean isRefreshing);

    void refreshCameras();
    void showEmptyList();

    void openCamera(CameraItemResponse cameraItem);

    void setMenuVisible(boolean isVisible);

    void closeScreen();
}
