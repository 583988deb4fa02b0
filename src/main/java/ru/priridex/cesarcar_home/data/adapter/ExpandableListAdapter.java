/*
 * Builds a grouping of offices by city step by step through addOffice and serves it to an
 * expandable list, where index i means the same city in groups and in children. addOffice appends
 * to both lists together, which keeps that pairing for offices it files. Group rows show the city
 * name, child rows the office title, address, phone and hours. Child ids come from the office
 * while group ids are positions, and whether offices can be picked is fixed by childSelectable at
 * construction.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.OfficeItem;

/**
 * Offices grouped by city: one group per city, in the order the cities first appear, with that
 * city's offices as children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    public final Context context;
    public final ArrayList<String> groups;
    public final ArrayList<ArrayList<OfficeItem>> children;
    public final boolean childSelectable;
    public final LayoutInflater inflater;

    /**
     * groups and children are parallel lists: children.get(i) holds the offices of city
     * groups.get(i).
     */
    public ExpandableListAdapter(Context context, ArrayList<String> groups,
                                 ArrayList<ArrayList<OfficeItem>> children, boolean childSelectable) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.childSelectable = childSelectable;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Adds the office under its city, opening a new group for a city not seen yet. The caller
     * calls notifyDataSetChanged afterwards.
     */
    public void addOffice(OfficeItem office) {
        // A null city becomes the empty name, so all offices without a city fall into one group
        // with a blank header.
        String city = office.getCity() == null ? "" : office.getCity();
        // indexOf compares with equals, so city names that differ only in case or spacing open
        // separate groups.
        int index = groups.indexOf(city);
        // Example: with groups [A] and an office in city B, indexOf gives -1, B is appended at
        // index 1 along with a new empty list at children index 1, and index becomes 1.
        if (index == -1) {
            groups.add(city);
            children.add(new ArrayList<OfficeItem>());
            index = groups.size() - 1;
        }
        // Offices keep their arrival order within a city, and adding the same office twice lists
        // it twice.
        children.get(index).add(office);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Relies on children having an entry for every group; lists of different lengths given to
        // the constructor throw IndexOutOfBoundsException here.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the office's own id, but since hasStableIds is false the list does not
        // rely on it.
        return children.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are reused without a holder, so the text fields are looked up on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_office_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.officeCity)).setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every bind overwrites all four fields, so a recycled row keeps nothing from the
            // office it showed before.
            convertView = inflater.inflate(R.layout.item_office, parent, false);
        }
        OfficeItem office = children.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.officeTitle)).setText(office.getTitle());
        ((TextView) convertView.findViewById(R.id.officeAddress)).setText(office.getAddress());
        ((TextView) convertView.findViewById(R.id.officePhone)).setText(office.getPhone());
        ((TextView) convertView.findViewById(R.id.officeTime)).setText(office.getTime());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The same value is returned for every child, so either all offices can be selected or
        // none.
        return childSelectable;
    }
}
