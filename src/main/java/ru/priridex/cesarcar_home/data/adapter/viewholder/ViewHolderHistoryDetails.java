/*
 * Keeps the label, value and detail text views for one details row, all assigned from outside
 * through setters or the public fields; the getters return whatever was last stored, including
 * null.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.TextView;

public class ViewHolderHistoryDetails {
    public TextView labelView;
    public TextView valueView;
    public TextView detailView;

    public TextView getDetailView() {
        return detailView;
    }

    public TextView getLabelView() {
        return labelView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public void setDetailView(TextView detailView) {
        this.detailView = detailView;
    }

    public void setLabelView(TextView labelView) {
        this.labelView = labelView;
    }

    public void setValueView(TextView valueView) {
        this.valueView = valueView;
    }
}
