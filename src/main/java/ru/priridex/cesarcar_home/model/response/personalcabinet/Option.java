/*
 * Read-only Gson model of one option entry, with its connected state, cost, id and name all kept
 * as strings exactly as they appear in the JSON. It has no setters and is not parcelable.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import com.google.gson.annotations.SerializedName;

public class Option {
    @SerializedName(value = "Connected")
    private String connected;

    @SerializedName(value = "OptionCost")
    private String optionCost;

    @SerializedName(value = "OptionId")
    private String optionId;

    @SerializedName(value = "OptionName")
    private String optionName;

    public String getConnected() {
        return this.connected;
    }

    public String getOptionCost() {
        return this.optionCost;
    }

    public String getOptionId() {
        return this.optionId;
    }

    public String getOptionName() {
        return this.optionName;
    }
}
