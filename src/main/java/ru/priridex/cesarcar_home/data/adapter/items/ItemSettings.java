/*
 * Mutable position, title and summary for one settings row; position is a plain int that defaults
 * to 0, with no range check against any list.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

public class ItemSettings {
    public int position;
    public String title;
    public String summary;

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
