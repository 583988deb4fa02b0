/*
 * Holds the Payment records found under the JSON key "Payment" and parcels them with writeList
 * rather than a typed list. Each element is therefore written with its class name and rebuilt
 * through Payment's class loader in the Parcel constructor.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class Payments implements Parcelable {
    @SerializedName(value = "Payment")
    public Collection<Payment> payment;

    public Collection<Payment> getPayment() {
        return this.payment;
    }

    /**
     * Stores an ArrayList copy of the argument; a null argument throws NullPointerException.
     */
    public void setPayment(Collection<Payment> payment) {
        this.payment = new ArrayList<>(payment);
    }

    @SuppressWarnings("unchecked")
    public Payments(Parcel in) {
        // Mirrors writeList in writeToParcel
        this.payment = in.readArrayList(Payment.class.getClassLoader());
    }

    public static final Creator<Payments> CREATOR = new Creator<Payments>() {
        @Override
        public Payments createFromParcel(Parcel source) {
            return new Payments(source);
        }

        @Override
        public Payments[] newArray(int size) {
            return new Payments[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null becomes an empty list, so readArrayList in the constructor always gets a list back
        // and the field is never null after unparcelling.
        dest.writeList(payment == null ? new ArrayList<Payment>() : new ArrayList<>(payment));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
