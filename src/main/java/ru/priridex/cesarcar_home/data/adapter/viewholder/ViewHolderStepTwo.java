/*
 * Caches six views of one row: the title, the normal and selected icons, and the add, delete and
 * photo icons. These are plain references set from outside with no lookup here, and each is null
 * until its setter or public field is assigned.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderStepTwo {
    public ImageView iconView;
    public ImageView selectedIconView;
    public TextView titleView;
    /**
     * The add, delete and photo views match by name the ItemStepTwo.Action values ADD, DELETE and
     * PHOTO, but nothing in this class links them.
     */
    public ImageView addView;
    public ImageView deleteView;
    public ImageView photoView;

    public ImageView getIconView() {
        return iconView;
    }

    public ImageView getSelectedIconView() {
        return selectedIconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getPhotoView() {
        return photoView;
    }

    public ImageView getAddView() {
        return addView;
    }

    public ImageView getDeleteView() {
        return deleteView;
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

    public void setPhotoView(ImageView photoView) {
        this.photoView = photoView;
    }

    public void setAddView(ImageView addView) {
        this.addView = addView;
    }

    public void setDeleteView(ImageView deleteView) {
        this.deleteView = deleteView;
    }
}
