package ru.priridex.cesar.home.ui.detectors.dialog

/**
 * Marks the items DetectorActionAdapter can show: titles and editable output rows.
 */
interface ActivationAdapterItemMarker
