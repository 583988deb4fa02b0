/*
 * Holds one command or event record for the history list. ORMLite persists it in the History
 * table, Android passes it between components through Parcel, and the methods that take a Context
 * turn its raw fields into localized text. getFields(Context) branches on commandCode and then on
 * status, building DetailedHistoryItem rows through addItem. Status 2 produces a single error row
 * from getServerErrorDescription, which in turn asks getAction(context, false) for the command
 * title. writeToParcel and the Parcel constructor share one fixed field order, and any field added
 * here must be written and read at the same position in both.
 */
package ru.priridex.cesarcar_home.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.utils.Utils;

/**
 * Maps each instance to one row of the History table, with every DatabaseField member as a column.
 * The foreign collection below is kept as child DetailedHistoryItem rows that point back to this
 * one, not as a column here.
 */
@DatabaseTable(tableName = "History")
public class HistoryItem implements Identifiable, Parcelable{

    /**
     * Intent action and extra keys used to send and look up history data through an Intent;
     * senders and receivers must use these same constants for a lookup to succeed.
     */
    public static final String GET_HISTORY_INTENT = "com.cesar.home.subaruconnect.dataprovider.getallhistory";
    public static final String HISTORY_ITEM_EXTRA = "HISTORY_ITEM_EXTRA";
    public static final String HISTORY_ID_EXTRA = "HISTORY_ID_EXTRA";
    public static final String ALL_HISTORY_EXTRA = "ALL_HISTORY_EXTRA";


    /**
     * ORMLite lets the database assign this id when the row is created, so a freshly constructed
     * item keeps 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private long id; //Уникальное поле идентификации

    @DatabaseField
    private boolean updated = false;

    @DatabaseField
    private long trinketID;

    @DatabaseField
    private long cmdId;

    @DatabaseField
    private String action;

    /**
     * Event time in epoch milliseconds, as shown by its use with new Date(long); getFields passes
     * it to Utils.formatDate with the pattern HH:mm, newline, dd.MM.yyyy.
     */
    @DatabaseField
    private long date;

    @DatabaseField
    private long lastUpdate;

    /**
     * Result code read by getFields: 0 and 1 both render the normal rows, and 2 renders one
     * server-error row. Any other value leaves the list empty for every command except Alert,
     * which ignores status.
     */
    @DatabaseField
    private int status;


    @DatabaseField
    private double speed = 0.0;

    @DatabaseField
    private boolean ignitionEnabled = false;

    @DatabaseField
    private boolean doorsOpened = false;

    @DatabaseField
    private boolean securityEnabled = false;

    @DatabaseField
    private boolean serviceStateEnabled = false;

    /**
     * Start and end of the service state. Both may be null; the Parcel code writes a null as -1
     * and restores -1 as null.
     */
    @DatabaseField
    private Date serviceStateFrom = null;

    @DatabaseField
    private Date serviceStateUntil = null;

    /**
     * Selects the branch taken by getFields and getAction. Most tests use equals, but "Doors" and,
     * in getAction, "HornLights" are matched with contains. A null code yields an empty detail
     * list and a null action.
     */
    @DatabaseField
    private String commandCode;

    /**
     * Coordinates are stored as floats and are shown as latitude, newline, longitude only when no
     * geocoded address is present.
     */
    @DatabaseField
    private float latitude;

    @DatabaseField
    private float longitude;

    /**
     * Shown as the position row whenever it is non-null and non-empty, in preference to the raw
     * coordinates.
     */
    @DatabaseField
    private String addressFromGeocoding;

    @DatabaseField
    private boolean initialState;

    /**
     * Drives the action title in getAction: open or close doors, service on or off, engine start
     * or stop. For ServiceState it also decides whether getFields shows the until date or an
     * elapsed-time text.
     */
    @DatabaseField
    private boolean finalState;

    /**
     * Server-side text, shown as is for Alert and passed through getServerErrorDescription when
     * status is 2.
     */
    @DatabaseField
    private String operationDescription;

