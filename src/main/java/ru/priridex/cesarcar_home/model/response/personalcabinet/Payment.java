/*
 * Represents one payment record from the payments response, holding the "AmountPayed",
 * "ContractId", "KassaName", "N" and "PayDate" values as the raw JSON strings. It is Parcelable so
 * a Payment can be put into an Intent or Bundle. writeToParcel and the Parcel constructor use the
 * same order of five strings.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Payment implements Parcelable {
    /**
     * A mutable static shared by all Payment instances. This class gives it no value, so it starts
     * as null.
     */
    public static String PAYMENT_EXTRA;

    @SerializedName(value = "AmountPayed")
    private String amountPayed;

    @SerializedName(value = "ContractId")
    private String contractId;

    @SerializedName(value = "KassaName")
    private String kassaName;

    @SerializedName(value = "N")
    private String n;

    @SerializedName(value = "PayDate")
    private String payDate;

    public Payment() {
    }

    public String getAmountPayed() {
        return this.amountPayed;
    }

    public String getContractId() {
        return this.contractId;
    }

    public String getKassaName() {
        return this.kassaName;
    }

    public String getN() {
        return this.n;
    }

    public String getPayDate() {
        return this.payDate;
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            return new Payment(source);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the five strings in the order they are declared, and the constructor below reads
        // them back in that order. Null strings come back as null.
        dest.writeString(this.amountPayed);
        dest.writeString(this.contractId);
        dest.writeString(this.kassaName);
        dest.writeString(this.n);
        dest.writeString(this.payDate);
    }

    public Payment(Parcel in) {
        this.amountPayed = in.readString();
        this.contractId = in.readString();
        this.kassaName = in.readString();
        this.n = in.readString();
        this.payDate = in.readString();
    }
}
