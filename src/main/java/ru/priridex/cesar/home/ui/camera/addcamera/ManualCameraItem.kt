package ru.priridex.cesar.home.ui.camera.addcamera

/**
 * Wraps one camera type as a row of the manual camera grid.
 */
data class ManualCameraItem(
    val type: ManualCameraType
)
