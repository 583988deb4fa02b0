/*
 * Maps a vehicle status snapshot from server JSON and stores it in the VehicleStates table. Gson
 * fills annotated fields directly, including the raw ignition and security strings. Jackson goes
 * through the String setters, which turn "enabled" and "opened" into booleans and parse date
 * strings as UTC. The raw strings are not stored, so rows read from the table rely on the boolean
 * columns. The isIgnitionEnabled and isSecurityEnabled getters prefer the raw string and write the
 * result back to the flag. Pending commands hang off this row as a foreign collection.
 */
package ru.priridex.cesarcar_home.model.response;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import ru.priridex.cesarcar_home.model.Identifiable;
import ru.priridex.cesarcar_home.model.LocationItem;

@DatabaseTable(tableName = "VehicleStates")
@SuppressLint("SimpleDateFormat")
public class VehicleState implements Identifiable, LocationItem {

    /**
     * The database generates this id on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @JsonProperty("lon")
    @SerializedName("lon")
    @DatabaseField
    private float longitude;
    @JsonProperty("lat")
    @SerializedName("lat")
    @DatabaseField
    private float latitude;
    @SerializedName("serviceState")
    @DatabaseField
    private boolean serviceState;
    @SerializedName("serviceStateFrom")
    @DatabaseField
    private Date serviceStateFrom;
    @SerializedName("serviceStateUntil")
    @DatabaseField
    private Date serviceStateUntil;
    @SerializedName("updated")
    @DatabaseField
    private Date updated;
    @SerializedName("datefix")
    @DatabaseField
    private Date updateCoordinate;
    @SerializedName("attention")
    @DatabaseField
    private String attention;
    /**
     * Gson has no name for this flag and fills the ignition string instead, while Jackson sets the
     * flag through setIgnitionEnabled(String).
     */
    @DatabaseField
    private boolean ignitionEnabled;
    /**
     * Gson maps "doors" straight to this boolean, while Jackson routes "doors" through
     * setDoorsOpened(String), where only "opened" gives true.
     */
    @SerializedName("doors")
    @DatabaseField
    private boolean doorsOpened;
    /**
     * The ignition and security strings are not columns, so they are null on loaded rows and the
     * getters use the stored flags.
     */
    @SerializedName("ignition")
    private String ignition;
    @SerializedName("security")
    private String security;
    @DatabaseField
    private boolean securityEnabled;
    @SerializedName("speed")
    @DatabaseField
    private int speed;
    @SerializedName("addressString")
    @DatabaseField
    private String addressString;

    /**
     * ORMLite fills this collection from the VehicleIncompleteCommands rows whose foreign key
     * points at this state, and Jackson reads it from "incompleteCmds".
     */
    @JsonProperty("incompleteCmds")
    @ForeignCollectionField
    private Collection<VehicleIncompleteCommand> incompleteCommands;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public float getLongitude() {
        return longitude;
    }

    @Override
    public float getLatitude() {
        return latitude;
    }

    public boolean isServiceState() {
        return serviceState;
    }

    public Date getServiceStateFrom() {
        return serviceStateFrom;
    }

    public Date getServiceStateUntil() {
        return serviceStateUntil;
    }

    public Date getUpdated() {
        return updated;
    }

    public Date getUpdateCoordinate() {
        return updateCoordinate;
    }

    public String getAttention() {
        return attention;
    }

