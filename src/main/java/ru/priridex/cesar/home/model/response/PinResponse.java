/*
 * Gson target holding a list of pins under "CustPins" plus a success flag read from a key of the
 * same name.
 */
package ru.priridex.cesar.home.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PinResponse {

    /**
     * Holds the same key as the annotation on custPins, so code can refer to that key without
     * repeating the literal.
     */
    public static final String CUST_PINS = "CustPins";

    @SerializedName("CustPins")
    public List<String> custPins;

    public boolean success;

    public List<String> getCustPins() {
        return custPins;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCustPins(List<String> custPins) {
        this.custPins = custPins;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
