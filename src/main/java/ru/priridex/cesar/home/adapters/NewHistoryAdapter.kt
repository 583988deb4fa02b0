/*
 * Turns a list of history items into one flat, newest-first list of date header rows, each
 * followed by the items of that day, and shows it in a RecyclerView. addHistoryItems rebuilds the
 * shared rows set and refreshes the view. getItemViewType, onCreateViewHolder and onBindViewHolder
 * all read that set by position. Header rows get the date layout and DateRowViewHolder; every
 * other row gets the item layout and HistoryItemViewHolder.
 */
package ru.priridex.cesar.home.adapters

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.model.HistoryItemModelV2

class NewHistoryAdapter :
    RecyclerView.Adapter<NewHistoryAdapter.ViewHolder>() {

    private val items = mutableListOf<HistoryItemModelV2>()
    /**
     * Insertion-ordered, so a position is the insertion index; elementAt walks the set from the
     * start on each lookup.
     */
    private val rows = linkedSetOf<HistoryItemsMarker>()

    fun addHistoryItems(
        list: List<HistoryItemModelV2>,
        today: String,
        yesterday: String
    ) {
        // Each call replaces the whole list rather than appending to it.
        rows.clear()

        // groupBy keeps keys in first-seen order, so sorting newest first also orders the day
        // groups newest first.
        val sorted = list.sortedByDescending {
            it.date
        }

        val format = SimpleDateFormat(
            "dd.MM.yyyy",
            Locale.UK
        )

        sorted
            .groupBy { format.format(Date(it.date)) }
            .forEach { grouped ->

                // Header text is "dd.MM" for the current year and "dd.MM.yyyy" for other years,
                // unless the day is today or yesterday
                var day = grouped.key
                    .split(".")
                    .first() + "." + grouped.key.split(".")[1]
                // Compares the year parts, e.g. key "05.03.2023" while the current year is 2024
                // keeps the full key, but in 2023 it becomes "05.03".
                if (grouped.key.split(".")[2] != format.format(Date()).split(".")[2]) {
                    day = grouped.key
                }

                // Parsing the key gives midnight of that day; adding one day to it lands in today
                // exactly when the key is yesterday.
                format.parse(grouped.key)
                    .let { Date(it!!.time) }
                    .apply {
                        val isToday = DateUtils.isToday(this.time)
                        val isYesterday = DateUtils.isToday(
                            this.time + DateUtils.DAY_IN_MILLIS
                        )

                        if (isToday) {
                            day = today
                        } else if (isYesterday) {
                            day = yesterday
                        }

                    }

                // The header goes in before that day's items, so it sits directly above them.
                rows.add((HistoryDateItemRow(day)))

                // lastItem is true only for the final item of each day group.
                grouped.value.forEachIndexed { index, historyItemModelV2 ->
                    rows.add(
                        HistoryItemRow(
                            historyItemModelV2,
                            lastItem = grouped.value.lastIndex == index
                        )
                    )
                }
            }

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.bind(rows.elementAt(position), position, itemCount)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // The same view type picks both the layout and the holder class, so the two must stay
        // paired.
        val viewHolder = when (viewType) {
            TYPE_DATE_ROW ->
                R.layout.attention_history_date_item
            else ->
                R.layout.attention_history_item
        }.let {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(it, parent, false)

            when (viewType) {
                TYPE_DATE_ROW ->
                    DateRowViewHolder(itemView)
                else ->
                    HistoryItemViewHolder(itemView)
            }
        }

        return viewHolder
    }

    override fun getItemCount(): Int =
        rows.size

    override fun getItemViewType(position: Int): Int =
        if (rows.elementAt(position) is HistoryDateItemRow) {
            TYPE_DATE_ROW
        } else {
            TYPE_ROW
        }

    /**
     * A shared base lets onBindViewHolder call bind without knowing which row kind it holds.
     */
    abstract class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        abstract fun bind(
            item: HistoryItemsMarker,
            position: Int,
            size: Int
        )
    }

    companion object {
        private const val TYPE_ROW = 0x01
        private const val TYPE_DATE_ROW = 0x00
    }
}
