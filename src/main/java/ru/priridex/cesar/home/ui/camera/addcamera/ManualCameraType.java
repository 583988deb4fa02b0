package ru.priridex.cesar.home.ui.camera.addcamera;

/** Constants for manual camera version configs */


public enum ManualCameraType {
    /**
     * There is no V6, so V7 has ordinal 5, not 6.
     */
    V1,
    V2,
    V3,
    V4,
    V5,
    V7
}
