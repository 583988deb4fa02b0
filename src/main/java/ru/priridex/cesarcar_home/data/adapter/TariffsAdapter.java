/*
 * Shows tariff groups and their options in an ExpandableListView, reading titles and option fields
 * straight from GroupTrfParent and GroupTrfChild objects. Rows are recycled without a holder, so
 * every bind looks up its views again. The group arrow follows the expanded state passed in by the
 * list. Option rows are display-only because isChildSelectable returns false.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.group.GroupTrfChild;
import ru.priridex.cesarcar_home.data.adapter.group.GroupTrfParent;

/**
 * Tariff option groups; each child is an option with its name, cost and whether it is connected.
 */
public class TariffsAdapter extends BaseExpandableListAdapter {

    public final Context context;
    public final ArrayList<GroupTrfParent> groups;
    public final LayoutInflater inflater;

    public TariffsAdapter(Context context, ArrayList<GroupTrfParent> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group needs a non-null children list; an empty list gives a group with no options.
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group; with hasStableIds false the list does not treat
        // them as unique.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // isExpanded comes from the list on each bind and the arrow image is set every time, so a
        // recycled group row never keeps another group's arrow.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tariff_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.trfGroupTitle)).setText(groups.get(groupPosition).getTitle());
        ((ImageView) convertView.findViewById(R.id.trfGroupArrow)).setImageResource(isExpanded
                ? R.drawable.hist_arrow_small_down : R.drawable.hist_arrow_small_right);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // All three option texts are set on every bind, so a recycled row keeps nothing from the
        // option it showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tariff_option, parent, false);
        }
        // getKey fills the option name and getValue its cost; the state text is one of two string
        // resources, chosen by isActive.
        GroupTrfChild child = groups.get(groupPosition).getChildren().get(childPosition);
        ((TextView) convertView.findViewById(R.id.trfOptionName)).setText(child.getKey());
        ((TextView) convertView.findViewById(R.id.trfOptionCost)).setText(child.getValue());
        ((TextView) convertView.findViewById(R.id.trfOptionState)).setText(child.isActive()
                ? R.string.option_connected : R.string.option_not_connected);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // false keeps option rows from being selected when clicked.
        return false;
    }
}
