/*
 * Holds a named, numbered group of detector UI models with mutable expand and first-bind flags;
 * the secondary constructor builds a group that already holds one detector.
 */
package ru.priridex.cesar.home.ui.detectors.model

import androidx.annotation.Keep

@Keep
data class DetectorGroupEntity(
    var sectionName: String,
    var sectionNumber: Int = 0
) {

    var detectors: MutableList<DetectorUIModelMarker> = mutableListOf()


    var isExpanded = true
    var isFirstBind = true

    constructor(sectionName: String, sectionNumber: Int, detector: DetectorUIModelMarker) : this(
        sectionName,
        sectionNumber
    ) {
        addDetector(detector)
    }

    fun addDetector(detector: DetectorUIModelMarker) {
        detectors.add(detector)
    }
}
