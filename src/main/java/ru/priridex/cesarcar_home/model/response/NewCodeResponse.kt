/*
 * Gson mapping for a reply holding one string under the newCode key.
 */
package ru.priridex.cesarcar_home.model.response

import com.google.gson.annotations.SerializedName

data class NewCodeResponse(
    @SerializedName("newCode")
    val newCode: String
)
