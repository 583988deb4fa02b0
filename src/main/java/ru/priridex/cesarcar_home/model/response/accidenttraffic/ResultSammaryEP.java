/*
 * Gson model for a summary submission response, pairing a boolean "Result" with the returned id.
 */
package ru.priridex.cesarcar_home.model.response.accidenttraffic;

import com.google.gson.annotations.SerializedName;

public class ResultSammaryEP {
    /**
     * The JSON key is "Data", but its value is the id string, which is why the field has this
     * name.
     */
    @SerializedName("Data")
    private String idDTP;

    @SerializedName("Result")
    private boolean result;

    public String getIdDTP() {
        return idDTP;
    }

    public void setIdDTP(String idDTP) {
        this.idDTP = idDTP;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
