/*
 * Holds the title, date and icon views for one history row. It does no view lookup itself, so each
 * reference is null until it is set through its setter or public field.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderHistory {
    public TextView titleView;
    public TextView dateView;
    public ImageView iconView;

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDateView() {
        return dateView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setDateView(TextView dateView) {
        this.dateView = dateView;
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }
}
