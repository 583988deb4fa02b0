/*
 * RecyclerView adapter that lists notification items, each with a title and a status icon that
 * toggles the item's enabled flag when tapped. setItems copies the given list into the adapter's
 * own list and redraws everything. getItems returns that internal list itself, so edits made
 * through it reach the adapter without any notify call.
 */
package ru.priridex.cesar.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.R;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    public List<ItemNotifications> items = new ArrayList<>();

    public List<ItemNotifications> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(NotificationsAdapter.ViewHolder holder, int position) {
        ItemNotifications item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // The first icon comes from the item's icon resource, and only a tap replaces it with the
        // plus or minus drawable.
        holder.statusIcon.setImageResource(item.getIcon());

        // The position is captured at bind time, and each rebind replaces the listener, so a
        // recycled holder always acts on its current item.
        holder.statusIcon.setOnClickListener(v -> onItemClick(position, holder, v));
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.notifications_item, parent, false);
        NotificationsAdapter.ViewHolder vh = new NotificationsAdapter.ViewHolder(v);
        return vh;
    }

    public void setItems(List<ItemNotifications> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onItemClick(int position, NotificationsAdapter.ViewHolder holder, View view) {
        // Enabled switches to the minus icon and false, and anything else to the plus icon and
        // true; only the tapped holder's view changes and no notify is sent.
        if (items.get(position).getEnabled()) {
            holder.statusIcon.setImageResource(R.drawable.notifications_minus);
            items.get(position).setEnabled(false);
        } else {
            holder.statusIcon.setImageResource(R.drawable.notifications_plus);
            items.get(position).setEnabled(true);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView statusIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.name_notifications);
            statusIcon = itemView.findViewById(R.id.notifications_status_icon);
        }
    }
}
