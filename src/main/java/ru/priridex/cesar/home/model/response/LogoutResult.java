/*
 * Holds the outcome of a logout call, a success flag and a message parsed by Gson, in a Parcelable
 * form so the result can be sent between Android components.
 */
package ru.priridex.cesar.home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LogoutResult implements Parcelable {

    public static final Creator<LogoutResult> CREATOR = new Creator<LogoutResult>() {

        @Override
        public LogoutResult createFromParcel(Parcel source) {
            return new LogoutResult(source);
        }

        @Override
        public LogoutResult[] newArray(int size) {
            return new LogoutResult[size];
        }
    };

    /**
     * A primitive, so a reply without "success" leaves it false.
     */
    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    public LogoutResult() {
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 for true and 0 for false; the Parcel constructor
        // treats any nonzero byte as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
    }

    /**
     * Must read in the same order as writeToParcel: the byte first, then the message.
     */
    public LogoutResult(Parcel in) {
        this.success = in.readByte() != 0;
        this.message = in.readString();
    }
}
