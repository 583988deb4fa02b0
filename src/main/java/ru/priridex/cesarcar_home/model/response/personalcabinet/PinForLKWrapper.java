/*
 * Pairs a Pin object with a display name and carries both through a Parcel, nesting the Pin with
 * writeParcelable. Equality and hashing use both the Pin and the name, while toString shows the
 * Pin's PIN string.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PinForLKWrapper implements Parcelable {
    private Pin pin;
    private String pinName;

    public PinForLKWrapper() {
    }

    public Pin getPin() {
        return pin;
    }

    public String getPinName() {
        return pinName;
    }

    public void setPin(Pin pin) {
        this.pin = pin;
    }

    public void setPinName(String pinName) {
        this.pinName = pinName;
    }

    @NotNull
    @Override
    public String toString() {
        // pin must be set before calling this, because a null pin throws NullPointerException.
        // When the Pin's own PIN string is null, Object's default text is returned instead.
        return pin.getPin() == null ? super.toString() : pin.getPin();
    }

    public static final Creator<PinForLKWrapper> CREATOR = new Creator<PinForLKWrapper>() {
        @Override
        public PinForLKWrapper createFromParcel(Parcel source) {
            return new PinForLKWrapper(source);
        }

        @Override
        public PinForLKWrapper[] newArray(int size) {
            return new PinForLKWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Pin's class name before its fields, so the constructor needs
        // Pin's class loader to rebuild it. A null pin is written as null and read back as null.
        dest.writeParcelable(this.pin, flags);
        dest.writeString(this.pinName);
    }

    public PinForLKWrapper(Parcel in) {
        this.pin = in.readParcelable(Pin.class.getClassLoader());
        this.pinName = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PinForLKWrapper)) return false;
        PinForLKWrapper that = (PinForLKWrapper) o;
        // Pin does not override equals, so the pins match only when they are the same instance or
        // both null. A wrapper rebuilt from a Parcel therefore holds a new Pin and does not equal
        // the one that was written.
        return Objects.equals(getPin(), that.getPin()) &&
                Objects.equals(getPinName(), that.getPinName());
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals, so equal wrappers produce the same hash code.
        return Objects.hash(getPin(), getPinName());
    }
}
