/*
 * A history entry passed between Android components as a hand-written Parcelable. writeToParcel
 * writes the five fields, the Parcel constructor reads them back, and CREATOR calls that
 * constructor when unparceling.
 */
package ru.priridex.cesar.home.model.response

import android.os.Parcel
import android.os.Parcelable

data class HistoryItemResponceV2(
    val dateTime: String? = "",
    val section: String? = "",
    val storyType: Int = 0,
    val text: String? = null,
    val title: String? = null
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly (string, string, int, string, string);
     * reordering either side shifts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dateTime)
        parcel.writeString(section)
        parcel.writeInt(storyType)
        parcel.writeString(text)
        parcel.writeString(title)
    }

    /**
     * No file descriptors are written, so zero.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HistoryItemResponceV2> {
        override fun createFromParcel(parcel: Parcel): HistoryItemResponceV2 {
            return HistoryItemResponceV2(parcel)
        }

        override fun newArray(size: Int): Array<HistoryItemResponceV2?> {
            return arrayOfNulls(size)
        }
    }

}
