/*
 * Gson mapping for an error reply: a result flag plus a nested error object with messages, path,
 * status and timestamp.
 */
package ru.priridex.cesarcar_home.model.response

import com.google.gson.annotations.SerializedName

data class NewCodeErrorResponse(
    @SerializedName("error")
    val error: Error,
    @SerializedName("result")
    val result: Boolean
) {
    /**
     * Bound to the JSON "error" key. Status is read as an Int and timestamp as a Long.
     */
    data class Error(
        @SerializedName("clientMessage")
        val clientMessage: String,
        @SerializedName("error")
        val error: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("path")
        val path: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("timestamp")
        val timestamp: Long
    )
}
