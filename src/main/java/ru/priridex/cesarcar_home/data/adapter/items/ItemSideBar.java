/*
 * Mutable display data for one sidebar row: a title, plus integers for icons, text colours, arrow
 * icons, a badge count and a position.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

public class ItemSideBar {
    public String title;
    /**
     * The icon and colour fields are plain ints stored as given, and each is 0 until its setter
     * has run.
     */
    public int iconRes;
    public int textColor;
    public int selectedTextColor;
    public int selectedIconRes;
    /**
     * Set through setBadgeCount; there is no getter, so the value is read from the public field.
     */
    public int badgeCount;
    public int position;
    public int downArrowIcon;
    public int rightArrowIcon;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDownArrowIcon() {
        return downArrowIcon;
    }

    public void setDownArrowIcon(int downArrowIcon) {
        this.downArrowIcon = downArrowIcon;
    }

    public int getRightArrowIcon() {
        return rightArrowIcon;
    }

    public void setRightArrowIcon(int rightArrowIcon) {
        this.rightArrowIcon = rightArrowIcon;
    }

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

    /**
     * The setter names differ from the fields: setIcon fills iconRes and setSelectedIcon fills
     * selectedIconRes, and getIconRes and getSelectedIconRes return those values.
     */
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setSelectedIcon(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
