/*
 * Gson-mapped sensor record: block, panel, section, zone, type, room and optional temperature,
 * defaulting to null or zero.
 */
package ru.priridex.cesar.home.model.response

import com.google.gson.annotations.SerializedName

data class NewSensorResponse(
        @SerializedName("blockNumber")
        val blockNumber: String? = null,
        @SerializedName("panelNumber")
        val panelNumber: Int = 0,
        @SerializedName("location") val location: String? = null,
        @SerializedName("sectionName") val sectionName: String? = null,
        @SerializedName("sectionNumber") val sectionNumber: Int = 0,
        @SerializedName("zoneNumber")
        val zoneNumber: Int = 0,
        @SerializedName("sensorType") val sensorType: String? = null,
        @SerializedName("roomName") val roomName: String? = null,
        @SerializedName("tempValue") val tempValue: Int? = null
) {
    /**
     * Body properties stay out of equals, hashCode, copy and toString; this one is always true.
     */
    val isFirstBind: Boolean = true
    /**
     * Mutable; a copy resets it to false.
     */
    var isVisibleRoomName: Boolean = false
}
