/*
 * Mutable name and integer type for one contact row; type defaults to 0 until setType is called,
 * and no range is enforced.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

public class ItemAddEditContacts {
    public String name;
    public int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
