/*
 * Shows ItemHistoryTrafficAccident records in rows inflated from item_history_traffic_accident,
 * reusing recycled rows through a ViewHolderHistoryTrafficAccident kept in the row's tag. Each
 * bind writes the number, date and description and highlights the row at selectedItem. The items
 * list is held by reference and setSelectedItem only stores the index, so both show on the next
 * redraw.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemHistoryTrafficAccident;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderHistoryTrafficAccident;

/**
 * Accident records: the running number, the accident date and its description.
 */
public class HistoryTrafficAccidentAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<ItemHistoryTrafficAccident> items;
    public final LayoutInflater inflater;
    /**
     * -1 matches no position, so no accident is highlighted until setSelectedItem is called.
     */
    public int selectedItem = -1;

    public HistoryTrafficAccidentAdapter(Context context, ArrayList<ItemHistoryTrafficAccident> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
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
        // The id is the position, not an accident identifier.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHistoryTrafficAccident holder;
        // Only a newly inflated row looks up its child views; a recycled row reuses the holder
        // from its tag, so all three texts are set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history_traffic_accident, parent, false);
            holder = new ViewHolderHistoryTrafficAccident();
            holder.setTitleView((TextView) convertView.findViewById(R.id.accidentTitle));
            holder.setDateView((TextView) convertView.findViewById(R.id.accidentDate));
            holder.setDescriptionView((TextView) convertView.findViewById(R.id.accidentDescription));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHistoryTrafficAccident) convertView.getTag();
        }

        ItemHistoryTrafficAccident item = items.get(position);
        // The int is turned into text first; an int passed straight to setText would be read as a
        // string resource id.
        holder.getTitleView().setText(String.valueOf(item.getAccidentCount()));
        holder.getDateView().setText(item.getDate());
        holder.getDescriptionView().setText(item.getDescription());
        // Rows that are not selected are reset to 0, transparent, so a recycled row does not keep
        // the highlight of the position it showed before.
        convertView.setBackgroundColor(position == selectedItem
                ? ContextCompat.getColor(context, R.color.cs_background_trans) : 0);
        return convertView;
    }
}
