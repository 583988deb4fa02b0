/*
 * Gathers one record into 21 fields: text, booleans, an int and two float coordinates, each with a
 * Gson key equal to its field name. The same object also moves between Android components as a
 * Parcelable. writeToParcel emits the fields in a fixed order, the Parcel constructor reads them
 * back in that order, and CREATOR hands parcels to that constructor. Date and time values stay as
 * raw strings and are never parsed here. No setter checks its input, and fields left unset keep
 * null, false or 0.
 */
package ru.priridex.cesarcar_home.model.request.accidenttraffic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SammaryEP implements Parcelable {

    @SerializedName("pin")
    private String pin;
    /**
     * Three separate strings hold date and time text: dTPdatetime, dTPTime and dTPDate. Nothing
     * here ties them together or checks their format.
     */
    @SerializedName("dTPdatetime")
    private String dTPdatetime;
    @SerializedName("dTPTime")
    private String dTPTime;
    @SerializedName("isMSKorSPB")
    private boolean isMSKorSPB;
    @SerializedName("territory")
    private String territory;
    @SerializedName("tSNumber")
    private int tSNumber;
    @SerializedName("isTwoTS")
    private boolean isTwoTS;
    @SerializedName("bothHaveOSAGO")
    private boolean bothHaveOSAGO;
    @SerializedName("clientOSAGODate")
    private String clientOSAGODate;
    @SerializedName("secondDriverOSAGODate")
    private String secondDriverOSAGODate;
    @SerializedName("isClientOSAGOValid")
    private boolean isClientOSAGOValid;
    @SerializedName("is2ndDriverOSAGOValid")
    private boolean is2ndDriverOSAGOValid;
    @SerializedName("isDamageToHealth")
    private boolean isDamageToHealth;
    @SerializedName("isDTPReasonControversy")
    private boolean isDTPReasonControversy;
    @SerializedName("isDamageControversy")
    private boolean isDamageControversy;
    /**
     * Stored as float, so near 55 the gap between representable values is 2^-18, about 0.0000038.
     * Finer digits in a coordinate are rounded away before Gson or the Parcel sees it.
     */
    @SerializedName("dTPLatitude")
    private float dTPLatitude;
    @SerializedName("dTPLongitude")
    private float dTPLongitude;
    @SerializedName("dTPAddress")
    private String dTPAddress;
    @SerializedName("commentAddressDTP")
    private String commentAddressDTP;
    @SerializedName("dTPDate")
    private String dTPDate;
    @SerializedName("comment")
    private String comment;

    /**
     * Leaves every field at its default so that Gson or the setters can fill it.
     */
    public SammaryEP() {
    }

    public String getClientOSAGODate() {
        return clientOSAGODate;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentAddressDTP() {
        return commentAddressDTP;
    }

    public String getPin() {
        return pin;
    }

    public String getSecondDriverOSAGODate() {
        return secondDriverOSAGODate;
    }

    public String getTerritory() {
        return territory;
    }

    public String getdTPAddress() {
        return dTPAddress;
    }

    public String getdTPDate() {
        return dTPDate;
    }

    public float getdTPLatitude() {
        return dTPLatitude;
    }

    public float getdTPLongitude() {
        return dTPLongitude;
    }

    public String getdTPTime() {
        return dTPTime;
    }

    public String getdTPdatetime() {
        return dTPdatetime;
    }

    public int gettSNumber() {
        return tSNumber;
    }

    public boolean is2ndDriverOSAGOValid() {
        return is2ndDriverOSAGOValid;
    }

    public boolean isBothHaveOSAGO() {
        return bothHaveOSAGO;
    }

    public boolean isClientOSAGOValid() {
        return isClientOSAGOValid;
    }

    public boolean isDTPReasonControversy() {
        return isDTPReasonControversy;
    }

    public boolean isDamageControversy() {
        return isDamageControversy;
    }

    public boolean isDamageToHealth() {
        return isDamageToHealth;
    }

    public boolean isMSKorSPB() {
        return isMSKorSPB;
    }

    public boolean isTwoTS() {
        return isTwoTS;
    }

    public void setBothHaveOSAGO(boolean bothHaveOSAGO) {
        this.bothHaveOSAGO = bothHaveOSAGO;
    }

    public void setClientOSAGODate(String clientOSAGODate) {
        this.clientOSAGODate = clientOSAGODate;
    }

    /**
     * setClientOSAGOValid and setIsClientOSAGOValid write the same field. So do the set/setIs
     * pairs for DTPReasonControversy, DamageControversy, DamageToHealth, MSKorSPB and TwoTS, so
     * either name works and the last call wins.
     */
    public void setClientOSAGOValid(boolean clientOSAGOValid) {
        isClientOSAGOValid = clientOSAGOValid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentAddressDTP(String commentAddressDTP) {
        this.commentAddressDTP = commentAddressDTP;
    }

    public void setDTPReasonControversy(boolean DTPReasonControversy) {
        isDTPReasonControversy = DTPReasonControversy;
    }

    public void setDamageControversy(boolean damageControversy) {
        isDamageControversy = damageControversy;
    }

    public void setDamageToHealth(boolean damageToHealth) {
        isDamageToHealth = damageToHealth;
    }

    /**
     * is2ndDriverOSAGOValid has only this one setter, unlike the paired boolean setters.
     */
    public void setIs2ndDriverOSAGOValid(boolean is2ndDriverOSAGOValid) {
        this.is2ndDriverOSAGOValid = is2ndDriverOSAGOValid;
    }

    public void setIsClientOSAGOValid(boolean clientOSAGOValid) {
        isClientOSAGOValid = clientOSAGOValid;
    }

    public void setIsDTPReasonControversy(boolean DTPReasonControversy) {
        isDTPReasonControversy = DTPReasonControversy;
    }

    public void setIsDamageControversy(boolean damageControversy) {
        isDamageControversy = damageControversy;
    }

    public void setIsDamageToHealth(boolean damageToHealth) {
        isDamageToHealth = damageToHealth;
    }

    public void setIsMSKorSPB(boolean MSKorSPB) {
        isMSKorSPB = MSKorSPB;
    }

    public void setIsTwoTS(boolean twoTS) {
        isTwoTS = twoTS;
    }

    public void setMSKorSPB(boolean MSKorSPB) {
        isMSKorSPB = MSKorSPB;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSecondDriverOSAGODate(String secondDriverOSAGODate) {
        this.secondDriverOSAGODate = secondDriverOSAGODate;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    public void setTwoTS(boolean twoTS) {
        isTwoTS = twoTS;
    }

    public void setdTPAddress(String dTPAddress) {
        this.dTPAddress = dTPAddress;
    }

    public void setdTPDate(String dTPDate) {
        this.dTPDate = dTPDate;
    }

    public void setdTPLatitude(float dTPLatitude) {
        this.dTPLatitude = dTPLatitude;
    }

    public void setdTPLongitude(float dTPLongitude) {
        this.dTPLongitude = dTPLongitude;
    }

    public void setdTPTime(String dTPTime) {
        this.dTPTime = dTPTime;
    }

    public void setdTPdatetime(String dTPdatetime) {
        this.dTPdatetime = dTPdatetime;
    }

    public void settSNumber(int tSNumber) {
        this.tSNumber = tSNumber;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 21 fields in declaration order. Each boolean goes as a byte, 1 for true and 0 for
     * false, so isTwoTS set to true writes 1. The int and floats use their own writers, and the
     * strings go through writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pin);
        dest.writeString(this.dTPdatetime);
        dest.writeString(this.dTPTime);
        dest.writeByte(this.isMSKorSPB ? (byte) 1 : (byte) 0);
        dest.writeString(this.territory);
        dest.writeInt(this.tSNumber);
        dest.writeByte(this.isTwoTS ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bothHaveOSAGO ? (byte) 1 : (byte) 0);
        dest.writeString(this.clientOSAGODate);
        dest.writeString(this.secondDriverOSAGODate);
        dest.writeByte(this.isClientOSAGOValid ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is2ndDriverOSAGOValid ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDamageToHealth ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDTPReasonControversy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDamageControversy ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.dTPLatitude);
        dest.writeFloat(this.dTPLongitude);
        dest.writeString(this.dTPAddress);
        dest.writeString(this.commentAddressDTP);
        dest.writeString(this.dTPDate);
        dest.writeString(this.comment);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. Inserting, removing or
     * reordering a line on one side without the other makes every later read pick up the wrong
     * value. Any nonzero byte reads as true.
     */
    public SammaryEP(Parcel in) {
        this.pin = in.readString();
        this.dTPdatetime = in.readString();
        this.dTPTime = in.readString();
        this.isMSKorSPB = in.readByte() != 0;
        this.territory = in.readString();
        this.tSNumber = in.readInt();
        this.isTwoTS = in.readByte() != 0;
        this.bothHaveOSAGO = in.readByte() != 0;
        this.clientOSAGODate = in.readString();
        this.secondDriverOSAGODate = in.readString();
        this.isClientOSAGOValid = in.readByte() != 0;
        this.is2ndDriverOSAGOValid = in.readByte() != 0;
        this.isDamageToHealth = in.readByte() != 0;
        this.isDTPReasonControversy = in.readByte() != 0;
        this.isDamageControversy = in.readByte() != 0;
        this.dTPLatitude = in.readFloat();
        this.dTPLongitude = in.readFloat();
        this.dTPAddress = in.readString();
        this.commentAddressDTP = in.readString();
        this.dTPDate = in.readString();
        this.comment = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances. createFromParcel defers
     * to the Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<SammaryEP> CREATOR = new Parcelable.Creator<SammaryEP>() {
        @Override
        public SammaryEP createFromParcel(Parcel source) {
            return new SammaryEP(source);
        }

        @Override
        public SammaryEP[] newArray(int size) {
            return new SammaryEP[size];
        }
    };
}
