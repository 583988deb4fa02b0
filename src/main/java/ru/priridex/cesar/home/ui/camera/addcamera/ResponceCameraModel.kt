/*
 * Parcelable data class with three strings, each defaulting to empty, so it can also be built with
 * no arguments.
 */
package ru.priridex.cesar.home.ui.camera.addcamera

import android.annotation.SuppressLint
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
@SuppressLint("ParcelCreator")
data class ResponceCameraModel(
    val description: String = "",
    val model: String = "",
    val wizardType: String = ""
) : Parcelable
