package ru.priridex.cesar.home.adapters

import androidx.annotation.Keep

/**
 * Класс разделителя даты
 */
@Keep
data class HistoryDateItemRow(val date: String) : HistoryItemsMarker
