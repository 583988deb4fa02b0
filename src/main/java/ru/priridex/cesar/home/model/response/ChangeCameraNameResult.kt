/*
 * Parcelable rename result holding a success string; Parcelize generates the parcel code, and Keep
 * protects it from shrinking.
 */
package ru.priridex.cesar.home.model.response

import android.annotation.SuppressLint
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
@Keep
data class ChangeCameraNameResult(
    val success: String
): Parcelable
