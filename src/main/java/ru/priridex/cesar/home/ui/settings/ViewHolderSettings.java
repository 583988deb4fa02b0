/*
 * Plain holder for the icon, title, switch and subtitle views of one settings row; its getters and
 * setters only read and assign the public fields, so both access paths see the same references.
 */
package ru.priridex.cesar.home.ui.settings;

import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

public class ViewHolderSettings {
    public ImageView iconView;
    public TextView titleView;
    public Switch aSwitch;
    public TextView subtitleView;

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Switch getSwitch() {
        return aSwitch;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public void setIconView(ImageView view) {
        iconView = view;
    }

    public void setTitleView(TextView view) {
        titleView = view;
    }

    public void setSwitch(Switch view) {
        aSwitch = view;
    }

    public void setSubtitleView(TextView view) {
        subtitleView = view;
    }
}
