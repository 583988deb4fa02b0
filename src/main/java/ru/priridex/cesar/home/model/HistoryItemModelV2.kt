/*
 * Immutable history entry; @Keep stops code shrinking from removing or renaming it.
 */
package ru.priridex.cesar.home.model

import androidx.annotation.Keep

@Keep
data class HistoryItemModelV2(
    val title: String,
    val iconType: Int,
    val date: Long,
    val section: String,
    val text: String
)
