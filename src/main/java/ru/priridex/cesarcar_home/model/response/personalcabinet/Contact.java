/*
 * Holds one contact entry of a personal-cabinet response. Gson fills it from JSON keys such as
 * "Mobilephone", ORMLite stores part of it in the "Contacts" table, and Parcelable lets it travel
 * between Android components. Only id, mobilephone, undefined and sorting carry @DatabaseField, so
 * workphone, homephone and email survive JSON and parcel round trips but are not columns of the
 * table. writeToParcel and the Parcel constructor must handle the same seven values in the same
 * order.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.priridex.cesarcar_home.model.Identifiable;

@DatabaseTable(tableName = "Contacts")
public class Contact implements Parcelable, Identifiable {
    @DatabaseField(id = true)
    private long id;

    @SerializedName(value = "Mobilephone")
    @DatabaseField
    private String mobilephone;

    @SerializedName(value = "Workphone")
    private String workphone;

    @SerializedName(value = "Homephone")
    private String homephone;

    @SerializedName(value = "Email")
    private String email;

    @SerializedName(value = "Undefined")
    @DatabaseField
    private String undefined;

    @SerializedName(value = "Sorting")
    @DatabaseField
    private String sorting;

    /**
     * No-argument constructor that Gson and ORMLite use to create an instance before filling its
     * fields by reflection.
     */
    public Contact() {
    }

    public String getEmail() {
        return this.email;
    }

    public String getHomephone() {
        return this.homephone;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getMobilephone() {
        return this.mobilephone;
    }

    public String getSorting() {
        return this.sorting;
    }

    public String getUndefined() {
        return this.undefined;
    }

    public String getWorkphone() {
        return this.workphone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomephone(String homephone) {
        this.homephone = homephone;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    public void setUndefined(String undefined) {
        this.undefined = undefined;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }

    /**
     * Android uses this to rebuild Contact objects and arrays from a Parcel; Contacts passes it to
     * createTypedArrayList to restore its list of Contact entries.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel format: id first as a long, then the six strings. The
        // Parcel constructor reads them back in exactly this order, so a new field must be added
        // at the same position in both methods.
        dest.writeLong(this.id);
        dest.writeString(this.mobilephone);
        dest.writeString(this.workphone);
        dest.writeString(this.homephone);
        dest.writeString(this.email);
        dest.writeString(this.undefined);
        dest.writeString(this.sorting);
    }

    /**
     * Reads the values in the order writeToParcel wrote them; a null string written there comes
     * back as null.
     */
    public Contact(Parcel in) {
        this.id = in.readLong();
        this.mobilephone = in.readString();
        this.workphone = in.readString();
        this.homephone = in.readString();
        this.email = in.readString();
        this.undefined = in.readString();
        this.sorting = in.readString();
    }
}
