/*
 * Parcelable data class holding the overall push switch, the per-event push flags and the pin. The
 * view model serializes it to JSON with Gson, so these field names form the saved payload.
 */
package ru.priridex.cesar.home.ui.settings.notification

import android.annotation.SuppressLint
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
@Keep
data class PushNotyficationModel(
    val byPush: Boolean,
    val eventSettings: List<EventSetting>,
    val pin: String
): Parcelable {

    @SuppressLint("ParcelCreator")
    @Keep
    @Parcelize
    data class EventSetting(
        val eventName: String,
        val sendPush: Boolean
    ) : Parcelable

}
