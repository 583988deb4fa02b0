/*
 * Carries a single user id, mapped from "UserId" by Jackson or Gson, and implements Parcelable so
 * it can be passed between Android components. writeToParcel writes the one string and the Parcel
 * constructor reads it back.
 */
package ru.priridex.cesar.home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class UserCodeResponse implements Parcelable {

    public static final Creator<UserCodeResponse> CREATOR = new Creator<UserCodeResponse>() {

        @Override
        public UserCodeResponse createFromParcel(Parcel source) {
            return new UserCodeResponse(source);
        }

        @Override
        public UserCodeResponse[] newArray(int size) {
            return new UserCodeResponse[size];
        }
    };

    @JsonProperty("UserId")
    @SerializedName("UserId")
    public String UserId;

    /**
     * The empty constructor serves deserialization; when an instance is built by hand, setUserId
     * fills the id afterwards.
     */
    public UserCodeResponse() {
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only one string is written, so the Parcel constructor must read exactly one.
        dest.writeString(this.UserId);
    }

    public UserCodeResponse(Parcel in) {
        this.UserId = in.readString();
    }
}
