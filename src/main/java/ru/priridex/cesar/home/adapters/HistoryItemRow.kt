package ru.priridex.cesar.home.adapters

import androidx.annotation.Keep

import ru.priridex.cesar.home.model.HistoryItemModelV2

/**
 * Класс строки истории
 */
@Keep
data class HistoryItemRow(val history: HistoryItemModelV2, val lastItem: Boolean = false) : HistoryItemsMarker
