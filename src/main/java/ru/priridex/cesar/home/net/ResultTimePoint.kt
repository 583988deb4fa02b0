/*
 * Holds the parsed timeline and returns it ordered by startTime unless isSorted is set.
 */
package ru.priridex.cesar.home.net

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ResultTimePoint(
        @SerializedName("timeline") private var timePoints: List<TimePoint>? = null,
        var isSorted: Boolean = false): Serializable {

    fun getTimePoints(): List<TimePoint>? {
        if (!isSorted) {
            // The sort is stable, so points with equal startTime keep their parsed order; a null
            // list stays null.
            timePoints = timePoints?.sortedWith(
                    Comparator { timePoint1, timePoint2 -> timePoint1.startTime.compareTo(timePoint2.startTime) })
        }
        return timePoints
    }

}
