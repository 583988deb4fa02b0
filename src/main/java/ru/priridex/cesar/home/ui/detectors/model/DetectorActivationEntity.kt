/*
 * Pairs a nullable added output with a mutable activation state that defaults to DEF, as a
 * parcelable detector UI model.
 */
package ru.priridex.cesar.home.ui.detectors.model

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class DetectorActivationEntity(
    val item: ActivationItem.AddedOut?,
    var state: ActivationState = ActivationState.DEF
): DetectorUIModelMarker, Parcelable {
}
