package ru.priridex.cesar.home.model.response.video

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Дата, по которой можно фильтровать видеоархив запросом на список файлов
 * @param calendar Список дат, на каждую из которых есть файлы
 */
data class CalendarResponse(
    @SerializedName("calendar")
    var calendar: List<CalendarItemResponse>? = null
) : Serializable
