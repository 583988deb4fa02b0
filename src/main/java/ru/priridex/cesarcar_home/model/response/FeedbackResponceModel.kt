/*
 * Gson-mapped feedback reply holding a description and a state, made Parcelable so it can be
 * written to and rebuilt from a Parcel.
 */
package ru.priridex.cesarcar_home.model.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FeedbackResponceModel(
    @SerializedName("Description")
    val description: String,
    @SerializedName("State")
    val state: String
        ): Parcelable {
        /**
         * Reads description then state, the same order writeToParcel writes them. A null string
         * read back throws at !!.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(description)
                parcel.writeString(state)
        }

        /**
         * Returns 0 because nothing but two strings is written.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * CREATOR is the companion Android reads to rebuild instances and arrays from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<FeedbackResponceModel> {
                override fun createFromParcel(parcel: Parcel): FeedbackResponceModel {
                        return FeedbackResponceModel(parcel)
                }

                override fun newArray(size: Int): Array<FeedbackResponceModel?> {
                        return arrayOfNulls(size)
                }
        }
}
