/*
 * Holds the title, date and description text views for one traffic-accident row; nothing here
 * finds or inflates views, so each field is null until it is assigned.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.TextView;

public class ViewHolderHistoryTrafficAccident {
    public TextView titleView;
    public TextView dateView;
    public TextView descriptionView;

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDateView() {
        return dateView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setDateView(TextView dateView) {
        this.dateView = dateView;
    }

    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }
}
