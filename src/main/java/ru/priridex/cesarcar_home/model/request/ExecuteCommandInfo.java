/*
 * Holds a command code, its options and a vehicle id, which both Jackson and Gson map to CmdCode,
 * CmdOptions and pin. The id is always stored as a String, whether it is given as text or as a
 * long.
 */
package ru.priridex.cesarcar_home.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class ExecuteCommandInfo {
    @JsonProperty("pin")
    @SerializedName("pin")
    private String vehicleId;
    @JsonProperty("CmdCode")
    @SerializedName("CmdCode")
    private String commandCode;
    @JsonProperty("CmdOptions")
    @SerializedName("CmdOptions")
    private String commandOptions;

    public ExecuteCommandInfo() {
    }

    public String getCommandCode() {
        return commandCode;
    }

    public String getCommandOptions() {
        return commandOptions;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    public void setCommandOptions(String commandOptions) {
        this.commandOptions = commandOptions;
    }

    // The long overload turns the id into its decimal text, so 42 becomes "42". The String
    // overload further down stores its argument unchanged.
    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId + "";
    }

    // Uses the same long-to-text conversion as setVehicleId(long); the code and options are stored
    // as given.
    public ExecuteCommandInfo(long vehicleId, String commandCode, String commandOptions) {
        this.vehicleId = "" + vehicleId;
        this.commandCode = commandCode;
        this.commandOptions = commandOptions;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
