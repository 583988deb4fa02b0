/*
 * Mutable group holding a title, a selected flag and an ordered list of GroupStepOneChild rows
 * appended by addChild.
 */
package ru.priridex.cesarcar_home.data.adapter.group;

import java.util.ArrayList;

public class GroupStepOneParent {
    public ArrayList<GroupStepOneChild> children = new ArrayList<>();
    /**
     * Defaults to false until setSelected is called.
     */
    public boolean selected;
    public String title;

    public void addChild(GroupStepOneChild child){
        children.add(child);
    }

    /**
     * Returns the live list, so edits made by callers affect this group.
     */
    public ArrayList<GroupStepOneChild> getChildren() {
        return children;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
