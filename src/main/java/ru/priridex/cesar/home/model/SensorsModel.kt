/*
 * Mutable sensor reading for Gson, where value_date reads the JSON key "value_date".
 */
package ru.priridex.cesar.home.model

import com.google.gson.annotations.SerializedName

data class SensorsModel(
    var name: String? = null,
    var id: Int = 0,
    var value: String? = null,
    @SerializedName("value_date") var value_date: String? = null
)
