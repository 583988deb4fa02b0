/*
 * Models one history entry with a date-time string, a description and a picture reference, read by
 * Gson from "dateTime", "description" and "pic" and copied across Android components through a
 * Parcel. The picture getter normalizes an absent picture so callers check only for null, and the
 * Parcel methods write and read the three strings in one fixed order.
 */
package ru.priridex.cesar.home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HistoryItemResponse implements Parcelable {

    public static final Creator<HistoryItemResponse> CREATOR = new Creator<HistoryItemResponse>() {

        @Override
        public HistoryItemResponse createFromParcel(Parcel source) {
            return new HistoryItemResponse(source);
        }

        @Override
        public HistoryItemResponse[] newArray(int size) {
            return new HistoryItemResponse[size];
        }
    };
    @SerializedName("dateTime")
    public String datetime;
    @SerializedName("description")
    public String description;
    @SerializedName("pic")
    public String pic;

    public HistoryItemResponse() {
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Both null and "" come back as null, so a caller needs one test to know there is no picture.
     */
    public String getPic() {
        if (pic == null || pic.isEmpty()) {
            return null;
        } else {
            return pic;
        }
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.datetime);
        dest.writeString(this.description);
        // Writes the raw field, not getPic(), so an empty string stays empty after unparceling.
        dest.writeString(this.pic);
    }

    public HistoryItemResponse(Parcel in) {
        // Reads in the write order datetime, description, pic; reordering either side would swap
        // the fields.
        this.datetime = in.readString();
        this.description = in.readString();
        this.pic = in.readString();
    }
}
