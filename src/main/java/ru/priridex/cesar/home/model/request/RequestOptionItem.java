/*
 * Converts option items from the response model into a request form for JSON, turning each item's
 * boolean connection flag into text while keeping its name under the same "Connected" and "Name"
 * keys for both Jackson and Gson. getFromOptionItems maps a whole list through the copying
 * constructor.
 */
package ru.priridex.cesar.home.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.model.response.OptionItem;

public class RequestOptionItem {

    @JsonProperty("Connected")
    @SerializedName("Connected")
    public String Connected;

    @JsonProperty("Name")
    @SerializedName("Name")
    public String OptionName;

    public RequestOptionItem(OptionItem signal) {
        // String.valueOf on a boolean yields "true" or "false", so Connected is never null here.
        Connected = String.valueOf(signal.getConnected());
        OptionName = signal.getOptionName();
    }

    public static List<RequestOptionItem> getFromOptionItems(List<OptionItem> signals) {
        // Presized to the input length; a null list throws here, and the output keeps the input
        // order.
        List<RequestOptionItem> output = new ArrayList<>(signals.size());
        for (OptionItem signal : signals) {
            output.add(new RequestOptionItem(signal));
        }
        return output;
    }

    public String getConnected() {
        return Connected;
    }

    public String getOptionName() {
        return OptionName;
    }
}
