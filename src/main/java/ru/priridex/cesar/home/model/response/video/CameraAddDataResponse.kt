/*
 * Reads the camera_id from JSON; it defaults to null when absent.
 */
package ru.priridex.cesar.home.model.response.video

import com.google.gson.annotations.SerializedName

data class CameraAddDataResponse(
    @SerializedName("camera_id")
    val cameraId: String? = null
)
