/*
 * Describes one office with title, phone, country, city, address, time text and coordinates.
 * ORMLite stores it in the Offices table, and Parcel carries it between Android components.
 * Implementing Identifiable and LocationItem lets code handle it by id and by position without
 * knowing its concrete type. The Parcel writer replaces null strings with empty ones, so a round
 * trip turns every missing text field into an empty string.
 */
package ru.priridex.cesarcar_home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Offices")
public class OfficeItem implements Identifiable, LocationItem, Parcelable{

    /**
     * Intent action and extra key for passing updated office data; senders and receivers must
     * share these constants.
     */
    public static final String OFICES_UPDATED_INTENT = "com.cesar.home.offices.update";
    public static final String OFICES_EXTRA = "OFICES_EXTRA";

    /**
     * Assigned by the database when ORMLite creates the row; 0 until then.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String phone;

    @DatabaseField
    private float latitude;

    @DatabaseField
    private float longitude;

    @DatabaseField
    private String country;

    @DatabaseField
    private String address;

    @DatabaseField
    private String city;

    @DatabaseField
    private String time;

    /**
     * No-argument constructor that ORMLite needs to build objects from rows.
     */
    public OfficeItem() {
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    @Override
    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Maps null to an empty string for writeToParcel, so the reader never receives null for these
     * fields.
     */
    private String stringForParcel(String s) {
        return s == null ? "" : s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, with id as a long and
     * coordinates as floats.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(stringForParcel(this.title));
        dest.writeString(stringForParcel(this.phone));
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        dest.writeString(stringForParcel(this.country));
        dest.writeString(stringForParcel(this.address));
        dest.writeString(stringForParcel(this.city));
        dest.writeString(stringForParcel(this.time));
    }

    /**
     * Reads back in the same order as writeToParcel; strings come back as written, so nulls arrive
     * as empty strings.
     */
    public OfficeItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.phone = in.readString();
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        this.country = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.time = in.readString();
    }

    /**
     * Lets Android rebuild offices and arrays of offices from a Parcel.
     */
    public static final Parcelable.Creator<OfficeItem> CREATOR = new Parcelable.Creator<OfficeItem>() {
        @Override
        public OfficeItem createFromParcel(Parcel source) {
            return new OfficeItem(source);
        }

        @Override
        public OfficeItem[] newArray(int size) {
            return new OfficeItem[size];
        }
    };
}
