/*
 * Wraps a vendor name and its list of CameraItemResponse entries so they can be passed as a
 * Parcelable. The instance fills itself from the Parcel it is constructed with, so the init block
 * and writeToParcel must read and write the same two values in the same order.
 */
package ru.priridex.cesar.home.model.response.video

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CameraListResponse(@Transient var source:Parcel) : Parcelable{
    @SerializedName("systemVendor")
    var systemVendor: String? = null
    @SerializedName("cameraItems")
    var cameraItems: List<CameraItemResponse> = emptyList()

    // Camera items are read from the parcel the instance was created with
    init {
        systemVendor = source.readString()
        // createTypedArrayList rebuilds each item through CameraItemResponse.CREATOR; a null
        // result becomes an empty list, and toList turns the mutable result into a read-only list.
        cameraItems = source.createTypedArrayList(CameraItemResponse.CREATOR)?.toList() ?: emptyList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // systemVendor is written first, followed by cameraItems.
        parcel.writeString(systemVendor)
        parcel.writeTypedList(cameraItems)
    }

    @SuppressLint("WrongConstant")
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraListResponse> {

        override fun createFromParcel(parcel: Parcel): CameraListResponse {
            return CameraListResponse(parcel)
        }

        override fun newArray(size: Int): Array<CameraListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
