/*
 * Caches the title, subtitle and toggle views for one row. The references are stored as given and
 * stay null until their setters are called, because this class does no view lookup.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.TextView;
import android.widget.ToggleButton;

public class ViewHolderAutoStart {
    public TextView titleView;
    public TextView subtitleView;
    public ToggleButton toggleButton;

    public ToggleButton getToggleButton() {
        return toggleButton;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setToggleButton(ToggleButton toggleButton) {
        this.toggleButton = toggleButton;
    }

    public void setSubtitleView(TextView subtitleView) {
        this.subtitleView = subtitleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
