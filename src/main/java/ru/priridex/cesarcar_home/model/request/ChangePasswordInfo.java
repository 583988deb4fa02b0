/*
 * Carries an old and a new password, which both the Jackson and Gson annotations map to the JSON
 * keys OldPassword and NewPassword. It also moves between Android components as a Parcelable and
 * is rebuilt through CREATOR.
 */
package ru.priridex.cesarcar_home.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class ChangePasswordInfo implements Parcelable {

    // A key string whose value is the constant's own name.
    public static final String CHANGE_PASSWORD_INFO_EXTRA = "CHANGE_PASSWORD_INFO_EXTRA";
    @JsonProperty("OldPassword")
    @SerializedName("OldPassword")
    private String oldPassword;
    @JsonProperty("NewPassword")
    @SerializedName("NewPassword")
    private String newPassword;

    // Android calls createFromParcel to rebuild an instance through the Parcel constructor, and
    // newArray to allocate a typed array of the given size with null slots.
    public static final Parcelable.Creator<ChangePasswordInfo> CREATOR = new Parcelable.Creator<ChangePasswordInfo>() {

        @Override
        public ChangePasswordInfo createFromParcel(Parcel in) {
            return new ChangePasswordInfo(in);
        }

        @Override
        public ChangePasswordInfo[] newArray(int size) {
            return new ChangePasswordInfo[size];
        }
    };

    public ChangePasswordInfo() {
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    // Returns 0 because neither written value is a file descriptor.
    @Override
    public int describeContents() {

        return 0;
    }

    // Writes the old password, then the new one. The Parcel constructor reads them in that same
    // order, so changing one order without the other swaps the two values.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oldPassword);
        dest.writeString(newPassword);
    }

    public ChangePasswordInfo(Parcel src) {
        this.oldPassword = src.readString();
        this.newPassword = src.readString();
    }
}
