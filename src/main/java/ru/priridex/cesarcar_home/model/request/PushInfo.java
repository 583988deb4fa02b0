/*
 * Holds three strings, an object id, a command code and a command id, which Gson maps to the JSON
 * keys objectId, cmdCode and cmdId. Each has a plain getter and setter, and no value is checked.
 */
package ru.priridex.cesarcar_home.model.request;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PushInfo {

    @SerializedName("objectId")
    private String objectId;
    @SerializedName("cmdCode")
    private String cmdCode;
    @SerializedName("cmdId")
    private String cmdId;

    public String getCmdCode() {
        return cmdCode;
    }

    public String getCmdId() {
        return cmdId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setCmdCode(String cmdCode) {
        this.cmdCode = cmdCode;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
