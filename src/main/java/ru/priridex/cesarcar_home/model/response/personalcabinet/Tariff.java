/*
 * Holds one personal-cabinet tariff record in three forms. Gson fills the fields from the JSON
 * keys named in @SerializedName, and ORMLite stores the same fields as columns of the Tariffs
 * table, keyed by id. The Parcelable methods copy the record between Android components. Every
 * value, including money amounts and day counts, is kept as a String, so nothing here parses or
 * formats it.
 */
package ru.priridex.cesarcar_home.model.response.personalcabinet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.priridex.cesarcar_home.model.Identifiable;

@DatabaseTable(tableName = "Tariffs")
public class Tariff implements Identifiable, Parcelable {
    @DatabaseField(id = true)
    private long id;
    @SerializedName("Balance")
    @DatabaseField
    private String balance;
    @SerializedName("BalanceDays")
    @DatabaseField
    private String balanceDays;
    @SerializedName("FullTariffCost")
    @DatabaseField
    private String fullTariffCost;
    @SerializedName("SumPay")
    @DatabaseField
    private String sumPay;
    @SerializedName("TariffName")
    @DatabaseField
    private String tariffName;

    /**
     * ORMLite builds rows through this no-argument constructor, so it must stay even though it is
     * empty.
     */
    public Tariff () {
    }

    public String getBalance() {
        return balance;
    }

    public String getBalanceDays() {
        return balanceDays;
    }

    public String getFullTariffCost() {
        return fullTariffCost;
    }

    @Override
    public long getId() {
        return id;
    }


    public String getSumPay() {
        return sumPay;
    }

    public String getTariffName() {
        return tariffName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBalanceDays(String balanceDays) {
        this.balanceDays = balanceDays;
    }


    public void setFullTariffCost(String fullTariffCost) {
        this.fullTariffCost = fullTariffCost;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSumPay(String sumPay) {
        this.sumPay = sumPay;
    }

    public void setTariffName(String tariffName) {
        this.tariffName = tariffName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is a contract with Tariff(Parcel). Adding, removing or reordering a
        // field in only one of the two places shifts every later value into the wrong field.
        dest.writeLong(id);
        dest.writeString(balance);
        dest.writeString(balanceDays);
        dest.writeString(fullTariffCost);
        dest.writeString(sumPay);
        dest.writeString(tariffName);
    }

    /**
     * CREATOR uses this to rebuild a Tariff, reading the fields in exactly the order writeToParcel
     * wrote them.
     */
    public Tariff (Parcel in)
    {
        id = in.readLong();
        balance = in.readString();
        balanceDays = in.readString();
        fullTariffCost = in.readString();
        sumPay = in.readString();
        tariffName = in.readString();
    }

    private String stringForParcel(String str){
        return str != null ? str : "";
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<Tariff> CREATOR =
            new Creator<Tariff>() {
                @Override
                public Tariff createFromParcel(Parcel source) {
                    return new Tariff(source);
                }
                @Override
                public Tariff[] newArray(int size) {
                    return new Tariff[size];
                }
            };

}
