/*
 * Mutable date string, description and accident count; description has no setter and is assigned
 * through its public field, while accidentCount defaults to 0.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

public class ItemHistoryTrafficAccident {
    public String date;
    public String description;
    public int accidentCount;

    public String getDate() {
        return date;
    }

    public int getAccidentCount() {
        return accidentCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAccidentCount(int accidentCount) {
        this.accidentCount = accidentCount;
    }
}
