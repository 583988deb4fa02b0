/*
 * Holds an object id and a command code under the same Gson keys that PushInfo uses, objectId and
 * cmdCode, but has no cmdId. The constructor sets both at once, and the setters can replace either
 * one later.
 */
package ru.priridex.cesarcar_home.model.request;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PushOkInfo {
    @SerializedName("objectId")
    private String objectId;
    @SerializedName("cmdCode")
    private String cmdCode;

    public PushOkInfo(String objectId, String cmdCode) {
        this.objectId = objectId;
        this.cmdCode = cmdCode;
    }

    public String getCmdCode() {
        return cmdCode;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setCmdCode(String cmdCode) {
        this.cmdCode = cmdCode;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
