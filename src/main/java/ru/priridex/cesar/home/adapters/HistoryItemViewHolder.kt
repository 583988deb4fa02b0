/*
 * Fills one history entry row from a HistoryItemRow: an icon picked by icon type, the time of day,
 * the title, section and text, and a separator that is hidden on the last row.
 */
package ru.priridex.cesar.home.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Locale

import ru.priridex.cesar.home.R

/**
 * Класс вью холдера для строки истории
 */
class HistoryItemViewHolder(itemView: View) : NewHistoryAdapter.ViewHolder(itemView) {

    override fun bind(data: HistoryItemsMarker, position: Int, viewType: Int) {
        // Any other marker type returns early, so the view keeps its previous content.
        if (data !is HistoryItemRow)
            return
        val historyItem = data.history
        // Only codes 0, 1 and 2 set an icon (lock, unlock, alarm); any other code keeps the
        // drawable the image view already had.
        when (historyItem.iconType) {
            0 -> itemView.findViewById<ImageView>(R.id.historyImageIV).setImageDrawable(ContextCompat.getDrawable(itemView.rootView.context, R.drawable.ic_history_lock))
            1 -> itemView.findViewById<ImageView>(R.id.historyImageIV).setImageDrawable(ContextCompat.getDrawable(itemView.rootView.context, R.drawable.ic_history_unlock))
            2 -> itemView.findViewById<ImageView>(R.id.historyImageIV).setImageDrawable(ContextCompat.getDrawable(itemView.rootView.context, R.drawable.ic_history_alarm))
        }
        itemView.findViewById<TextView>(R.id.historyDateTimeTV).apply {
            // Shows only the 24-hour time, so a date at 2:05 pm becomes 14:05.
            text = SimpleDateFormat("HH:mm", Locale.UK).format(data.history.date)
        }
        itemView.findViewById<TextView>(R.id.historyTitleTV).apply {
            text = historyItem.title
        }
        itemView.findViewById<TextView>(R.id.historySectionTV).apply {
            text = historyItem.section
        }
        itemView.findViewById<TextView>(R.id.historyTextTV).apply {
            text = historyItem.text
        }
        itemView.findViewById<com.rey.material.widget.ImageView>(R.id.historySeparatorIV).apply {
            // GONE rather than INVISIBLE, so on the last row the separator takes no space.
            visibility = if (data.lastItem) View.GONE else View.VISIBLE
        }
    }
}
