/*
 * Feeds an expandable list from a list of GroupCFParent, each holding its GroupCFChild lines;
 * group and child positions index straight into these lists. Group rows show the title and note
 * and wire the edit button, while child rows show a title and subtitle and take no selection. Ids
 * are bare positions and hasStableIds reports false, so the list does not try to track rows across
 * a change in order. Each bind looks views up with findViewById on the row.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.group.GroupCFChild;
import ru.priridex.cesarcar_home.data.adapter.group.GroupCFParent;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.AddEditContactFacesFragment;

/**
 * Contact persons: the group row shows the person's number and name with a button that opens
 * the person's edit form, its children the title/value lines (name, priority, communications).
 */
public class ContactFacesAdapter extends BaseExpandableListAdapter {

    public final Context context;
    public final ArrayList<GroupCFParent> groups;
    public final LayoutInflater inflater;

    public ContactFacesAdapter(Context context, ArrayList<GroupCFParent> groups) {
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
        // The group index must be in range; a group whose children list is empty shows no child
        // rows.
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
        // The group id is its index, so it changes when persons are added or removed before it.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the index within its group, so children of different groups share
        // the same ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are reused without a holder, so the text fields below are found again on every
        // bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_faces_group, parent, false);
        }
        // The click lambda captures this group and the listener is set anew on every bind, so a
        // recycled row opens the person it now shows; the click casts context to FragmentActivity,
        // so the adapter has to be built with an activity context, and the transaction goes on the
        // back stack so Back returns to this list.
        GroupCFParent group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.cfGroupTitle)).setText(group.getTitle());
        ((TextView) convertView.findViewById(R.id.cfGroupNote)).setText(group.getNote());
        // The edit button opens the form for the group's person in place of the cabinet screen.
        convertView.findViewById(R.id.cfGroupEdit).setOnClickListener(v -> ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction().replace(R.id.content_frame, AddEditContactFacesFragment.newInstance(group.getTitle(), group.getContact(), null))
                .addToBackStack(null).commit());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_faces_child, parent, false);
        }
        GroupCFChild child = groups.get(groupPosition).getChildren().get(childPosition);
        ((TextView) convertView.findViewById(R.id.cfChildTitle)).setText(child.getTitle());
        ((TextView) convertView.findViewById(R.id.cfChildSubtitle)).setText(child.getSubtitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no selection or clicks; they only display the person's details.
        return false;
    }
}
