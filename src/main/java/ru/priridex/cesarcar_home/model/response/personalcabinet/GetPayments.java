/*
 * Top-level Gson target for a payments response; it holds the Payments object found under the JSON
 * key "Payments".
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import com.google.gson.annotations.SerializedName;

public class GetPayments {
    @SerializedName(value = "Payments")
    public Payments payments;

    public Payments getPayments() {
        return this.payments;
    }

    public void setPayments(Payments payments) {
        this.payments = payments;
    }
}
