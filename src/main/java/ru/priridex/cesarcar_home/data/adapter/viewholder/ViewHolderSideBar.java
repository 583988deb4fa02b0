/*
 * Holds two icon views, a normal one and a selected one, plus the title view for one sidebar row;
 * all three are assigned from outside and stay null until set.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderSideBar {
    public ImageView iconView;
    public TextView titleView;
    public ImageView selectedIconView;

    public ImageView getIconView() {
        return iconView;
    }

    public ImageView getSelectedIconView() {
        return selectedIconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    public void setSelectedIconView(ImageView selectedIconView) {
        this.selectedIconView = selectedIconView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
