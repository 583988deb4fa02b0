/*
 * onCreate reads the history id and entry from the arguments, and onCreateView builds the list
 * adapter over the shared items list, fills it with showDetails, sets the activity's toolbar and
 * registers a local broadcast receiver. The receiver accepts only entries whose id equals
 * historyId, then on the UI thread it replaces historyItem and calls showDetails again. The
 * receiver is unregistered in onDestroyView, so updates arrive only while the view exists.
 */
package ru.priridex.cesarcar_home.view.fragment.management;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemHistoryDetails;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderHistoryDetails;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.utils.Utils;

/**
 * Details of one history entry (argument "HISTORY_ITEM_EXTRA"): its action, date and the fields
 * HistoryItem.getFields gives for its command. Status broadcasts for the same history id ("id")
 * refresh the screen while it is shown.
 */
public class HistoryDetailsFragment extends Fragment {

    /**
     * Read from the "id" argument (0 when absent) and compared with the id of each broadcast
     * entry.
     */
    public long historyId;
    public HistoryItem historyItem;
    /**
     * The adapter holds this same list instance, so showDetails must change it in place; assigning
     * a new list would leave the adapter showing the old rows.
     */
    public final ArrayList<ItemHistoryDetails> items = new ArrayList<>();
    public DetailsAdapter adapter;
    public View rootView;
    public Activity activity;

    public final BroadcastReceiver historyItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The entry comes as the parcelable extra "HISTORY_ITEM".
            final HistoryItem item = intent.getParcelableExtra("HISTORY_ITEM");
            // Broadcasts for other entries, empty broadcasts and those arriving after the fragment
            // has left its activity are ignored.
            if (item != null && item.getId() == historyId && getActivity() != null) {
                // The new entry is stored and shown on the UI thread, because showDetails touches
                // views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        historyItem = item;
                        showDetails();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a fragment created without arguments fails at this
        // line.
        historyId = getArguments().getLong("id");
        historyItem = getArguments().getParcelable("HISTORY_ITEM_EXTRA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.history_details_fragment, container, false);
        // The adapter has to exist before showDetails, which ends with
        // adapter.notifyDataSetChanged().
        adapter = new DetailsAdapter(activity, items);
        ((ListView) rootView.findViewById(R.id.lvHistoryDetails)).setAdapter(adapter);
        showDetails();

        // The toolbar belongs to the activity; this screen hides its refresh icon and sets the
        // history title.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(activity.getString(R.string.history_trips));

        String packageName = activity.getApplicationContext().getPackageName();
        // The action is the package name followed by ":view.SHOW_STATUS_VIEW", the same string the
        // receiver must be sent with.
        LocalBroadcastManager.getInstance(activity).registerReceiver(historyItemReceiver,
                new IntentFilter(packageName + ":view.SHOW_STATUS_VIEW"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This unregisters the receiver registered in onCreateView, using the activity stored
        // there.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(historyItemReceiver);
        super.onDestroyView();
    }

    /**
     * Fills the header and rebuilds the rows from historyItem.
     */
    public final void showDetails() {
        ((TextView) rootView.findViewById(R.id.tvHistoryDetailsTitle)).setText(historyItem.getAction(activity));
        ((TextView) rootView.findViewById(R.id.tvHistoryDetailsDate))
                .setText(Utils.formatDate("HH:mm dd.MM.yyyy", historyItem.getDate()));
        // Clearing first makes a refresh replace the rows instead of adding to them.
        items.clear();
        for (DetailedHistoryItem field : historyItem.getFields(activity)) {
            ItemHistoryDetails item = new ItemHistoryDetails();
            // Each field's name becomes the row label and its status the row value.
            item.setLabel(field.getName());
            item.setValue(field.getStatus());
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Label/value rows; a row without label (an error text) shows only its value.
     */
    public static class DetailsAdapter extends BaseAdapter {
        /**
         * This is the fragment's items list itself, so rows changed there show after
         * notifyDataSetChanged.
         */
        public final ArrayList<ItemHistoryDetails> items;
        public final LayoutInflater inflater;

        public DetailsAdapter(Context context, ArrayList<ItemHistoryDetails> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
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
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderHistoryDetails holder;
            // A new row view is inflated only when none is recycled; the holder kept in its tag
            // saves the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_history_details, parent, false);
                holder = new ViewHolderHistoryDetails();
                holder.setLabelView((TextView) convertView.findViewById(R.id.historyDetailsLabel));
                holder.setValueView((TextView) convertView.findViewById(R.id.historyDetailsValue));
                holder.setDetailView((TextView) convertView.findViewById(R.id.historyDetailsDetail));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderHistoryDetails) convertView.getTag();
            }
            ItemHistoryDetails item = items.get(position);
            holder.getLabelView().setText(item.getLabel());
            // The label is hidden when it is null or empty.
            holder.getLabelView().setVisibility(item.getLabel() == null || item.getLabel().isEmpty() ? View.GONE : View.VISIBLE);
            holder.getValueView().setText(item.getValue());
            holder.getDetailView().setText(item.getDetail());
            // The detail line is hidden only when null; an empty detail keeps its line visible.
            holder.getDetailView().setVisibility(item.getDetail() == null ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
