/*
 * Builds the settings list rows, reusing views through a ViewHolderSettings tag, and takes a
 * PreferencesService from DataProvider when it is constructed. Each bind sets the title and the
 * optional summary, then uses the row's fixed position to choose between a switch bound to a
 * preference and the row's icon. Switch changes are written straight to preferences. The switch
 * rows are tied to list order, so inserting a row before position 5 would move the switches onto
 * other items.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.items.ItemSettings;
import ru.priridex.cesarcar_home.data.adapter.viewholder.ViewHolderSettings;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;

/**
 * Settings rows in the order SettingsFragment adds them. The item's position holds the row icon.
 * Rows 5 (request password at startup) and 6 (show prompts) are switches bound to preferences;
 * the other rows show their icon and open a screen on click.
 */
public class SettingsAdapter extends BaseAdapter {

    /**
     * These indexes must match where the two switch rows sit in the items list; the item contents
     * are never checked.
     */
    public static final int POSITION_REQUEST_PASSWORD = 5;
    public static final int POSITION_SHOW_PROMPT = 6;

    public final Context context;
    public final ArrayList<ItemSettings> items;
    public final LayoutInflater inflater;
    public final PreferencesService preferencesService;
    /**
     * -1 highlights no row. setSelectedItem stores a new index, which shows on the next redraw.
     */
    public int selectedItem = -1;

    public SettingsAdapter(Context context, ArrayList<ItemSettings> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // One service is created per adapter, and every switch listener it creates shares it.
        this.preferencesService = DataProvider.getInstance(context).createPreferencesService(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderSettings holder;
        // Views are looked up once per inflated row; recycled rows reuse the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car_settings, parent, false);
            holder = new ViewHolderSettings();
            holder.setTitleView((TextView) convertView.findViewById(R.id.settingsTitle));
            holder.setSummaryView((TextView) convertView.findViewById(R.id.settingsSummary));
            holder.setIconView((ImageView) convertView.findViewById(R.id.settingsIcon));
            holder.setSwitchView((Switch) convertView.findViewById(R.id.settingsSwitch));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderSettings) convertView.getTag();
        }

        ItemSettings item = items.get(position);
        holder.getTitleView().setText(item.getTitle());
        // A null summary is hidden with GONE so the title takes its space; a recycled row that
        // showed a summary has it hidden again.
        if (item.getSummary() != null) {
            holder.summaryView.setText(item.getSummary());
            holder.summaryView.setVisibility(View.VISIBLE);
        } else {
            holder.summaryView.setVisibility(View.GONE);
        }

        Switch switchView = holder.getSwitchView();
        // The listener is removed before setChecked so that binding a recycled row does not
        // write the preference of the row it showed before.
        switchView.setOnCheckedChangeListener(null);
        if (position == POSITION_REQUEST_PASSWORD || position == POSITION_SHOW_PROMPT) {
            holder.getIconView().setVisibility(View.GONE);
            switchView.setVisibility(View.VISIBLE);
            // The "auto_login" preference is the request-password flag: the login screen signs
            // in by itself only while it is false.
            switchView.setChecked(position == POSITION_REQUEST_PASSWORD
                    ? preferencesService.isAutoLogin() : preferencesService.isTipsEnabled());
            // The listener captures the final position, so it writes the preference of the row it
            // was bound with until the next bind replaces it.
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (position == POSITION_REQUEST_PASSWORD) {
                        preferencesService.setAutoLogin(isChecked);
                    } else {
                        preferencesService.setTipsEnabled(isChecked);
                    }
                }
            });
        } else {
            // Because the listener was cleared above, a recycled switch row that now shows an icon
            // keeps no listener.
            switchView.setVisibility(View.GONE);
            holder.getIconView().setVisibility(View.VISIBLE);
            // getPosition is passed as a drawable resource id, so icon rows must hold a valid
            // drawable there.
            holder.getIconView().setImageResource(item.getPosition());
        }

        // Setting 0 on the other rows clears a highlight left on a recycled row.
        convertView.setBackgroundColor(position == selectedItem
                ? ContextCompat.getColor(context, R.color.cs_background_trans) : 0);
        return convertView;
    }
}
