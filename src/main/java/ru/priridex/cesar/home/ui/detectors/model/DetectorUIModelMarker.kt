package ru.priridex.cesar.home.ui.detectors.model

/**
 * Marks the row models a detector group can hold (sensors and activation outputs).
 */
interface DetectorUIModelMarker
