/*
 * Mutable data for one notification row: a title, an icon resource id, and a boxed enabled flag
 * that NotificationsAdapter flips when the row's icon is tapped.
 */
package ru.priridex.cesar.home.adapters;

public class ItemNotifications {
    public String title;
    public int iconRes;
    public Boolean enabled;

    public int getIcon() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
