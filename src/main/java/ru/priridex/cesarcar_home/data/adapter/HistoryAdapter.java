/*
 * Shows ItemHistory records in rows inflated from item_history, reusing recycled rows through a
 * ViewHolderHistory kept in the row's tag. Each bind sets the title, date and status icon from the
 * item at the position and highlights the row at selectedPosition. setSelectedPosition only stores
 * the index; the highlight changes on the next redraw.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemHistory;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderHistory;

/**
 * History rows: action title, date text and the status icon held in the item's count. The list
 * passed in is used as is, so the caller refills it and calls notifyDataSetChanged.
 */
public class HistoryAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<ItemHistory> items;
    public final LayoutInflater inflater;
    /**
     * -1 matches no position, so nothing is highlighted at first.
     */
    public int selectedPosition = -1;

    public HistoryAdapter(Context context, ArrayList<ItemHistory> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the list order rather than the history record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHistory holder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history, parent, false);
            holder = new ViewHolderHistory();
            holder.setTitleView((TextView) convertView.findViewById(R.id.historyTitle));
            holder.setDateView((TextView) convertView.findViewById(R.id.historyDate));
            holder.setIconView((ImageView) convertView.findViewById(R.id.historyStatus));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHistory) convertView.getTag();
        }

        ItemHistory item = items.get(position);
        holder.getTitleView().setText(item.getTitle());
        holder.getDateView().setText(item.date);
        // The count is passed as a drawable resource id, so it must hold an R.drawable value
        // rather than a tally.
        holder.getIconView().setImageResource(item.getCount());
        // Non-selected rows are reset to transparent because a recycled row may still carry the
        // highlight of another position.
        convertView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.cs_background_trans) : 0);
        return convertView;
    }
}
