package ru.priridex.cesar.home.model.response.video

import com.google.gson.annotations.SerializedName

/**
 * Дата, по которой можно фильтровать видеоархив запросом на список файлов
 * @param month Месяц года, 1 - январь, 12 - декабрь
 * @param calendar Дни, на которые есть файлы, числа 1 - 31 соответственно дню в месяце
 */
data class CalendarItemResponse(
    @SerializedName("month")
    var month: Int = 0,
    @SerializedName("calendar")
    var calendar: List<Int>? = null
) : Comparable<CalendarItemResponse> {

    /**
     * Orders by month only, so two items with the same month compare as 0 even when their calendar
     * lists differ.
     */
    override fun compareTo(other: CalendarItemResponse): Int = month.compareTo(other.month)
}
