/*
 * Holds a pin, balance and two payment flags as a Parcelable value for passing in Android Bundles.
 */
package ru.priridex.cesar.home.ui.payment.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PromisedPaymentItem(
    val pin: String,
    val noPay: Boolean,
    val ppState: Boolean,
    val balance: Double
) : Parcelable
