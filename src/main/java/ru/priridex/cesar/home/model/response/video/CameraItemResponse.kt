/*
 * Holds one camera entry as Gson maps it from JSON through the SerializedName keys, and passes it
 * between Android components as a Parcelable. The secondary constructor and writeToParcel must
 * handle the fields in the same order, so CREATOR can rebuild an instance from a parcel that
 * writeToParcel wrote.
 */
package ru.priridex.cesar.home.model.response.video

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName

data class CameraItemResponse(
    @SerializedName("systemVendor")
    var systemVendor: String? = null,
    @SerializedName("nameVendor")
    var nameVendor: String? = null,
    @SerializedName("nameUser")
    var nameUser: String? = null,
    @SerializedName("cameraId")
    var cameraId: String? = null,
    @SerializedName("cameraType")
    var cameraType: String? = null,
    @SerializedName("screenshot")
    var screenshot: String? = null,
    @SerializedName("state")
    var state: Int = 0,
    @SerializedName("voice")
    var voice: Boolean = false,
    @SerializedName("online")
    var online: Boolean = true
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; the two booleans come back
     * from single bytes, where any nonzero byte means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Prefers the name the user gave; if nameUser is null or empty, it falls back to nameVendor,
     * which may itself be null.
     */
    fun getDisplayName(): String? {
        return if (TextUtils.isEmpty(nameUser)) nameVendor else nameUser
    }

    fun hasScreenshot(): Boolean {
        return !screenshot.isNullOrEmpty()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(systemVendor)
        parcel.writeString(nameVendor)
        parcel.writeString(nameUser)
        parcel.writeString(cameraId)
        parcel.writeString(cameraType)
        parcel.writeString(screenshot)
        parcel.writeInt(state)
        // Each boolean is stored as one byte, 1 for true and 0 for false, to match the byte checks
        // in the parcel constructor.
        parcel.writeByte(if (voice) 1 else 0)
        parcel.writeByte(if (online) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraItemResponse> {
            override fun createFromParcel(parcel: Parcel): CameraItemResponse {
                return CameraItemResponse(parcel)
            }

            override fun newArray(size: Int): Array<CameraItemResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * state defaults to 0, the same value as MODE_CAMERA_OFF.
         */
        const val MODE_CAMERA_OFF = 0
        const val MODE_CAMERA_ON = 1
    }
}
