/*
 * ListView adapter that maps a list of ItemSettings to rows, reusing a ViewHolderSettings kept in
 * each row's tag. The request-password switch reads its value from and writes it to the
 * SharedPrefsWorker taken from the injector at construction. Each toggle also sends an analytics
 * event through the injector's Firebase tracker. Every other row hides the switch and reveals
 * either a subtitle or an arrow icon, depending on the item type.
 */
package ru.priridex.cesar.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.ui.settings.ViewHolderSettings;
import ru.priridex.cesar.home.util.SharedPrefsWorker;

/**
 * ListView adapter for the settings screen. The layout is chosen from the item type when a view is
 * first created. Position 3 has a fixed role (the request-password switch).
 */
public class SettingsAdapter extends BaseAdapter {
    public final ArrayList<ItemSettings> items;
    public final Context context;
    public final LayoutInflater inflater;
    public SharedPrefsWorker prefs;
    public int position;

    public SettingsAdapter(Context context, ArrayList<ItemSettings> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = Injectors.getInjector(context).getSharedPrefsWorker();
    }

    public final ItemSettings getSettingsItem(int position) {
        return (ItemSettings) getItem(position);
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
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types give three view types, and getItemViewType returns their ordinals 0 to 2,
        // which stay inside the range ListView expects.
        return ItemSettings.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getSettingsItem(position).getType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSettings holder;
        ItemSettings item = getSettingsItem(position);
        // Views are inflated only when nothing is recycled; ListView recycles by view type, so a
        // reused view carries a holder built for the same type.
        if (convertView == null) {
            holder = new ViewHolderSettings();
            switch (item.getType()) {
                case imageView:
                    convertView = inflater.inflate(R.layout.item_settings, parent, false);
                    holder.setIconView(convertView.findViewById(R.id.image_arrow_settings));
                    break;
                case switchBtn:
                    // Uses the same layout as the image row but sets no icon view, so the icon
                    // branch below falls into the swallowed exception.
                    convertView = inflater.inflate(R.layout.item_settings, parent, false);
                    break;
                case textView:
                    convertView = inflater.inflate(R.layout.item_settings_logout, parent, false);
                    holder.setSubtitleView(convertView.findViewById(R.id.settings_logout));
                    break;
            }
            // These lookups run for every layout, and any id not found leaves the field null,
            // which the switch branch below checks for.
            holder.setTitleView(convertView.findViewById(R.id.name_settings));
            holder.setSwitch(convertView.findViewById(R.id.toggleRequestPassword));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderSettings) convertView.getTag();
        }

        holder.getTitleView().setText(item.getTitle());

        // This role depends on position alone, whatever the item's type.
        if (position == 3) {
            holder.getSwitch().setVisibility(View.VISIBLE);
            holder.getSwitch().setChecked(prefs.getRequestPassword());
            // The listener is attached after setChecked, so restoring the saved value neither
            // writes it back nor sends an analytics event.
            holder.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordToggled(buttonView, isChecked));
        } else {
            if (holder.getSwitch() != null) {
                // Cleared before the switch is hidden, so a recycled switch row cannot fire the
                // password toggle.
                holder.getSwitch().setOnCheckedChangeListener(null);
                holder.getSwitch().setVisibility(View.GONE);
            }
            // The text row (logout) shows the subtitle and other rows show the arrow icon. Any
            // exception, such as a holder lacking that view, is swallowed and leaves the row as it is.
            try {
                if (item.getType() == ItemSettings.Type.textView) {
                    holder.getSubtitleView().setVisibility(View.VISIBLE);
                } else {
                    holder.getIconView().setVisibility(View.VISIBLE);
                }
            } catch (Exception err) {

            }
        }

        return convertView;
    }

    private void onPasswordToggled(CompoundButton buttonView, boolean isChecked) {
        // The choice is saved first, and then the analytics event is sent.
        prefs.setRequestPassword(isChecked);

        // The screen name and all three event fields are read from the same string resource.
        String SCREEN_NAME = context.getString(R.string.analytics_screen_name_settings);
        String EVENT_CATEGORY = context.getString(R.string.analytics_screen_name_settings);
        String EVENT_TYPE = context.getString(R.string.analytics_screen_name_settings);
        String EVENT_LABEL = context.getString(R.string.analytics_screen_name_settings);

        FirebaseTrackerModel model = new FirebaseTrackerModel(
                EVENT_TYPE,
                EVENT_CATEGORY,
                EVENT_LABEL
        );

        Injectors.getInjector(context).getFirebaseTracker().trackEvent(SCREEN_NAME, model);
    }

}
