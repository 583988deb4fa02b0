/*
 * Marks a playback position as a pointer in seconds from the start of a calendar day, tied to one
 * timeline item, and can travel between Android components as a Parcelable. changeTimeFromRelative
 * sets the pointer from an offset inside the item, getSeekPosition turns it back into that offset,
 * and getAbsoluteTime adds the day start in epoch seconds. These three throw if timePoint or
 * calendarDay is null.
 */
package ru.priridex.cesar.home.model

import android.os.Parcel
import android.os.Parcelable
import com.prolificinteractive.materialcalendarview.CalendarDay
import ru.priridex.cesar.home.model.response.video.TimeLineItemResponse

data class VideoPointer(
    var pointer: Long = 0,
    var timePoint: TimeLineItemResponse? = null,
    var calendarDay: CalendarDay? = null
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them, so changing the order in
     * only one of the two breaks unparcelling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readParcelable(TimeLineItemResponse::class.java.classLoader),
        parcel.readParcelable(CalendarDay::class.java.classLoader)
    )


    // Offsets past the time point's duration are clamped to its end
    fun changeTimeFromRelative(l: Long): VideoPointer {
        // With an item start of 3600 and a duration of 600, an offset of 900 gives 3600 + 600 =
        // 4200.
        pointer = if (l < timePoint!!.duration)  timePoint!!.getStartTimeRelative(calendarDay!!) + l
        else timePoint!!.getStartTimeRelative(calendarDay!!) + timePoint!!.duration
        return this
    }

    fun getAbsoluteTime(): Long {
        // Day start goes from milliseconds to seconds before pointer is added.
        return calendarDay!!.calendar.timeInMillis / 1000 + pointer
    }

    fun getSeekPosition(): Long {
        // Undoes changeTimeFromRelative for offsets inside the item, so 4000 gives 400.
        return pointer - timePoint!!.getStartTimeRelative(calendarDay!!)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pointer)
        parcel.writeParcelable(timePoint, flags)
        parcel.writeParcelable(calendarDay, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoPointer> {
            override fun createFromParcel(parcel: Parcel): VideoPointer {
                return VideoPointer(parcel)
            }

            override fun newArray(size: Int): Array<VideoPointer?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Has pointer -1 and a null timePoint, so changeTimeFromRelative and getSeekPosition throw
         * on it.
         */
        fun empty(calendarDay: CalendarDay) = VideoPointer(-1, null, calendarDay)

    }

}
