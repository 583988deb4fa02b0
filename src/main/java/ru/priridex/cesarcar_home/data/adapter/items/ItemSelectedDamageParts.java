/*
 * Holds one part name string, which is null until setPartName is called.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

public class ItemSelectedDamageParts {
    public String partName;

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }
}
