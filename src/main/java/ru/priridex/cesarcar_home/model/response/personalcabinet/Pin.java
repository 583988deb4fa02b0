/*
 * Models one PIN entry: the PIN string, its contract id, nested ContactPersons groups and Tariff
 * entries. Gson fills the annotated fields from JSON, while id is set through setId or restored
 * from a Parcel. It is parcelled with both collections as typed lists, and MobileTariff nests a
 * list of Pins in its own parcel. Two string constants provide an extra key and an action name.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.priridex.cesarcar_home.model.Identifiable;

public class Pin implements Parcelable, Identifiable {
    public static final String PINS_EXTRA = "PINS_EXTRA";
    public static final String GET_PINS_INTENT = "com.cesar.home.dataprovider.pins";

    /**
     * Returned by getId for Identifiable; it is set only through setId or the Parcel constructor.
     */
    private long id;

    @SerializedName(value = "PIN")
    private String pin;

    @SerializedName(value = "ContractId")
    private String contractId;

    @SerializedName(value = "ContactPersons")
    private Collection<ContactPersons> contactPersons;

    @SerializedName(value = "Tariff")
    private Collection<Tariff> tariff;

    public Pin() {
    }

    public Collection<ContactPersons> getContactPersons() {
        return this.contactPersons;
    }

    public String getContractId() {
        return this.contractId;
    }

    public String getPin() {
        return this.pin;
    }

    @Override
    public long getId() {
        return id;
    }

    public Collection<Tariff> getTariff() {
        return this.tariff;
    }

    /**
     * Accepts a List and stores it as it is, without copying, unlike the copying setters in
     * MobileTariff and Payments.
     */
    public void setContactPersons(List<ContactPersons> contactPersons) {
        this.contactPersons = contactPersons;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setTariff(List<Tariff> tariff) {
        this.tariff = tariff;
    }

    @Override
    public String toString() {
        // Never returns null: for pin "1234" it returns "1234", and when pin is null it falls back
        // to Object's default text.
        return this.pin != null ? this.pin : super.toString();
    }

    public static final Creator<Pin> CREATOR = new Creator<Pin>() {
        @Override
        public Pin createFromParcel(Parcel source) {
            return new Pin(source);
        }

        @Override
        public Pin[] newArray(int size) {
            return new Pin[size];
        }
    };

    private String stringForParcel(String string) {
        return string != null ? string : "";
    }

    private byte byteFromBooleanForParcel(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, pin, contractId, contactPersons, tariff. Each null collection is
        // written as an empty list, so the constructor always restores two non-null lists.
        dest.writeLong(this.id);
        dest.writeString(this.pin);
        dest.writeString(this.contractId);
        dest.writeTypedList(this.contactPersons == null ? new ArrayList<ContactPersons>()
                : new ArrayList<ContactPersons>(contactPersons));
        dest.writeTypedList(this.tariff == null ? new ArrayList<Tariff>()
                : new ArrayList<Tariff>(tariff));
    }

    public Pin(Parcel in) {
        this.id = in.readLong();
        this.pin = in.readString();
        this.contractId = in.readString();
        // Rebuilds the two lists with ContactPersons.CREATOR and then Tariff.CREATOR, in the order
        // writeToParcel wrote them.
        this.contactPersons = in.createTypedArrayList(ContactPersons.CREATOR);
        this.tariff = in.createTypedArrayList(Tariff.CREATOR);
    }
}
