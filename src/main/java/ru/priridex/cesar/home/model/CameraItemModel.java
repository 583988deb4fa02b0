/*
 * Camera record of seven strings with getters only, which can be passed between Android components
 * as a Parcelable. writeToParcel writes the strings and the Parcel constructor reads them back in
 * the same fixed order. CREATOR lets the framework rebuild single instances and arrays from a
 * Parcel.
 */
package ru.priridex.cesar.home.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraItemModel implements Parcelable {
    private String pin;
    private String systemVendor;
    private String nameVendor;
    private String nameUser;
    private String cameraId;
    private String cameraType;
    private String screenshot;

    public CameraItemModel(String pin, String systemVendor, String nameVendor, String nameUser, String cameraId, String cameraType, String screenshot) {
        this.pin = pin;
        this.systemVendor = systemVendor;
        this.nameVendor = nameVendor;
        this.nameUser = nameUser;
        this.cameraId = cameraId;
        this.cameraType = cameraType;
        this.screenshot = screenshot;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side, or
     * adding a field to only one of them, shifts every later value into the wrong field.
     */
    public CameraItemModel(Parcel in) {
        pin = in.readString();
        systemVendor = in.readString();
        nameVendor = in.readString();
        nameUser = in.readString();
        cameraId = in.readString();
        cameraType = in.readString();
        screenshot = in.readString();
    }

    /**
     * The Android framework uses this to recreate instances from a Parcel; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Creator<CameraItemModel> CREATOR = new Creator<CameraItemModel>() {
        @Override
        public CameraItemModel createFromParcel(Parcel in) {
            return new CameraItemModel(in);
        }

        @Override
        public CameraItemModel[] newArray(int size) {
            return new CameraItemModel[size];
        }
    };

    public String getCameraId() {
        return cameraId;
    }

    public String getCameraType() {
        return cameraType;
    }

    public String getNameUser() {
        return nameUser;
    }

    public String getNameVendor() {
        return nameVendor;
    }

    public String getPin() {
        return pin;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getSystemVendor() {
        return systemVendor;
    }

    /**
     * True only when screenshot is non-null and non-empty, so both null and an empty string count
     * as having no screenshot.
     */
    public boolean hasScreenshot() {
        return screenshot != null && !screenshot.isEmpty();
    }

    /**
     * No special content such as file descriptors is flattened, so the flag set is zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; a null string is written as null and readString returns null
     * for it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pin);
        parcel.writeString(systemVendor);
        parcel.writeString(nameVendor);
        parcel.writeString(nameUser);
        parcel.writeString(cameraId);
        parcel.writeString(cameraType);
        parcel.writeString(screenshot);
    }
}
