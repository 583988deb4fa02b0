/*
 * Maps a server reply whose "State" flag and "Description" text become result and error, for both
 * Jackson and Gson; a missing "State" leaves result false.
 */
package ru.priridex.cesar.home.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class OperationResultState {
    @JsonProperty("Description")
    @SerializedName("Description")
    public String error;

    @JsonProperty("State")
    @SerializedName("State")
    public boolean result;
    public String getError() {
        return error;
    }

    public boolean getResult() {
        return result;
    }
}
