/*
 * Key, value and an active flag that is parsed from text.
 */
package ru.priridex.cesarcar_home.data.adapter.group;

public class GroupTrfChild {
    public String key;
    public String value;
    public boolean active;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(String active) {
        // The match is case-sensitive, so only "true" gives true and "True" or "1" give false; a
        // null argument throws NullPointerException.
        this.active = active.equals("true");
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
