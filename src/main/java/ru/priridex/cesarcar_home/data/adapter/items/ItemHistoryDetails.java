/*
 * Mutable label, detail and value strings for one detail row, each null until its setter runs; no
 * formatting or validation is applied.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

public class ItemHistoryDetails {
    public String label;
    public String detail;
    public String value;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
