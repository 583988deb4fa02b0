/*
 * Amount and period are kept as raw strings, so no numeric parsing or currency formatting happens
 * here and callers get back exactly what was set.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

public class ItemPayment {
    public String amount;
    public String period;

    public String getAmount() {
        return amount;
    }

    public String getPeriod() {
        return period;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
