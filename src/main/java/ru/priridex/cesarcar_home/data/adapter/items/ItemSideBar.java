package ru.priridex.cesarcar_home.data.adapter.items;

/**
 * Side bar entry with separate icon and text color for the normal and selected state; every int
 * field is passed through unchanged and stays 0 until set, badgeCount included.
 */
public class ItemSideBar {
    public String title;
    public int iconRes;
    public int textColor;
    public int selectedTextColor;
    public int selectedIconRes;
    public int badgeCount;

    public int getIconRes() {
        return iconRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setSelectedIconRes(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
