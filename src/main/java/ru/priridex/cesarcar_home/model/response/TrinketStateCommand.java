/*
 * Stores a command tied to a trinket state in the ORMLite table TrinketStateCommands and carries
 * it between Android components as a Parcelable. The database fields hold a generated id, the
 * command code, the button number, activation values, the last update time and a foreign link to
 * its TrinketState, which ORMLite refreshes on load. lastHistoryItem is not a database column, so
 * it exists only in memory and in parcels. writeToParcel and the Parcel constructor must write and
 * read the fields in the same order.
 */
package ru.priridex.cesarcar_home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.Identifiable;

@DatabaseTable(tableName = "TrinketStateCommands")
public class TrinketStateCommand implements Parcelable, Identifiable {

    /**
     * With generatedId, ORMLite replaces the 0 default with the id it assigns on insert.
     */
    @DatabaseField(generatedId = true)
    private long id = 0;

    @DatabaseField
    private String cmdCode = "";

    @DatabaseField
    private long lastHistoryID = -1;

    @DatabaseField
    private int activeState = 0;

    @DatabaseField
    private boolean isActivated = true;

    @DatabaseField
    private Date updated = null;

    /**
     * Stored as the TrinketState's id column. foreignAutoRefresh makes ORMLite load the full
     * TrinketState whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private TrinketState state;

    @DatabaseField
    private int buttonNumber;

    /**
     * Has no annotation, so ORMLite neither stores nor loads it. It is set only through
     * setLastHistoryItem or from a parcel.
     */
    private HistoryItem lastHistoryItem;

    public TrinketStateCommand() { } //без конструктора не работает ORMLite

    public int getActiveState() {
        return activeState;
    }

    public int getButtonNumber() {
        return buttonNumber;
    }

    public String getCmdCode() {
        return cmdCode;
    }

    @Override
    public long getId() {
        return id;
    }

    public long getLastHistoryID() {
        return lastHistoryID;
    }

    public HistoryItem getLastHistoryItem() {
        return lastHistoryItem;
    }

    public TrinketState getState() {
        return state;
    }

    public Date getUpdated() {
        return updated;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    public void setButtonNumber(int buttonNumber) {
        this.buttonNumber = buttonNumber;
    }

    public void setCmdCode(String cmdCode) {
        this.cmdCode = cmdCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Writes the same field as setActivated.
     */
    public void setIsActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public void setLastHistoryID(long lastHistoryID) {
        this.lastHistoryID = lastHistoryID;
    }

    public void setLastHistoryItem(HistoryItem lastHistoryItem) {
        this.lastHistoryItem = lastHistoryItem;
    }

    public void setState(TrinketState state) {
        this.state = state;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(cmdCode);
        dest.writeLong(lastHistoryID);
        dest.writeInt(activeState);
        dest.writeByte(isActivated ? (byte) 1 : (byte) 0);
        // A null date is written as -1 so the reader can restore null; otherwise the epoch
        // milliseconds are written.
        dest.writeLong(updated != null ? updated.getTime() : -1);
        dest.writeParcelable(state, flags);
        dest.writeInt(buttonNumber);
        dest.writeParcelable(lastHistoryItem, flags);
    }

    public TrinketStateCommand(Parcel in) {
        id = in.readLong();
        cmdCode = in.readString();
        lastHistoryID = in.readLong();
        activeState = in.readInt();
        isActivated = in.readByte() != 0;

        long timestampParcel = in.readLong();
        updated = timestampParcel != -1 ? new Date(timestampParcel) : null;
        // Class loaders are passed so the nested Parcelables can be rebuilt. state and
        // lastHistoryItem come back null if they were written as null.
        state = in.readParcelable(TrinketState.class.getClassLoader());
        buttonNumber = in.readInt();
        lastHistoryItem = in.readParcelable(HistoryItem.class.getClassLoader());
    }

    public static final Creator<TrinketStateCommand> CREATOR = new Creator<TrinketStateCommand>() {
        @Override
        public TrinketStateCommand createFromParcel(Parcel in) {
            return new TrinketStateCommand(in);
        }

        @Override
        public TrinketStateCommand[] newArray(int size) {
            return new TrinketStateCommand[size];
        }
    };
}
