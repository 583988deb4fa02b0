/*
 * Wraps the single "success" string that Gson reads from a reply body, and makes it Parcelable so
 * it can travel in a Bundle or Intent. Parceling writes one string and reads one string back, so
 * the Parcel constructor depends on writeToParcel keeping that single field.
 */
package ru.priridex.cesar.home.model.response.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class SuccessResponse implements Parcelable {

    @SerializedName("success")
    public String success;

    public SuccessResponse() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SuccessResponse)) return false;
        SuccessResponse that = (SuccessResponse) o;
        return Objects.equals(getSuccess(), that.getSuccess());
    }

    public String getSuccess() {
        return success;
    }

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


    /**
     * A null success is written as a null string and comes back as null from readString in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.success);
    }


    public SuccessResponse(Parcel in) {
        this.success = in.readString();
    }

    public static final Creator<SuccessResponse> CREATOR = new Creator<SuccessResponse>() {
        @Override
        public SuccessResponse createFromParcel(Parcel source) {
            return new SuccessResponse(source);
        }

        @Override
        public SuccessResponse[] newArray(int size) {
            return new SuccessResponse[size];
        }
    };


}
