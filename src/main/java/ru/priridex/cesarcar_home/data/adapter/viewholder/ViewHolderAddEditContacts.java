/*
 * Caches the avatar, delete, name and phone views of one contact row together with an int
 * position, so a row can be rebound without looking its views up again.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderAddEditContacts {
    public ImageView avatarView;
    public ImageView deleteView;
    public TextView nameView;
    public TextView phoneView;

    /**
     * Plain int set through setPosition that defaults to 0; nothing in this class updates it, so
     * it keeps whatever value was last set.
     */
    public int position;

    public ImageView getAvatarView() {
        return avatarView;
    }

    public ImageView getDeleteView() {
        return deleteView;
    }

    public TextView getPhoneView() {
        return phoneView;
    }

    public int getPosition() {
        return position;
    }

    public TextView getNameView() {
        return nameView;
    }

    public void setAvatarView(ImageView avatarView) {
        this.avatarView = avatarView;
    }

    public void setDeleteView(ImageView deleteView) {
        this.deleteView = deleteView;
    }

    public void setPhoneView(TextView phoneView) {
        this.phoneView = phoneView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }
}
