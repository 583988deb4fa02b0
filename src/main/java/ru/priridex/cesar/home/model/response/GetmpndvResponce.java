/*
 * Gson target for a response with "IsPhotosensorExist" and "PhoneFromSettings" keys, exposed
 * through getters and setters. Because the flag is a primitive boolean, a missing key leaves it
 * false rather than null.
 */
package ru.priridex.cesar.home.model.response;

import com.google.gson.annotations.SerializedName;

public class GetmpndvResponce {

    @SerializedName("IsPhotosensorExist")
    public boolean isPhotosensorExist;

    @SerializedName("PhoneFromSettings")
    public String phoneFromSettings;

    public String getPhoneFromSettings() {
        return phoneFromSettings;
    }

    public boolean isPhotosensorExist() {
        return isPhotosensorExist;
    }

    public void setPhoneFromSettings(String phoneFromSettings) {
        this.phoneFromSettings = phoneFromSettings;
    }

    public void setPhotosensorExist(boolean photosensorExist) {
        isPhotosensorExist = photosensorExist;
    }
}
