/*
 * Titled group of GroupTrfChild rows.
 */
package ru.priridex.cesarcar_home.data.adapter.group;

import java.util.ArrayList;

public class GroupTrfParent {
    public String title;
    public ArrayList<GroupTrfChild> children = new ArrayList<>();

    public void replaceChild(GroupTrfChild child){
        // Clearing first leaves exactly one child afterwards. After setChildren this also empties
        // the caller's list, because the same reference is kept.
        children.clear();
        children.add(child);
    }

    public ArrayList<GroupTrfChild> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<GroupTrfChild> children) {
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
