package ru.priridex.cesarcar_home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.priridex.cesarcar_home.data.dataprovider.dao.Node;

/**
 * One detail line (name and value) of a history entry, stored in the "DetailedHistoryItem" table
 * and linked to its HistoryItem, whose fields collection lists it. It is a Node so that BaseDao
 * keeps it when it converts the owner's fields list to a foreign collection.
 */
@DatabaseTable(tableName = "DetailedHistoryItem")
public class DetailedHistoryItem implements Identifiable, Node<HistoryItem>, Parcelable {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String status;

    /**
     * Not written to a Parcel: the owner writes its details itself, so the link would loop.
     */
    @DatabaseField(foreign = true)
    private HistoryItem historyItem;

    public DetailedHistoryItem() { } //без конструктора не работает ORMLite

    @Override
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HistoryItem getHistoryItem() {
        return historyItem;
    }

    public void setHistoryItem(HistoryItem historyItem) {
        this.historyItem = historyItem;
    }

    @Override
    public void setParent(HistoryItem parent) {
        this.historyItem = parent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The Parcel constructor reads in this order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.status);
    }

    public DetailedHistoryItem(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.status = in.readString();
    }

    public static final Creator<DetailedHistoryItem> CREATOR = new Creator<DetailedHistoryItem>() {
        @Override
        public DetailedHistoryItem createFromParcel(Parcel source) {
            return new DetailedHistoryItem(source);
        }

        @Override
        public DetailedHistoryItem[] newArray(int size) {
            return new DetailedHistoryItem[size];
        }
    };
}
