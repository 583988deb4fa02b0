/*
 * Shows the form's groups and their children in an ExpandableListView and writes user input back
 * into those same objects. The group check box listener sets the group's selected flag, and each
 * child's EditText watcher stores every edit as the child's value. Rebinding reads the same
 * objects, so input survives collapsing and scrolling. Ids are positions and hasStableIds is
 * false, so the list does not match views to items by id when the data changes.
 */
package ru.priridex.cesarcar_home.data.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.adapter.group.GroupStepOneChild;
import ru.priridex.cesarcar_home.data.adapter.group.GroupStepOneParent;

/**
 * Step one of the accident form: every group is a condition the user confirms with its check box,
 * and its children are editable values (such as policy dates). Both are written straight into the
 * groups, which getItems returns for the save check.
 */
public class StepOneAdapter extends BaseExpandableListAdapter {

    public final Context context;
    public final ArrayList<GroupStepOneParent> groups;
    public final LayoutInflater inflater;

    public StepOneAdapter(Context context, ArrayList<GroupStepOneParent> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see the latest check and text
     * values.
     */
    public ArrayList<GroupStepOneParent> getItems() {
        return groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group needs a non-null children list; an empty list gives a group with no child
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
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; with hasStableIds false the list does not rely on them
        // being unique.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are recycled without a holder, so their views are looked up again on every
        // bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_step_one_group, parent, false);
        }
        final GroupStepOneParent group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.stepOneGroupTitle)).setText(group.getTitle());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.stepOneGroupCheck);
        // A focusable check box would take the group clicks away from the list.
        checkBox.setFocusable(false);
        // Without this, setChecked on a recycled row would fire the old listener and change the
        // group that row showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(group.isSelected());
        // The listener captures the final group, so each bind ties the check box to the group it
        // now shows.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                group.setSelected(isChecked);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row per call: a recycled EditText would keep the watcher of another child.
        View view = inflater.inflate(R.layout.item_step_one_child, parent, false);
        final GroupStepOneChild child = groups.get(groupPosition).getChildren().get(childPosition);
        ((TextView) view.findViewById(R.id.stepOneChildLabel)).setText(child.getLabel());
        EditText valueEdit = (EditText) view.findViewById(R.id.stepOneChildValue);
        valueEdit.setHint(child.getHint());
        // The text is set before the watcher is added, so loading the saved value does not write
        // it back.
        valueEdit.setText(child.getValue());
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change stores the field's full text, and an emptied field stores an empty
                // string.
                child.setValue(s.toString());
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // true lets the list treat child rows as selectable when they are clicked.
        return true;
    }
}
