/*
 * Mutable row model that pairs a Fragment with a title, a selected flag and an Action value naming
 * what the row offers.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

import androidx.fragment.app.Fragment;

public class ItemStepTwo {
    public Fragment fragment;
    public boolean selected;
    public Action action;
    public String title;

    public Action getAction() {
        return action;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Defines five row actions; the action field is null until setAction runs, so code that
     * switches on it must handle null.
     */
    public enum Action {
        ADD,
        DELETE,
        SELECTED,
        PHOTO,
        NOTSELECTED
    }
}
