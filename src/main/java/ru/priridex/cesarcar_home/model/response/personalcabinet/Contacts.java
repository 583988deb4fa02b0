/*
 * Groups Contact entries under a contract owner and a sorting value. Gson parses them from a
 * "Contact" array, and they are parcelled as part of ContactPerson. The parcel layout is sorting,
 * then contractOwner, then the typed list of contacts, and the Parcel constructor must read them
 * in that order.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Collection;

public class Contacts implements Parcelable {
    @SerializedName(value = "Contact")
    private Collection<Contact> contacts;

    @SerializedName(value = "ContractOwner")
    @DatabaseField

    private String contractOwner;

    @SerializedName(value = "Sorting")
    @DatabaseField
    private String sorting;

    public Contacts() {
    }

    public Collection<Contact> getContacts() {
        return this.contacts;
    }

    public String getContractOwner() {
        return this.contractOwner;
    }

    public String getSorting() {
        return this.sorting;
    }

    /**
     * Keeps the caller's collection itself rather than a copy, so changes the caller makes
     * afterwards show up here.
     */
    public void setContacts(Collection<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setContractOwner(String contractOwner) {
        this.contractOwner = contractOwner;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    public static final Creator<Contacts> CREATOR = new Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel source) {
            return new Contacts(source);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // sorting is written before contractOwner, which differs from the order the fields are
        // declared in, and the constructor reads them in this same order. A null contacts
        // collection is sent as an empty list, so the reader always gets a non-null list.
        dest.writeString(this.sorting);
        dest.writeString(this.contractOwner);
        dest.writeTypedList(contacts == null ? new ArrayList<Contact>()
                : new ArrayList<Contact>(contacts));
    }

    public Contacts(Parcel in) {
        this.sorting = in.readString();
        this.contractOwner = in.readString();
        // Rebuilds each element with Contact.CREATOR, which must match the writeTypedList call
        // above.
        this.contacts = in.createTypedArrayList(Contact.CREATOR);
    }
}
