/*
 * Carries one push notification about a tracked object: its ids, command fields, coordinates, door
 * state, service and auto-exit flags, and several date strings. Gson and Jackson fill the
 * annotated fields under the pinned JSON keys, and the other fields under their Java names by each
 * library's default. isValide uses a message kind to decide which fields must be present, and for
 * dates it requires text that reads exactly as MM/dd/yyyy HH:mm:ss. Instances also pass between
 * Android components as a Parcelable, so writeToParcel, the Parcel constructor and readFromParcel
 * must keep one shared field order.
 */
package ru.priridex.cesarcar_home.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushBody implements Parcelable {
    private String message;
    @SerializedName("cmdCode")
    @JsonProperty("cmdCode")
    private String cmdCode;
    private float lat;
    private float lon;
    private String updated;
    private String updateCoordinate;
    private String from;
    private String until;
    private String cmdOptions;

    /**
     * The capitalised name is kept as is. The annotations pin the JSON key to ServiceState for
     * both libraries, and the field stays false when the key is absent, because the no-argument
     * constructor runs the initialiser.
     */
    @SerializedName("ServiceState")
    @JsonProperty("ServiceState")
    private boolean ServiceState = false;

    @SerializedName("autoExit")
    @JsonProperty("autoExit")
    private boolean autoExit = false;

    @SerializedName("objectId")
    @JsonProperty("objectId")
    private String objectId;

    @SerializedName("cmdId")
    @JsonProperty("cmdId")
    private String cmdId;

    @SerializedName("state")
    @JsonProperty("state")
    private boolean state;

    @SerializedName("doors")
    @JsonProperty("doors")
    private String doors;

    /**
     * Returns true only when pushValue parses with the pattern and formatting the parsed date
     * gives back identical text. SimpleDateFormat parses leniently by default, so the round trip
     * is what rejects odd input: a day past the end of its month rolls into the next month and
     * formats differently, and a month or hour written without its leading zero comes back with
     * one. Both cases return false. A new formatter is made on each call.
     */
    @SuppressLint("SimpleDateFormat")
    private boolean validateUTCDateString(String pushValue) {
        boolean ret = true;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date pushDate = null;
        try {
            pushDate = format.parse(pushValue);
        } catch (ParseException e) {
            e.printStackTrace();
            ret = false;
        }

        if (ret) {
            String reFormattedDate = format.format(pushDate);
            if (!reFormattedDate.equals(pushValue)) ret = false;
        }

        return ret;
    }

    public String getCmdCode() {
        return cmdCode;
    }

    public String getCmdId() {
        return cmdId;
    }

    public String getCmdOptions() {
        return cmdOptions;
    }

    /**
     * Parses cmdId as a decimal int and widens it to long, or returns -5 when cmdId is null.
     * Integer.parseInt throws NumberFormatException for "", for "12a" or for a value outside the
     * int range.
     */
    public long getCommandID() {
        if (cmdId == null) {
            return -5;
        }
        return Integer.parseInt(cmdId);
    }

    public String getDoors() {
        return doors;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns 0 when objectId is null, so a null id and the text "0" give the same result.
     * Otherwise Integer.parseInt throws NumberFormatException for an empty or non-numeric string.
     */
    public int getID() {
        if (objectId == null) {
            return 0;
        }
        return Integer.parseInt(objectId);
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public String getMessage() {
        return message;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUntil() {
        return until;
    }

    public String getUpdateCoordinate() {
        return updateCoordinate;
    }

    public String getUpdated() {
        return updated;
    }

    public boolean isAutoExit() {
        return autoExit;
    }

    public boolean isServiceState() {
        return ServiceState;
    }

    public boolean isState() {
        return state;
    }

    /**
     * Checks the message argument, not the message field. A non-empty objectId comes first. With
     * autoExit set, only from and until are checked, and the message and cmdId are ignored.
     * Otherwise both message and cmdId must be non-empty, and the message name picks which fields
     * are required. A null message returns false without throwing, and an unrecognised name also
     * yields false.
     */
    public boolean isValide(String message) {
        boolean ret = true;
        if (objectId == null || objectId.length() == 0) {
            ret = false;
        } else if (autoExit) {
            if (from == null || from.length() == 0 || !validateUTCDateString(from)) {
                ret = false;
            } else if (until == null || until.length() == 0 || !validateUTCDateString(until)) {
                ret = false;
            }
        } else if (message == null || message.length() == 0) {
            ret = false;
        } else {
            if (cmdId == null || cmdId.length() == 0) {
                ret = false;
            } else if (message.equals("ServiceState")) {
                // A true ServiceState needs a valid from, and a false one needs a valid until. For
                // example, ServiceState false with until set to "" returns false even when from is
                // valid.
                if (ServiceState && (from == null || from.length() == 0 || !validateUTCDateString(from))) {
                    ret = false;
                }
                if (ret && !ServiceState && (until == null || until.length() == 0 || !validateUTCDateString(until))) {
                    ret = false;
                }
            } else if (message.equals("Position")) {
                // A Position message needs updated in the exact date format. lat and lon are not
                // checked.
                ret = updated != null && updated.length() != 0 && validateUTCDateString(updated);
            } else if (message.equals("Doors") || message.equals("DoorsOpenClose")) {
                // Only four lowercase values pass. "Open" or "1" fail because equals is
                // case-sensitive.
                ret = doors != null && doors.length() != 0 && (doors.equals("open") || doors.equals("close")
                        || doors.equals("true") || doors.equals("false"));
            } else if (message.equals("EngineStart") || message.equals("EngineStop")
                    || message.equals("HornLights") || message.equals("HornLightsOff")) {
                // These kinds, like Parking below, need only the objectId, message and cmdId
                // checks above.
                ret = true;
            } else if (message.equals("Parking")) {
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public void setAutoExit(boolean autoExit) {
        this.autoExit = autoExit;
    }

    public void setCmdCode(String cmdCode) {
        this.cmdCode = cmdCode;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public void setCmdOptions(String cmdOptions) {
        this.cmdOptions = cmdOptions;
    }

    public void setDoors(String doors) {
        this.doors = doors;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setServiceState(boolean serviceState) {
        ServiceState = serviceState;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    public void setUpdateCoordinate(String updateCoordinate) {
        this.updateCoordinate = updateCoordinate;
    }

    public void setUpdated(String dateUpdate) {
        this.updated = dateUpdate;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each boolean comes back
     * from one byte, where any non-zero value means true. Adding a field means inserting it at the
     * same position here, in writeToParcel and in readFromParcel.
     */
    public PushBody(Parcel in) {
        message = in.readString();
        cmdCode = in.readString();
        lat = in.readFloat();
        lon = in.readFloat();
        updated = in.readString();
        updateCoordinate = in.readString();
        cmdOptions = in.readString();
        from = in.readString();
        until = in.readString();
        ServiceState = in.readByte() != 0;
        autoExit = in.readByte() != 0;
        objectId = in.readString();
        cmdId = in.readString();
        state = in.readByte() != 0;
        doors = in.readString();
    }

    public PushBody() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(cmdCode);
        dest.writeFloat(lat);
        dest.writeFloat(lon);
        dest.writeString(updated);
        dest.writeString(updateCoordinate);
        dest.writeString(cmdOptions);
        dest.writeString(from);
        dest.writeString(until);
        dest.writeByte((byte) (ServiceState ? 1 : 0));
        dest.writeByte((byte) (autoExit ? 1 : 0));
        dest.writeString(objectId);
        dest.writeString(cmdId);
        dest.writeByte((byte) (state ? 1 : 0));
        dest.writeString(doors);
    }

    /**
     * Lets Parcel and Bundle rebuild a PushBody through the Parcel constructor, and create typed
     * arrays.
     */
    public static final Creator<PushBody> CREATOR = new Creator<PushBody>() {
        @Override
        public PushBody createFromParcel(Parcel in) {
            return new PushBody(in);
        }

        @Override
        public PushBody[] newArray(int size) {
            return new PushBody[size];
        }
    };

    /**
     * Performs the same reads as the Parcel constructor, but overwrites this existing instance.
     * The parcel must be positioned at the start of data written by writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        message = in.readString();
        cmdCode = in.readString();
        lat = in.readFloat();
        lon = in.readFloat();
        updated = in.readString();
        updateCoordinate = in.readString();
        cmdOptions = in.readString();
        from = in.readString();
        until = in.readString();
        ServiceState = in.readByte() != 0;
        autoExit = in.readByte() != 0;
        objectId = in.readString();
        cmdId = in.readString();
        state = in.readByte() != 0;
        doors = in.readString();
    }
}
