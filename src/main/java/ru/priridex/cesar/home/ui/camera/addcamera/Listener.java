package ru.priridex.cesar.home.ui.camera.addcamera;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for manual camera selection
 * */


public interface Listener {
    /**
     * Calls when a user selects a manual camera configuration version
     *
     * @param cameraType a version of selected manual camera
     * */
    void onManualCameraSelected(@NotNull ManualCameraType cameraType);
}
