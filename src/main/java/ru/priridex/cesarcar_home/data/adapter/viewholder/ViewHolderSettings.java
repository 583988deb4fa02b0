/*
 * Caches the title, summary, icon and switch views of one settings row, all assigned from outside
 * through setters or the public fields.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

public class ViewHolderSettings {
    public TextView titleView;
    /**
     * Has a setter but no getter, so it is read through the public field.
     */
    public TextView summaryView;
    public ImageView iconView;
    public Switch switchView;

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Switch getSwitchView() {
        return switchView;
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setSummaryView(TextView summaryView) {
        this.summaryView = summaryView;
    }

    public void setSwitchView(Switch switchView) {
        this.switchView = switchView;
    }
}
