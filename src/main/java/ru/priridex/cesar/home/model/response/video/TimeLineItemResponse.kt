/*
 * Describes one recorded event on a video timeline, with its start time as a string and in
 * milliseconds, plus a length in seconds. getStartDateInSeconds parses the string once and caches
 * the result in startDateInSeconds. The other time methods build on that value to place the event
 * relative to a CalendarDay. Items are Parcelable and sort by the millisecond start.
 */
package ru.priridex.cesar.home.model.response.video

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * startDateInSeconds works as a cache: -1 means it is not yet computed, and any value above zero
 * is returned as is.
 */
data class TimeLineItemResponse(
    @SerializedName("event_id")
    val eventId: String?,
    @SerializedName("start_date")
    val startDate: String?,
    @SerializedName("startDate")
    val startDateLong: Long = 0,
    @SerializedName("length")
    val length: Int,
    private var startDateInSeconds: Long = -1
) : Parcelable,
    Comparable<TimeLineItemResponse> {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong()
    )

    /**
     * Works out to length, because both ends come from the same getStartDateInSeconds value.
     */
    val duration: Long
        get() = getEndDateInSeconds() - getStartDateInSeconds()

    fun getEndDateInSeconds(): Long {
        return getStartDateInSeconds() + length
    }

    fun getEndTimeRelative(day: CalendarDay): Long {
        return getStartTimeRelative(day) + duration
    }

    fun getStartDateInMills() = startDateLong

    fun getStartDateInSeconds(): Long {
        // Only positive values count as cached, so a null or unparsable startDate, which yields 0,
        // is parsed again on every call.
        if (startDateInSeconds > 0) {
            return this.startDateInSeconds
        }

        // The pattern needs milliseconds and an RFC 822 offset such as +0300; a string without
        // them throws ParseException, and the method then returns 0.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        val date: Date
        try {
            date = dateFormat.parse(startDate ?: return 0)
        } catch (e: ParseException) {
            e.printStackTrace()
            return 0
        }

        // Shift to Moscow time and cache the result
        val currentTimezoneOffset = TimeZone.getTimeZone("Europe/Moscow")
            .getOffset(date.time)
        // Adding the zone offset to the epoch millis gives a wall-clock value in seconds; for
        // example, 1000 ms plus a 10800000 ms offset becomes 10801 seconds.
        startDateInSeconds = (date.time + currentTimezoneOffset) / 1000

        return startDateInSeconds
    }

    fun getStartTimeRelative(calendarDay: CalendarDay): Long {
        // With t as calendarDay.calendar in seconds, t = start + 86400 gives 0 and t = start + 3600
        // gives 82800.
        return 24 * 60 * 60 - (calendarDay.calendar.timeInMillis / 1000 - getStartDateInSeconds())
    }

    /**
     * Both bounds are inclusive: with a relative start of 82800 and a length of 600, values from
     * 82800 through 83400 match.
     */
    fun isInterval(valueRelative: Long, calendarDay: CalendarDay): Boolean {
        return valueRelative >= getStartTimeRelative(calendarDay)
                && valueRelative <= getStartTimeRelative(calendarDay) + length
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventId)
        parcel.writeString(startDate)
        parcel.writeLong(startDateLong)
        parcel.writeInt(length)
        // The cached seconds travel with the parcel, so the receiver skips reparsing when the
        // cache was already filled.
        parcel.writeLong(startDateInSeconds)
    }

    override fun compareTo(other: TimeLineItemResponse): Int {
        // Ordering uses startDateLong, not the startDate string, so items with the same
        // millisecond start compare as equal.
        return getStartDateInMills().compareTo(other.getStartDateInMills())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeLineItemResponse) return false
        // startDateInSeconds is left out, so filling the cache never changes equality; hashCode
        // uses the same four fields.
        return eventId == other.eventId && startDate == other.startDate &&
                startDateLong == other.startDateLong && length == other.length
    }

    override fun hashCode(): Int {
        return listOf(eventId, startDate, startDateLong, length).hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TimeLineItemResponse> {
            override fun createFromParcel(parcel: Parcel): TimeLineItemResponse {
                return TimeLineItemResponse(parcel)
            }

            override fun newArray(size: Int): Array<TimeLineItemResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
