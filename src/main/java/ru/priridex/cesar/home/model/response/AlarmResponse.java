/*
 * Holds a success flag and message parsed by Gson from "success" and "message", and lets Android
 * pass the result between components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order, success then message.
 */
package ru.priridex.cesar.home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AlarmResponse implements Parcelable {

    public static final Creator<AlarmResponse> CREATOR = new Creator<AlarmResponse>() {

        @Override
        public AlarmResponse createFromParcel(Parcel source) {
            return new AlarmResponse(source);
        }

        @Override
        public AlarmResponse[] newArray(int size) {
            return new AlarmResponse[size];
        }
    };

    @SerializedName("success")
    public Boolean success;

    @SerializedName("message")
    public String message;

    public AlarmResponse() {
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used instead of a byte because success is a nullable Boolean; it records
        // the type, so a null survives the round trip.
        dest.writeValue(this.success);
        dest.writeString(this.message);
    }

    public AlarmResponse(Parcel in) {
        // readValue needs a class loader for the stored type; the cast matches the Boolean written
        // in writeToParcel.
        this.success = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.message = in.readString();
    }
}
