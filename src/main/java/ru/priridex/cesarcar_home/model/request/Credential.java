package ru.priridex.cesarcar_home.model.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Login data sent to the login call and kept in the preferences. It travels between components as
 * a Parcelable under "CREDENTIAL_EXTRA".
 */
@SuppressWarnings({"unused"})
public class Credential implements Parcelable {

    private String login;

    private String password;

    /**
     * 2 is an Android device, the same value the cookie interceptor adds to every request.
     */
    private int deviceType = 2;

    private String deviceToken;

    public Credential() {
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The Parcel constructor reads in this order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(password);
        dest.writeInt(deviceType);
        dest.writeString(deviceToken);
    }

    public Credential(Parcel in) {
        this.login = in.readString();
        this.password = in.readString();
        this.deviceType = in.readInt();
        this.deviceToken = in.readString();
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in);
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
