/*
 * Holds one release-notes entry as a Parcelable, so it can travel in a Bundle or Intent; every
 * field is nullable and defaults to null.
 */
package ru.priridex.cesar.home.ui.updater

import android.annotation.SuppressLint
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
@SuppressLint("ParcelCreator")
data class WhatsNewResponce(
    val descriptionText: String?=null,
    var file: String?=null,
    val releaseVersion: String?=null,
    val windowOrder: Int? = null,
    var filePath:String?=null
): Parcelable
