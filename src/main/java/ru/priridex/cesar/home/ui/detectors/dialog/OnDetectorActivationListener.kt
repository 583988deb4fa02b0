package ru.priridex.cesar.home.ui.detectors.dialog

/**
 * Save and delete actions of the rows of DetectorActionAdapter.
 */
interface OnDetectorActivationListener {
    fun onRename(activationItem: ActivationAdapterItemMarker)

    fun onDelete(activationItem: ActivationAdapterItemMarker)
}