    @DatabaseField
    private boolean pushRecieved = false;

    /**
     * Read only by getAction for HornLights codes, where it chooses between the two find-me
     * titles.
     */
    @DatabaseField
    private boolean findMeOn = false;

    /**
     * ORMLite child collection of DetailedHistoryItem rows. With eager false it is loaded lazily
     * instead of together with this row. It is null on an item built with the no-arg constructor
     * until setFields or ORMLite assigns it.
     */
    @ForeignCollectionField(eager = false)
    private Collection<DetailedHistoryItem> fields = null;

    /**
     * No-argument constructor that ORMLite needs to instantiate rows before filling each column
     * field.
     */
    public HistoryItem() {
    }

    /**
     * Builds one detail row from name and status, points it back to item and appends it to list.
     * getFields always passes this, and uses an empty name for single-line messages.
     */
    public void addItem(HistoryItem item, List<DetailedHistoryItem> list, String name, String status) {
        DetailedHistoryItem detailedItem = new DetailedHistoryItem();
        detailedItem.setName(name);
        detailedItem.setStatus(status);
        detailedItem.setHistoryItem(item);
        list.add(detailedItem);
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public long getTrinketID() {
        return trinketID;
    }

    public void setTrinketID(long trinketID) {
        this.trinketID = trinketID;
    }

    public long getCmdId() {
        return cmdId;
    }

    public void setCmdId(long cmdId) {
        this.cmdId = cmdId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public boolean isIgnitionEnabled() {
        return ignitionEnabled;
    }

    public void setIgnitionEnabled(boolean ignitionEnabled) {
        this.ignitionEnabled = ignitionEnabled;
    }

    public boolean isDoorsOpened() {
        return doorsOpened;
    }

    public void setDoorsOpened(boolean doorsOpened) {
        this.doorsOpened = doorsOpened;
    }

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public void setSecurityEnabled(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public boolean isServiceStateEnabled() {
        return serviceStateEnabled;
    }

    public void setServiceStateEnabled(boolean serviceStateEnabled) {
        this.serviceStateEnabled = serviceStateEnabled;
    }

    public Date getServiceStateFrom() {
        return serviceStateFrom;
    }

    public void setServiceStateFrom(Date serviceStateFrom) {
        this.serviceStateFrom = serviceStateFrom;
    }

    public Date getServiceStateUntil() {
        return serviceStateUntil;
    }

    public void setServiceStateUntil(Date serviceStateUntil) {
        this.serviceStateUntil = serviceStateUntil;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getAddressFromGeocoding() {
        return addressFromGeocoding;
    }

    public void setAddressFromGeocoding(String addressFromGeocoding) {
        this.addressFromGeocoding = addressFromGeocoding;
    }

    public boolean isInitialState() {
        return initialState;
    }

    public void setInitialState(boolean initialState) {
        this.initialState = initialState;
    }

    public boolean isFinalState() {
        return finalState;
    }

    public void setFinalState(boolean finalState) {
        this.finalState = finalState;
    }

    public boolean isFindMeOn() {
        return findMeOn;
    }

    public void setFindMeOn(boolean findMeOn) {
        this.findMeOn = findMeOn;
    }

    public String getOperationDescription() {
        return operationDescription;
    }

    public void setOperationDescription(String operationDescription) {
        this.operationDescription = operationDescription;
    }

    public boolean isPushRecieved() {
        return pushRecieved;
    }

    public void setPushRecieved(boolean pushRecieved) {
        this.pushRecieved = pushRecieved;
    }

    /**
     * Returns the stored collection itself, which may be null or an ORMLite lazy collection.
     * getFields(Context) builds a separate local list and never reads it.
     */
    public Collection<DetailedHistoryItem> getFields() {
        return fields;
    }

    /**
     * Copies the argument into a new ArrayList, so later changes to the caller's collection are
     * not seen here; passing null throws NullPointerException from the ArrayList constructor.
     */
    public void setFields(Collection<DetailedHistoryItem> fields) {
        this.fields = new ArrayList<>(fields);
    }

    /**
     * Builds a new list of display rows on each call from commandCode, status and the state
     * fields. It returns an empty list when commandCode or context is null, or when no branch
     * matches. For example, Position with status 1, an empty address, latitude 55.5 and longitude
     * 37.25 yields seven rows, the last being the position row "55.5" newline "37.25".
     * SuppressLint hides the lint warning about SimpleDateFormat using the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    public List<DetailedHistoryItem> getFields(Context context) {
        final List<DetailedHistoryItem> fields = new ArrayList<>();

        if (commandCode != null && context != null) {

            // Alert ignores status and adds one unnamed row carrying operationDescription
            // unchanged.
            if (commandCode.equals("Alert")) {
                addItem(this, fields, "", operationDescription);
            }

            if (commandCode.equals("Position")) {
                // Status 0 and 1 share the full state snapshot, status 2 reduces it to one error
                // row, and any other status adds nothing.
                switch (status) {
                    case 0:
                    case 1:
                        addItem(this, fields,
                                context.getString(R.string.time_updates),
                                Utils.formatDate("HH:mm\ndd.MM.yyyy", new Date(getDate()).getTime()));
                        // Each state row picks one of two string resources from its boolean; for
                        // instance securityEnabled true gives security_on_status and false gives
                        // security_off_status.
                        addItem(this, fields,
                                context.getString(R.string.security),
                                context.getString(isSecurityEnabled() ? R.string.security_on_status : R.string.security_off_status));
                        addItem(this, fields,
                                context.getString(R.string.service),
                                context.getString(isServiceStateEnabled() ? R.string.service_on_status : R.string.service_off_status));
                        addItem(this, fields,
                                context.getString(R.string.ignition),
                                context.getString(isIgnitionEnabled() ? R.string.ignition_on_status : R.string.ignition_off_status));
                        addItem(this, fields,
                                context.getString(R.string.doors),
                                context.getString(isDoorsOpened() ? R.string.doors_opened_status : R.string.doors_closed_status));
                        // The double is concatenated with its default text, so a speed of 42
                        // appears as "42.0" followed by a space and the unit string.
                        addItem(this, fields,
                                context.getString(R.string.speed),
                                getSpeed() + " " + context.getString(R.string.speed_measurement));
                        // A non-empty geocoded address wins; otherwise the raw coordinates are
                        // joined by a newline. Every branch below uses the same fallback.
                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, fields,
                                    context.getString(R.string.position),
                                    addressFromGeocoding);
                        } else {
                            addItem(this, fields,
                                    context.getString(R.string.position),
                                    getLatitude() + "\n" + getLongitude());
                        }
                        break;
                    case 2:
                        addItem(this, fields, "", getServerErrorDescription(context, operationDescription));
                        break;
                }
            }

            // This uses contains, not equals, so any code containing "Doors" matches here,
            // including "DoorsOpenClose"; the next block is its else, so the rows are added once.
            if (commandCode.contains("Doors")) {
                switch (status) {
                    case 0:
                    case 1:
                        // Door commands show only when it happened and where; the separate
                        // security, service, ignition, doors and speed rows appear only for
                        // Position.
                        addItem(this, fields,
                                context.getString(R.string.date),
                                Utils.formatDate("HH:mm\ndd.MM.yyyy", date));

                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, fields,
                                    context.getString(R.string.position),
                                    addressFromGeocoding);
                        } else {
                            addItem(this, fields,
                                    context.getString(R.string.position),
                                    getLatitude() + "\n" + getLongitude());
                        }

                        break;
                    case 2:
                        addItem(this, fields, "", getServerErrorDescription(context, operationDescription));
                        break;
                }
            } else if (commandCode.equals("DoorsOpenClose")) {
                switch (status) {
                    case 0:
                    case 1:
                        addItem(this, fields,
                                context.getString(R.string.date),
                                Utils.formatDate("HH:mm\ndd.MM.yyyy", date));

                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, fields,
                                    context.getString(R.string.position),
                                    addressFromGeocoding);
                        } else {
                            addItem(this, fields,
                                    context.getString(R.string.position),
                                    getLatitude() + "\n" + getLongitude());
                        }

                        break;
                    case 2:
                        addItem(this, fields, "", getServerErrorDescription(context, operationDescription));
                        break;
                }
            }

            // ServiceState uses finalState to choose the text. When it is false, status 1
            // describes the span from serviceStateFrom to serviceStateUntil and status 0 the span
            // starting at serviceStateFrom; when it is true, both print serviceStateUntil. The
            // first case needs serviceStateFrom non-null and the second needs serviceStateUntil
            // non-null, since those paths call getTime or format on them.
            if (commandCode.equals("ServiceState")) {
                switch (status) {
                    case 1:
                        if (!finalState) {
                            String serviceStateDateEnabled = context.getString(R.string.was_in_service) + " " + getServiceFromDateString(context);
                            addItem(this, fields, "", serviceStateDateEnabled);
                        } else {

                            // A new formatter per call, using month/day/year order with the
                            // default locale and time zone, unlike the day-first pattern of the
                            // other date rows.
                            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                            String dateString = formatter.format(getServiceStateUntil());
                            String serviceStateDateDisabled = context.getString(R.string.set_service_until) + " " + dateString;

                            addItem(this, fields, "", serviceStateDateDisabled);
                        }
                        break;
                    case 0:
                        if (!finalState) {
                            String serviceStateDateEnabled =
                                    context.getString(R.string.was_in_service) + " " + getServiceFromDateStringUntillNow(context);
                            addItem(this, fields, "", serviceStateDateEnabled);
                        } else {

                            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                            String dateString = formatter.format(getServiceStateUntil());
                            String serviceStateDateDisabled = context.getString(R.string.set_service_until) + " " + dateString;

                            addItem(this, fields, "", serviceStateDateDisabled);
                        }
                        break;
                    case 2:
                        addItem(this, fields, "", getServerErrorDescription(context, operationDescription));
                        break;
                }
            }

            // HornLights and HornLightsOff render the same date and position rows. The title that
            // tells them apart comes from getAction, which looks at findMeOn rather than at the
            // code.
            if (commandCode.equals("HornLights") || commandCode.equals("HornLightsOff")) {
                switch (status) {
                    case 0:
                    case 1:
                        addItem(this, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", date));

                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, fields, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, fields, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }

                        break;
                    case 2:
                        addItem(this, fields, "", getServerErrorDescription(context, operationDescription));
                        break;
                }
            }

            // Parking and the two engine blocks below repeat the same date-plus-position layout as
            // the door branch.
            if (commandCode.equals("Parking")) {
                switch (status) {
                    case 0:
                    case 1:
                        addItem(this, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", date));

                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, fields, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, fields, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }

                        break;
                    case 2:
                        addItem(this, fields, "", getServerErrorDescription(context, operationDescription));
                        break;
                }
            }

            if (commandCode.equals("EngineStop")) {
                switch (status) {
                    case 0:
                    case 1:
                        addItem(this, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", date));

                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, fields, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, fields, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }

                        break;
                    case 2:
                        addItem(this, fields, "", getServerErrorDescription(context, operationDescription));
                        break;
                }
            }


            if (commandCode.equals("EngineStart")) {
                switch (status) {
                    case 0:
                    case 1:
                        addItem(this, fields, context.getString(R.string.date), Utils.formatDate("HH:mm\ndd.MM.yyyy", date));

                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, fields, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, fields, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }

                        break;
                    case 2:
                        addItem(this, fields, "", getServerErrorDescription(context, operationDescription));
                        break;
                }
            }

        }

        // Each matching block appends to the same list. With the current tests every code reaches
        // at most one block, because none of the codes compared by equals contains "Doors".
        return fields;
    }

    /**
     * Title for the history list; passing loadHistory true makes Position use the
     * position_cmd_history string.
     */
    public String getAction(Context context) {
        return getAction(context, true);
    }

    /**
     * Returns the first matching title, or null when commandCode or context is null or no test
     * matches. Door codes are matched by contains and titled by finalState, with true giving
     * open_doors. HornLights codes are matched by contains and titled by findMeOn. Both engine
     * codes pick start_engine or stop_engine from finalState rather than from the code itself, and
     * Parking always gives parked.
     */
    public String getAction(Context context, boolean loadHistory) {
        if (commandCode != null && context != null) {
            if (commandCode.equals("Alert")) {
                return context.getString(R.string.alert);
            }

            if (commandCode.equals("Position")) {
                // loadHistory matters only here; getServerErrorDescription passes false to get
                // position_cmd.
                return context.getString(loadHistory ? R.string.position_cmd_history : R.string.position_cmd);
            }

            if (commandCode.contains("Doors")) {
                if (isFinalState()) {
                    return context.getString(R.string.open_doors);
                } else {
                    return context.getString(R.string.close_doors);
                }
            }

            if (commandCode.equals("DoorsOpenClose")) {
                if (isFinalState()) {
                    return context.getString(R.string.open_doors);
                } else {
                    return context.getString(R.string.close_doors);
                }
            }

            if (commandCode.equals("ServiceState")) {
                if (isFinalState()) {
                    return context.getString(R.string.service_on);
                } else {
                    return context.getString(R.string.service_off);
                }
            }

            if (commandCode.contains("HornLights")) {
                if (isFindMeOn()) {
                    return context.getString(R.string.find_me_history);
                } else {
                    return context.getString(R.string.find_me_off_history);
                }
            }

            if (commandCode.equals("EngineStart")) {
                if (isFinalState()) {
                    return context.getString(R.string.start_engine);
                } else {
                    return context.getString(R.string.stop_engine);
                }
            }

            if (commandCode.equals("EngineStop")) {
                if (isFinalState()) {
                    return context.getString(R.string.start_engine);
                } else {
                    return context.getString(R.string.stop_engine);
                }
            }

            if (commandCode.equals("Parking")) {
                return context.getString(R.string.parked);
            }

        }


        return null;
    }

    /**
     * Fills the cmd_error template: every "*c" becomes the getAction(context, false) title, and
     * every "*e" becomes the lowercased text from OperationResult.getDescription. String.replace
     * needs a non-null title, which holds for each call in getFields because every calling
     * branch's code is also recognised by getAction. For example, EngineStop with finalState false
     * puts the stop_engine string in place of *c. With a null commandCode the description is
     * returned unchanged.
     */
    public String getServerErrorDescription(Context context, String description) {
        String serverError;
        if (getCommandCode() != null) {
            String action = getAction(context, false);
            final String cmdError = context.getString(R.string.cmd_error);
            final String errorDescription = OperationResult.getDescription(context, description, true);
            serverError = cmdError.replace("*c", action).replace("*e", errorDescription.toLowerCase());
        } else {
            serverError = description;
        }
        return serverError;
    }


    /**
     * Joins three parts with single spaces: the Utils.formatTimeDifference result from
     * serviceStateFrom to serviceStateUntil, the from string, and serviceStateFrom formatted as
     * HH:mm dd.MM.yyyy. serviceStateFrom must be non-null.
     */
    public String getServiceFromDateString(Context context) {
        String date1 = Utils.formatTimeDifference(serviceStateFrom, serviceStateUntil, true, context) + " " + context.getString(R.string.from);

        String date2 = Utils.formatDate("HH:mm dd.MM.yyyy", serviceStateFrom.getTime());

        return date1 + " " + date2;
    }

    /**
     * Same layout as getServiceFromDateString, but the first part comes from Utils.formatTimeUntil
     * given only the start date.
     */
    public String getServiceFromDateStringUntillNow(Context context) {

        String date1 = Utils.formatTimeUntil(getServiceStateFrom(), true, context) + " " + context.getString(R.string.from);

        String date2 = Utils.formatDate("HH:mm dd.MM.yyyy", getServiceStateFrom().getTime());

        return date1 + " " + date2;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Booleans
     * go as single bytes 1 or 0, and each Date goes as its millisecond value, or -1 when null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeByte(this.updated ? (byte) 1 : (byte) 0);
        dest.writeLong(this.trinketID);
        dest.writeLong(this.cmdId);
        dest.writeString(this.action);
        dest.writeLong(this.date);
        dest.writeLong(this.lastUpdate);
        dest.writeInt(this.status);
        dest.writeDouble(this.speed);
        dest.writeByte(this.ignitionEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.doorsOpened ? (byte) 1 : (byte) 0);
        dest.writeByte(this.securityEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.serviceStateEnabled ? (byte) 1 : (byte) 0);
        dest.writeLong(this.serviceStateFrom != null ? this.serviceStateFrom.getTime() : -1);
        dest.writeLong(this.serviceStateUntil != null ? this.serviceStateUntil.getTime() : -1);
        dest.writeString(this.commandCode);
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        dest.writeString(this.addressFromGeocoding);
        dest.writeByte(this.initialState ? (byte) 1 : (byte) 0);
        dest.writeByte(this.finalState ? (byte) 1 : (byte) 0);
        dest.writeString(this.operationDescription);
        dest.writeByte(this.pushRecieved ? (byte) 1 : (byte) 0);
        dest.writeByte(this.findMeOn ? (byte) 1 : (byte) 0);

        // Copies the child collection into a plain list for writeTypedList. A null collection is
        // written as an empty list, so after a round trip fields is an empty list rather than
        // null.
        List<DetailedHistoryItem> list = new ArrayList<>();
        if (this.fields != null) {
            list.addAll(this.fields);
        }

        dest.writeTypedList(list);
    }

    /**
     * Rebuilds an item by reading in exactly the order writeToParcel wrote; a -1 read for either
     * service date becomes null.
     */
    public HistoryItem(Parcel in) {
        this.id = in.readLong();
        this.updated = in.readByte() != 0;
        this.trinketID = in.readLong();
        this.cmdId = in.readLong();
        this.action = in.readString();
        this.date = in.readLong();
        this.lastUpdate = in.readLong();
        this.status = in.readInt();
        this.speed = in.readDouble();
        this.ignitionEnabled = in.readByte() != 0;
        this.doorsOpened = in.readByte() != 0;
        this.securityEnabled = in.readByte() != 0;
        this.serviceStateEnabled = in.readByte() != 0;
        long tmpServiceStateFrom = in.readLong();
        this.serviceStateFrom = tmpServiceStateFrom == -1 ? null : new Date(tmpServiceStateFrom);
        long tmpServiceStateUntil = in.readLong();
        this.serviceStateUntil = tmpServiceStateUntil == -1 ? null : new Date(tmpServiceStateUntil);
        this.commandCode = in.readString();
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        this.addressFromGeocoding = in.readString();
        this.initialState = in.readByte() != 0;
        this.finalState = in.readByte() != 0;
        this.operationDescription = in.readString();
        this.pushRecieved = in.readByte() != 0;
        this.findMeOn = in.readByte() != 0;
        // Each child is rebuilt through DetailedHistoryItem.CREATOR into a new ArrayList.
        this.fields = in.createTypedArrayList(DetailedHistoryItem.CREATOR);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild items, and arrays of items, from a Parcel, for example when
     * a HistoryItem extra is read from an Intent.
     */
    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel source) {
            return new HistoryItem(source);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
