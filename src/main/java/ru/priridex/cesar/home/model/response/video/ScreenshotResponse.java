/*
 * Holds the one "success" string of a screenshot reply, which Gson fills through the annotated
 * field, and carries it between Android components as a Parcelable. The Parcel constructor and
 * CREATOR rebuild an instance by reading back the single string that writeToParcel writes, so
 * those two must change together.
 */
package ru.priridex.cesar.home.model.response.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ScreenshotResponse implements Parcelable {

    @SerializedName("success")
    public String success;

    public ScreenshotResponse() {
    }

    /**
     * Compares by value through the getter. Because the check uses instanceof, a subclass instance
     * can also match, and Objects.equals counts two null success values as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScreenshotResponse)) return false;
        ScreenshotResponse responce = (ScreenshotResponse) o;
        return Objects.equals(getSuccess(), responce.getSuccess());
    }

    public String getSuccess() {
        return success;
    }

    /**
     * Hashes exactly the field that equals compares, so equal instances always produce the same
     * hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getSuccess());
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.success);
    }


    public ScreenshotResponse(Parcel in) {
        this.success = in.readString();
    }

    public static final Creator<ScreenshotResponse> CREATOR = new Creator<ScreenshotResponse>() {
        @Override
        public ScreenshotResponse createFromParcel(Parcel source) {
            return new ScreenshotResponse(source);
        }

        @Override
        public ScreenshotResponse[] newArray(int size) {
            return new ScreenshotResponse[size];
        }
    };


}
