/*
 * Wraps the ContactPerson entries found under the JSON key "ContactPerson". It carries them
 * through a Parcel as a typed list that is read back with ContactPerson.CREATOR.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class ContactPersons implements Parcelable {
    @SerializedName(value = "ContactPerson")
    private Collection<ContactPerson> contactPersonses;

    public ContactPersons() {
    }

    public Collection<ContactPerson> getContactPersonses() {
        return this.contactPersonses;
    }

    /**
     * Stores a fresh ArrayList copy, so later changes to the caller's collection are not seen
     * here. A null argument throws NullPointerException from the ArrayList constructor.
     */
    public void setContactPersonses(Collection<ContactPerson> contactPersons) {
        this.contactPersonses = new ArrayList<>(contactPersons);
    }

    public static final Creator<ContactPersons> CREATOR = new Creator<ContactPersons>() {
        @Override
        public ContactPersons createFromParcel(Parcel source) {
            return new ContactPersons(source);
        }

        @Override
        public ContactPersons[] newArray(int size) {
            return new ContactPersons[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is written as an empty list, so a round trip turns a null field into an empty
        // ArrayList.
        dest.writeTypedList(contactPersonses == null ? new ArrayList<ContactPerson>()
                : new ArrayList<ContactPerson>(contactPersonses));
    }

    public ContactPersons(Parcel in) {
        this.contactPersonses = in.createTypedArrayList(ContactPerson.CREATOR);
    }
}
