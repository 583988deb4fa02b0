package ru.priridex.cesar.home.ui.detectors.detectors

import ru.priridex.cesar.home.model.detectors.SmartDetectors

/**
 * Clicks of AdapterSmartHouse: an output row asks to change its state, the settings row opens the
 * output settings.
 */
interface OnSmartDetectorClickListener {
    fun changeDetectorActivation(addedOut: SmartDetectors.AddedOut, listener: AdapterSmartHouse.OnStateChangeListener)

    fun onDetectorsSelected(detectors: SmartDetectors)
}
