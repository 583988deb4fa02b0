/*
 * Carries a camera profile's client_id and mode as Gson parses them; each stays null when the JSON
 * lacks it.
 */
package ru.priridex.cesar.home.model.response.video

import com.google.gson.annotations.SerializedName

data class GetCameraProfileDataResponce (
    @SerializedName("client_id") val clientId: String? = null,
    @SerializedName("mode") val mode: Int? = null
)
