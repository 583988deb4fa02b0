/*
 * Wraps a list of option items as the "signals_options" body of a request, converting them on
 * construction through RequestOptionItem.getFromOptionItems; the setter replaces the converted
 * list directly.
 */
package ru.priridex.cesar.home.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.priridex.cesar.home.model.response.OptionItem;

public class SignalsWrapper {

    @JsonProperty("signals_options")
    @SerializedName("signals_options")
    public List<RequestOptionItem> signals;

    /**
     * The source list must be non-null, since the conversion reads its size.
     */
    public SignalsWrapper(List<OptionItem> signals) {
        this.signals = RequestOptionItem.getFromOptionItems(signals);
    }

    public List<RequestOptionItem> getSignals() {
        return signals;
    }

    public void setSignals(List<RequestOptionItem> signals) {
        this.signals = signals;
    }
}
