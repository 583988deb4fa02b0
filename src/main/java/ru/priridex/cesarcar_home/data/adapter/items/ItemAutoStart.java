/*
 * Mutable title, subtitle and enabled flag for one row; enabled defaults to false, and the setters
 * overwrite all three values without checks.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

public class ItemAutoStart {
    public String title;
    public String subtitle;
    public boolean enabled;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
