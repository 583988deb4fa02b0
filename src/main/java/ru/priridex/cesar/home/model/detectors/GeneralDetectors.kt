/*
 * Models one detector record as read from JSON by Gson, with each property filled from the key its
 * SerializedName annotation names.
 */
package ru.priridex.cesar.home.model.detectors

import com.google.gson.annotations.SerializedName

/**
 * Only tempValue is nullable, so a detector record may carry no temperature reading.
 */
data class GeneralDetectors(
    @SerializedName("blockNumber")
    val blockNumber: String,
    @SerializedName("location")
    val location: String,
    @SerializedName("panelNumber")
    val panelNumber: Int,
    @SerializedName("roomName")
    val roomName: String,
    @SerializedName("sectionName")
    val sectionName: String,
    @SerializedName("sectionNumber")
    val sectionNumber: Int,
    @SerializedName("sensorType")
    val sensorType: String,
    @SerializedName("tempValue")
    val tempValue: Int?,
    @SerializedName("zoneNumber")
    val zoneNumber: Int
)
