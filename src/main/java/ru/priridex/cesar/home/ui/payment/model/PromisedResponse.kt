/*
 * Gson maps the JSON reply onto these classes: a result flag plus a list of per-pin balance
 * records.
 */
package ru.priridex.cesar.home.ui.payment.model

import com.google.gson.annotations.SerializedName

data class PromisedResponse(
    @SerializedName("data")
    var data: List<Data>,
    @SerializedName("result")
    var result: Boolean
) {
    /**
     * The JSON key ppstate is all lowercase, unlike PromisedPaymentItem's ppState field.
     */
    data class Data(
        @SerializedName("balance")
        var balance: Double,
        @SerializedName("noPay")
        var noPay: Boolean,
        @SerializedName("pin")
        var pin: String,
        @SerializedName("ppstate")
        var ppstate: Boolean
    )
}
