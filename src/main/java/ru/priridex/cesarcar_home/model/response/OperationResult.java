/*
 * Result of a server command, mapped from JSON by either Jackson or Gson under the same keys
 * cmdId, Description and State, with helpers that turn the description into display text. The
 * static getDescription swaps empty or marker descriptions for localized messages, and the
 * instance overload passes it the stored description.
 */
package ru.priridex.cesarcar_home.model.response;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import ru.priridex.cesarcar_home.R;

public class OperationResult {

    public static String INTERNET_ERROR = "INTERNET_CONNECTION_ERROR";
    public static String SERVER_ERROR = "SERVER_CONNECTION_ERROR";

    /**
     * Stays -1 when the JSON has no cmdId.
     */
    @JsonProperty("cmdId")
    @SerializedName("cmdId")
    private long cmdId = -1;

    @JsonProperty("Description")
    @SerializedName("Description")
    private String description;

    @JsonProperty("State")
    @SerializedName("State")
    private boolean state;

    public OperationResult() { }

    public long getCmdId() {
        return cmdId;
    }

    public boolean isState() {
        return state;
    }

    public void setCmdId(long cmdId) {
        this.cmdId = cmdId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public OperationResult(boolean state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription(Context context, boolean toLowercase) {
        if (context != null) {
            return getDescription(context, this.description, toLowercase);
        }

        return description;
    }

    public static String getDescription(Context context, String description, boolean toLowercase) {
        if (context != null) {
            // With a context, a null or empty description or SERVER_ERROR maps to the server error
            // string, and INTERNET_ERROR maps to the connection error. For example, "" gives the
            // R.string.server_error text. Any other text, and any call without a context, returns
            // the description unchanged.
            if (description == null || description.length() == 0 || description.equals(SERVER_ERROR)) {
                return context.getString(toLowercase ? R.string.server_error_lowercase : R.string.server_error);
            } else if (description.equals(INTERNET_ERROR)) {
                return context.getString(toLowercase ? R.string.connection_error_lowercase : R.string.connection_error);
            }
        }

        return description;
    }
}
