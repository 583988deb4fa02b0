/*
 * Mutable data for one settings row, holding a title, an order value and a Type. SettingsAdapter
 * uses the Type's ordinal, not its type number, as the row's view type.
 */
package ru.priridex.cesar.home.adapters;

public class ItemSettings {
    public enum Type {
        switchBtn( 1),
        imageView( 2),
        textView( 3);

        public int type;

        Type(int i) {
            type = i;
        }
    }

    public Type type;
    public String title;
    public int order;

    public String getTitle() {
        return title;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
