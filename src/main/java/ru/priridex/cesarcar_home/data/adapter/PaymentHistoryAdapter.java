/*
 * Feeds a ListView with payment rows built from the caller's list of ItemPayment objects, reusing
 * inflated rows through a ViewHolderPayment stored in the row tag. The list is held by reference,
 * so the caller's changes show once the list redraws. setSelectedPosition only stores an index,
 * and the highlight appears the next time getView binds that row.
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
import ru.priridex.cesarcar_home.data.adapter.items.ItemPayment;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderPayment;

/**
 * Payment history rows, each with its amount and period texts.
 */
public class PaymentHistoryAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<ItemPayment> items;
    public final LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    public int selectedPosition = -1;

    public PaymentHistoryAdapter(Context context, ArrayList<ItemPayment> items) {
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
        // The row index is the id, so ids follow positions, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderPayment holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // kept in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_payment, parent, false);
            holder = new ViewHolderPayment();
            holder.setAmountView((TextView) convertView.findViewById(R.id.paymentAmount));
            holder.setPeriodView((TextView) convertView.findViewById(R.id.paymentPeriod));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderPayment) convertView.getTag();
        }

        ItemPayment item = items.get(position);
        holder.getAmountView().setText(item.getAmount());
        holder.getPeriodView().setText(item.getPeriod());
        // The color is set on every bind, with 0 (transparent) for the other rows, so a recycled
        // row that was highlighted loses the color.
        convertView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.cs_background_trans) : 0);
        return convertView;
    }
}
