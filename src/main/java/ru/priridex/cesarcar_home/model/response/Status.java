package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Result of logout and feedback calls: result 1 means success, anything else failure, with the
 * reason in error.
 */
public class Status {

    @SerializedName("result")
    private int result;

    @SerializedName("error")
    private String error;

    public Status() {
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
