/*
 * Carries a single pin string, serialized by Gson under "pin" and passable through a Parcel. The
 * pin is set only through the constructors.
 */
package ru.priridex.cesar.home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CameraRequest implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraRequest> CREATOR = new Creator<CameraRequest>() {

        @Override
        public CameraRequest createFromParcel(Parcel source) {
            return new CameraRequest(source);
        }

        @Override
        public CameraRequest[] newArray(int size) {
            return new CameraRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, so the Parcel constructor reads exactly one string back.
        dest.writeString(this.pin);
    }

    public CameraRequest(Parcel in) {
        this.pin = in.readString();
    }

    @SerializedName("pin")
    private String pin;

    public CameraRequest(String pin) {
        this.pin = pin;
    }
}
