/*
 * Carries the values for a user-code change: the pin, the current user id and the new user id,
 * named "pin", "UserId" and "NewUserId" for Gson. It is a Parcelable so the values can be passed
 * between Android components, and SetUserCodeModel.setUserCode hands its three getters to the REST
 * call in this same order.
 */
package ru.priridex.cesar.home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SetUserCode implements Parcelable {

    public static final Creator<SetUserCode> CREATOR = new Creator<SetUserCode>() {

        @Override
        public SetUserCode createFromParcel(Parcel source) {
            return new SetUserCode(source);
        }

        @Override
        public SetUserCode[] newArray(int size) {
            return new SetUserCode[size];
        }
    };

    @SerializedName("pin")
    public String pin;

    @SerializedName("UserId")
    public String userId;

    @SerializedName("NewUserId")
    public String newUserId;


    /**
     * The empty constructor lets callers fill the fields through setters before the request is
     * sent.
     */
    public SetUserCode() {
    }

    public String getNewUserId() {
        return newUserId;
    }

    public String getPin() {
        return pin;
    }

    public String getUserId() {
        return userId;
    }

    public void setNewUserId(String newUserId) {
        this.newUserId = newUserId;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in this order: pin, userId, newUserId; any of the
        // three may be null.
        dest.writeString(this.pin);
        dest.writeString(this.userId);
        dest.writeString(this.newUserId);
    }

    public SetUserCode(Parcel in) {
        this.pin = in.readString();
        this.userId = in.readString();
        this.newUserId = in.readString();
    }
}
