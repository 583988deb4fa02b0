/*
 * Gson model nesting data, accountSettings and one fixed key down to a single boolean.
 */
package ru.priridex.cesar.home.model

import com.google.gson.annotations.SerializedName

data class AccountSe(
    @SerializedName("data")
    val data: Data,
    @SerializedName("result")
    val result: Boolean
) {
    data class Data(
        @SerializedName("accountSettings")
        val accountSettings: AccountSettings
    ) {
        data class AccountSettings(
            @SerializedName("60992")
            val x60992: X60992
        ) {
            data class X60992(
                @SerializedName("deactivationCodeChangeable")
                val deactivationCodeChangeable: Boolean
            )
        }
    }
}
