/*
 * A parcelable detector UI model holding sensor type, room name, zone number and a nullable
 * tempValue.
 */
package ru.priridex.cesar.home.ui.detectors.model

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class DetectorEntity(
    val sensorType: String,
    val roomName: String,
    val zoneNumber: Int,
    val tempValue: Int?
): DetectorUIModelMarker, Parcelable {
}
