/*
 * Mutable group record that pairs a ContactPerson with a title, a note and an ordered list of
 * GroupCFChild rows appended through addChild.
 */
package ru.priridex.cesarcar_home.data.adapter.group;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.model.response.personalcabinet.ContactPerson;

public class GroupCFParent {
    public ArrayList<GroupCFChild> children = new ArrayList<>();
    public ContactPerson contact;
    public String title;
    public String note;

    public void addChild(GroupCFChild child){
        children.add(child);
    }

    public ContactPerson getContact() {
        return contact;
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove entries change this
     * group's children directly.
     */
    public ArrayList<GroupCFChild> getChildren() {
        return children;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public void setContact(ContactPerson contact) {
        this.contact = contact;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
