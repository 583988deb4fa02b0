/*
 * Gson model for one settings entry whose JSON key differs from the property name.
 */
package ru.priridex.cesar.home.model

import com.google.gson.annotations.SerializedName

data class AccountSettings(
  @SerializedName("deactivationCodeChangeable") val isDeactivationCodeChangeable: Boolean
)
