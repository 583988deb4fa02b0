/*
 * Mutable label, hint and value strings for one row; hint has no setter and is assigned through
 * its public field.
 */
package ru.priridex.cesarcar_home.data.adapter.group;

public class GroupStepOneChild {
    public String label;
    public String hint;
    public String value;

    public String getValue() {
        return value;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
