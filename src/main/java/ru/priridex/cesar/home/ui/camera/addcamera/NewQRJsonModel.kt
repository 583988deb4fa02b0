/*
 * Parcelable data class holding two strings, read from the JSON keys "DT" and "SN"; @Keep stops
 * shrinking from renaming its fields.
 */
package ru.priridex.cesar.home.ui.camera.addcamera

import android.annotation.SuppressLint
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
@SuppressLint("ParcelCreator")
data class NewQRJsonModel(
    @SerializedName("DT")
    val DT: String,
    @SerializedName("SN")
    val SN: String
) : Parcelable