    public Collection<VehicleIncompleteCommand> getIncompleteCommands() {
        return incompleteCommands;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setServiceState(boolean serviceState) {
        this.serviceState = serviceState;
    }

    @JsonProperty("datefix")
    public void setUpdateCoordinate(String updateCoordinate) {
        this.updateCoordinate = getDateFromString(updateCoordinate);
    }

    public void setUpdateCoordinate(Date updateCoordinate) {
        this.updateCoordinate = updateCoordinate;
    }

    public void setServiceStateFrom(Date serviceStateFrom) {
        this.serviceStateFrom = serviceStateFrom;
    }

    public void setServiceStateFrom2(Date serviceStateFrom) {
        this.serviceStateFrom = serviceStateFrom;
    }

    public void setServiceStateUntil(Date serviceStateUntil) {
        this.serviceStateUntil = serviceStateUntil;
    }

    public void setServiceStateUntil2(Date serviceStateUntil) {
        this.serviceStateUntil = serviceStateUntil;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setIncompleteCommands(Collection<VehicleIncompleteCommand> incompleteCommands) {
        this.incompleteCommands = incompleteCommands;
    }

    @JsonProperty("ignition")
    public void setIgnitionEnabled(String state) {
        this.ignitionEnabled = state.equals("enabled");
    }

    public void setIgnitionEnabled(boolean ignitionEnabled) {
        this.ignitionEnabled = ignitionEnabled;
    }

    public void setIgnitionEnabled2(boolean ignitionEnabled) {
        this.ignitionEnabled = ignitionEnabled;
    }

    // Falls back to the second format when the first one fails
    @SuppressLint("SimpleDateFormat")
    @JsonProperty("serviceStateFrom")
    public void setServiceStateFrom(String dateString) {
        // If a value without seconds fails the first pattern, the method retries with the HH:mm
        // pattern. If both fail, the field stays null.
        this.serviceStateFrom = getDateFromString(dateString);
        if (this.serviceStateFrom == null)
            this.serviceStateFrom = getDateFromString2(dateString);
    }

    @SuppressLint("SimpleDateFormat")
    @JsonProperty("serviceStateUntil")
    public void setServiceStateUntil(String dateString) {
        // This uses the same two-pattern fallback as serviceStateFrom.
        this.serviceStateUntil = getDateFromString(dateString);
        if (this.serviceStateUntil == null)
            this.serviceStateUntil = getDateFromString2(dateString);
    }

    @JsonProperty("updated")
    public void setUpdated(String dateString) {
        this.updated = getDateFromString(dateString);
    }

    @JsonProperty("security")
    public void setSecurityEnabled(String state) {
        this.securityEnabled = state.equals("enabled");
    }

    public void setSecurityEnabled(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public void setSecurityEnabled2(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public boolean isDoorsOpened() {
        return doorsOpened;
    }

    public void setDoorsOpened(boolean doorsOpened) {
        this.doorsOpened = doorsOpened;
    }

    public void setDoorsOpened2(boolean doorsOpened) {
        this.doorsOpened = doorsOpened;
    }

    @JsonProperty("doors")
    public void setDoorsOpened(String state) {
        this.doorsOpened = state.equals("opened");
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setId(final long id) {
        this.id = id;
    }


    // The raw string value, when present, takes precedence over the stored flag
    public boolean isIgnitionEnabled() {
        // An empty string counts as absent. When the string is present, the flag is overwritten,
        // so a later save stores the value derived from the string.
        if (ignition != null && !ignition.isEmpty()) {
            if (ignition.equals("enabled"))
                ignitionEnabled = true;
            else
                ignitionEnabled = false;
        }
        return ignitionEnabled;
    }

    public boolean isSecurityEnabled() {
        // This follows the same rule as isIgnitionEnabled: a non-empty security string decides the
        // result and overwrites securityEnabled.
        if (security != null && !security.isEmpty()) {
            if (security.equals("enabled"))
                securityEnabled = true;
            else
                securityEnabled = false;
        }
        return securityEnabled;
    }

    @SuppressLint("SimpleDateFormat")
    private Date getDateFromString(String dateString) {
        Date result;
        // A new formatter is built on each call and set to UTC, so the parsed time does not depend
        // on the device's time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            result = formatter.parse(dateString);
        } catch (ParseException e) {
            // A parse failure becomes null, and the service-date setters check for that to try the
            // second pattern.
            result = null;
        }
        return result;
    }

    private Date getDateFromString2(String dateString) {
        Date result;

        // This pattern is the same as the first one without the seconds, for timestamps that stop
        // at minutes.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            result = formatter.parse(dateString);
        } catch (ParseException e) {
            result = null;
        }

        return result;
    }

    public String getAddressString() {
        return addressString;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }
}
