/*
 * Holder for an optional, mutable list of sensors, null by default.
 */
package ru.priridex.cesar.home.model

data class DetectorMessage (
        var sensors: MutableList<SensorsModel>? = null
)
