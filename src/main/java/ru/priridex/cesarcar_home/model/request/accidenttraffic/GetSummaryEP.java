package ru.priridex.cesarcar_home.model.request.accidenttraffic;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the accident summaries of one pin; the key is the same as in SammaryEP.
 */
@SuppressWarnings("unused")
public class GetSummaryEP {

    @SerializedName("pin")
    private String pin;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
