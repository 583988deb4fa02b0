/*
 * Describes one contact person on a contract: an edit flag, identifiers, an owner, a sorting value
 * and a nested collection of Contacts groups. Gson fills it from JSON and ORMLite maps it to the
 * "ContactPersons" table. It is parcelled with the nested Contacts written through their own
 * CREATOR, and the write and read methods must keep the same field order.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "ContactPersons")
public class ContactPerson implements Parcelable {
    @DatabaseField(id = true)
    private long id;

    @SerializedName(value = "AllowEdit")
    @DatabaseField
    private boolean allowEdit;

    @SerializedName(value = "ContactId")
    @DatabaseField
    private String contactId;

    @SerializedName(value = "ContactName")
    @DatabaseField
    private String contactName;

    /**
     * After JSON parsing this may be null when the key is absent. After unparcelling it is always
     * a non-null ArrayList built with Contacts.CREATOR.
     */
    @SerializedName(value = "Contacts")
    @DatabaseField
    private Collection<Contacts> contacts;

    @SerializedName(value = "ContractOwner")
    @DatabaseField
    private String contractOwner;

    @SerializedName(value = "Sorting")
    @DatabaseField
    private String sorting;

    public ContactPerson() {
    }

    public boolean getAllowEdit() {
        return this.allowEdit;
    }

    public String getContactId() {
        return this.contactId;
    }

    public String getContactName() {
        return this.contactName;
    }

    public Collection<Contacts> getContacts() {
        return this.contacts;
    }

    public String getContractOwner() {
        return this.contractOwner;
    }

    public String getSorting() {
        return this.sorting;
    }

    public static final Creator<ContactPerson> CREATOR = new Creator<ContactPerson>() {
        @Override
        public ContactPerson createFromParcel(Parcel source) {
            return new ContactPerson(source);
        }

        @Override
        public ContactPerson[] newArray(int size) {
            return new ContactPerson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // allowEdit is stored as one byte, 1 for true and 0 for false. The constructor turns any
        // non-zero byte back into true.
        dest.writeByte(this.allowEdit ? (byte) 1 : (byte) 0);
        dest.writeString(this.contactId);
        dest.writeString(this.contactName);
        // A null collection is written as an empty list, so the reader always finds a length. The
        // copy into an ArrayList is needed because writeTypedList takes a List while the field is
        // a Collection. As a result, null contacts come back as an empty list rather than null.
        dest.writeTypedList(contacts == null ? new ArrayList<Contacts>()
                : new ArrayList<Contacts>(contacts));
        dest.writeString(this.contractOwner);
        dest.writeString(this.sorting);
    }

    public ContactPerson(Parcel in) {
        this.id = in.readLong();
        this.allowEdit = in.readByte() != 0;
        this.contactId = in.readString();
        this.contactName = in.readString();
        // Reads the typed list with Contacts.CREATOR, which matches the writeTypedList call at the
        // same position in writeToParcel.
        this.contacts = in.createTypedArrayList(Contacts.CREATOR);
        this.contractOwner = in.readString();
        this.sorting = in.readString();
    }
}
