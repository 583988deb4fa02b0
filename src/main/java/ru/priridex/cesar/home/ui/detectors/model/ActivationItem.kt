/*
 * Describes output activation as parcelable lists of added and remaining outputs, plus a
 * block-support flag, so it can travel between Android components.
 */
package ru.priridex.cesar.home.ui.detectors.model

import android.annotation.SuppressLint
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code, hence the suppressed ParcelCreator lint warning.
 */
@SuppressLint("ParcelCreator")
@Keep
@Parcelize
data class ActivationItem(
    val addedOuts: List<AddedOut>,
    val remainOuts: List<RemainOut>,
    val supportedByBlock: Boolean
): Parcelable {
    @SuppressLint("ParcelCreator")
    @Keep
    @Parcelize
    data class RemainOut(
        val outNumber: String,
        val isSlider: Boolean,
        val name: String,
        val type: String
    ): Parcelable {
    }

    /**
     * Same fields as RemainOut; DetectorActivationEntity wraps this type.
     */
    @SuppressLint("ParcelCreator")
    @Keep
    @Parcelize
    data class AddedOut(
        val outNumber: String,
        val isSlider: Boolean,
        val name: String,
        val type: String
    ): Parcelable {
    }
}
