/*
 * Describes one named option and whether it is connected, read from "Connected" and "Name" by
 * Jackson or Gson and moved between Android components as a Parcelable. RequestOptionItem copies
 * these items into request form with the flag as text.
 */
package ru.priridex.cesar.home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class OptionItem implements Parcelable {

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {

        @Override
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    @JsonProperty("Connected")
    @SerializedName("Connected")
    public boolean Connected;

    @JsonProperty("Name")
    @SerializedName("Name")
    public String OptionName;

    /**
     * The no-argument constructor lets the JSON libraries create an instance before filling its
     * fields.
     */
    public OptionItem() {
    }

    public boolean getConnected() {
        return Connected;
    }

    public String getOptionName() {
        return OptionName;
    }

    public void setConnected(boolean connected) {
        Connected = connected;
    }

    public void setOptionName(String optionName) {
        OptionName = optionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as a single byte, 1 or 0, followed by the name; the Parcel
        // constructor reads them back in that order and treats any nonzero byte as connected.
        dest.writeByte(this.Connected ? (byte) 1 : (byte) 0);
        dest.writeString(this.OptionName);
    }

    public OptionItem(Parcel in) {
        this.Connected = in.readByte() != 0;
        this.OptionName = in.readString();
    }
}
