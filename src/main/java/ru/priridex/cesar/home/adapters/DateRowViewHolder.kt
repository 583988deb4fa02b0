/*
 * Fills a history list row that separates entries by date, showing the row's date string
 * unchanged.
 */
package ru.priridex.cesar.home.adapters

import android.view.View
import android.widget.TextView

import ru.priridex.cesar.home.R

/**
 * Класс вью холдера для разделителя даты
 */
class DateRowViewHolder(itemView: View) : NewHistoryAdapter.ViewHolder(itemView) {
    override fun bind(data: HistoryItemsMarker, position: Int, viewType: Int) {
        // Items of any other marker type return early and leave the view as it is.
        if (data !is HistoryDateItemRow)
            return

        itemView.findViewById<TextView>(R.id.historyDateRowTv).apply {
            text = data.date
        }
    }
}
