/*
 * Holds the Pin entries that Gson reads from the JSON key "PIN". It parcels them as a typed list
 * that is rebuilt with Pin.CREATOR.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class MobileTariff implements Parcelable {
    @SerializedName(value = "PIN")
    private Collection<Pin> tariff;

    public MobileTariff() {
    }

    public Collection<Pin> getTariff() {
        return this.tariff;
    }

    /**
     * Copies the given collection into a new ArrayList; passing null throws NullPointerException.
     */
    public void setTariff(Collection<Pin> tariff) {
        this.tariff = new ArrayList<>(tariff);
    }

    public static final Creator<MobileTariff> CREATOR = new Creator<MobileTariff>() {
        @Override
        public MobileTariff createFromParcel(Parcel in) {
            return new MobileTariff(in);
        }

        @Override
        public MobileTariff[] newArray(int size) {
            return new MobileTariff[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null tariff is written as an empty list, so after a round trip the field holds an
        // empty list rather than null.
        dest.writeTypedList(tariff == null
                ? new ArrayList<Pin>() : new ArrayList<>(tariff));
    }

    public MobileTariff(Parcel in) {
        this.tariff = in.createTypedArrayList(Pin.CREATOR);
    }
}
