/*
 * Login response read from JSON, where the key success fills isLoginOk and message carries the
 * server text. It is passed between Android components as a Parcelable, so writeToParcel and the
 * Parcel constructor must keep the same field order: the boolean as one byte, then the message.
 */
package ru.priridex.cesarcar_home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoginStatus implements Parcelable {

    @SerializedName("success")
    private boolean isLoginOk;

    @SerializedName("message")
    private String message;

    public LoginStatus() {

    }

    public String getMessage() {
        return message;
    }

    public boolean isLoginOk() {
        return isLoginOk;
    }

    public void setLoginOk(boolean loginOk) {
        this.isLoginOk = loginOk;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes in as a byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(isLoginOk ? (byte) 1 : (byte) 0);
        dest.writeString(message);
    }

    public LoginStatus(Parcel in) {
        isLoginOk = in.readByte() != 0;
        message = in.readString();
    }

    public static final Creator<LoginStatus> CREATOR = new Creator<LoginStatus>() {
        @Override
        public LoginStatus createFromParcel(Parcel in) {
            return new LoginStatus(in);
        }

        @Override
        public LoginStatus[] newArray(int size) {
            return new LoginStatus[size];
        }
    };
}
