/*
 * Binds a list of ItemAutoStart to rows inflated from item_auto_start, reusing recycled rows
 * through a ViewHolderAutoStart kept in each row's tag. getView fills the title, subtitle and
 * toggle from the item at the position and highlights the row whose position equals
 * selectedPosition. setSelectedPosition only stores the index, so the new highlight appears when
 * the list next binds its rows, for example after notifyDataSetChanged. The items list is held by
 * reference, so the caller's changes to it show on the next redraw.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemAutoStart;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderAutoStart;

/**
 * Auto-start schedule rows: start time, selected week days and whether the record is enabled.
 * The toggle only shows the state; a row click opens the record for editing.
 */
public class AutoStartAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<ItemAutoStart> items;
    public final LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    public int selectedPosition = -1;

    public AutoStartAdapter(Context context, ArrayList<ItemAutoStart> items) {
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
        // The id is the row position, so it follows the place in the list and not the auto-start
        // record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderAutoStart holder;
        // Only a newly inflated row looks up its child views; a recycled row reuses the holder
        // from its tag, which is why every field is set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_auto_start, parent, false);
            holder = new ViewHolderAutoStart();
            holder.setTitleView((TextView) convertView.findViewById(R.id.autoStartTitle));
            holder.setSubtitleView((TextView) convertView.findViewById(R.id.autoStartSubtitle));
            holder.setToggleButton((ToggleButton) convertView.findViewById(R.id.autoStartToggle));
            // A focusable toggle would take the row clicks away from the list.
            holder.getToggleButton().setFocusable(false);
            // With clicks also off, a tap on the toggle cannot flip it; its checked state comes
            // only from isEnabled of the item.
            holder.getToggleButton().setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAutoStart) convertView.getTag();
        }

        ItemAutoStart item = items.get(position);
        holder.getTitleView().setText(item.getTitle());
        holder.getSubtitleView().setText(item.getSubtitle());
        holder.getToggleButton().setChecked(item.isEnabled());
        // Rows that are not selected get 0, a transparent background, because a recycled row may
        // still carry the highlight of the position it showed before.
        convertView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.cs_background_trans) : 0);
        return convertView;
    }
}
