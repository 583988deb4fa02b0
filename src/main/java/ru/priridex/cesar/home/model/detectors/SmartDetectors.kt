/*
 * Gson maps this JSON shape of detector outputs, split into added and remaining lists, plus a flag
 * for whether the block supports them. Each entry carries an output number, a name, a type and a
 * slider flag.
 */
package ru.priridex.cesar.home.model.detectors

import com.google.gson.annotations.SerializedName

data class SmartDetectors(
    @SerializedName("addedOuts")
    val addedOuts: MutableList<AddedOut>,
    @SerializedName("remainOuts")
    val remainOuts: MutableList<RemainOut>,
    @SerializedName("supportedByBlock")
    val supportedByBlock: Boolean
) {
    data class AddedOut(
        @SerializedName("isSlider")
        val isSlider: Boolean,
        @SerializedName("name")
        val name: String,
        @SerializedName("outNumber")
        val outNumber: String,
        @SerializedName("type")
        var type: String
    )

    data class RemainOut(
        @SerializedName("isSlider")
        val isSlider: Boolean,
        @SerializedName("name")
        val name: String,
        @SerializedName("outNumber")
        val outNumber: String,
        @SerializedName("type")
        val type: String
    )
}
