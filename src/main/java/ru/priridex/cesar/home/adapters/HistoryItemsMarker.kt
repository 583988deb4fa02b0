package ru.priridex.cesar.home.adapters

import androidx.annotation.Keep

/**
 * Маркер для класса истории(ячейки и разделителя)
 */
@Keep
interface HistoryItemsMarker
