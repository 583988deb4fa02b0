package ru.priridex.cesar.home.ui.camera.addcamera;

/**
 * Constants for camera connection assistance type
 * */

public enum WizardType {
    /**
     * NONE is declared first, so it has ordinal 0.
     */
    NONE,
    OFFICE,
    STREET
}
