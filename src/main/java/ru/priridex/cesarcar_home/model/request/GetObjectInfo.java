package ru.priridex.cesarcar_home.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the state of one vehicle; objectId is the vehicle id as decimal text, under the
 * same key as in PushInfo.
 */
@SuppressWarnings({"unused"})
public class GetObjectInfo {

    @SerializedName("objectId")
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
