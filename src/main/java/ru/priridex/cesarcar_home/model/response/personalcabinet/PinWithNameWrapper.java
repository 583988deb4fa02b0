/*
 * Pairs a PIN string with an optional name, chooses which of the two to display, and carries both
 * through a Parcel as two strings. Equality, hashing and the parcel layout all use the same two
 * fields, pin first and then pinName.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PinWithNameWrapper implements Parcelable {
    public static final String PINS_NAMES_EXTRA = "PINS_NAMES_EXTRA";

    private String pin;
    private String pinName;

    public PinWithNameWrapper() {
    }

    public String getPin() {
        return pin;
    }

    @Nullable
    public String getPinName() {
        return pinName;
    }

    /**
     * Falls back to pin when pinName is null or empty. For example, pinName "" with pin "1234"
     * gives "1234", while pinName "Car" gives "Car".
     */
    public String getPinNameOrPin() {
        if (pinName == null || Objects.equals(pinName, "")) {
            return pin;
        } else {
            return pinName;
        }
    }

    /**
     * True only for a non-empty name that differs from the PIN: pin "1234" with name "1234" gives
     * false, and with name "Home" gives true. pin must not be null when the name is non-empty,
     * because contentEquals throws on null.
     */
    public boolean hasAliasName() {
        return pinName != null && !TextUtils.isEmpty(pinName)
                && !pinName.contentEquals(pin);
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPinName(String pinName) {
        this.pinName = pinName;
    }

    @NotNull
    @Override
    public String toString() {
        // Shows the PIN itself, not the name, and falls back to Object's default text when pin is
        // null.
        return pin == null ? super.toString() : pin;
    }

    public static final Creator<PinWithNameWrapper> CREATOR = new Creator<PinWithNameWrapper>() {
        @Override
        public PinWithNameWrapper createFromParcel(Parcel source) {
            return new PinWithNameWrapper(source);
        }

        @Override
        public PinWithNameWrapper[] newArray(int size) {
            return new PinWithNameWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // pin is written before pinName, and the constructor reads them back in that order; null
        // values come back as null.
        dest.writeString(this.pin);
        dest.writeString(this.pinName);
    }

    public PinWithNameWrapper(Parcel in) {
        this.pin = in.readString();
        this.pinName = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PinWithNameWrapper)) return false;
        PinWithNameWrapper that = (PinWithNameWrapper) o;
        // Compares both fields with Objects.equals, so a null field equals only another null
        // field.
        return Objects.equals(pin, that.pin) &&
                Objects.equals(pinName, that.pinName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pin, pinName);
    }
}
