/*
 * Gson model for a summary list response, with a list of records under "Data" and a boolean
 * success flag under "Result".
 */
package ru.priridex.cesarcar_home.model.response.accidenttraffic;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResultGetSammaryEP {
    /**
     * Each element of "Data" is mapped to a DataEP.
     */
    @SerializedName("Data")
    private ArrayList<DataEP> data;

    @SerializedName("Result")
    private boolean result;

    public ArrayList<DataEP> getData() {
        return data;
    }

    public void setData(ArrayList<DataEP> data) {
        this.data = data;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
