package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to inserting, updating or deleting a customer contact. Result defaults to false when
 * missing.
 */
public class ResultStatusCustContact {

    @SerializedName("Result")
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
