/*
 * Parcelable scan result holding the wizard type, camera serial and description, which the
 * fragment's state observer reads.
 */
package ru.priridex.cesar.home.ui.camera.addcamera

import android.annotation.SuppressLint
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@SuppressLint("ParcelCreator")
@Parcelize
data class AutoScanQrCameraUIModel(
    val type: ru.priridex.cesar.home.ui.camera.addcamera.WizardType,
    val serial: String,
    val cameraDescription: String
) : Parcelable
