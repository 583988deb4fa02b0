/*
 * Holds the title, link and description of one news item as mutable strings, all null until set.
 * It is flattened to a Parcel and rebuilt through CREATOR, which calls the Parcel constructor, so
 * the writer and the reader must handle the same fields in the same order.
 */
package ru.priridex.cesarcar_home.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the news RSS feed. It is Parcelable so the newest item can be sent under
 * "NEWS_EXTRA".
 */
public class RssNewsItem implements Parcelable {

    private String title;
    private String link;
    private String description;

    public RssNewsItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The Parcel constructor reads in this order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
    }

    /**
     * Reads the three strings back in the order writeToParcel wrote them. A null field comes back
     * as null, since Parcel strings carry null.
     */
    public RssNewsItem(Parcel in) {
        this.title = in.readString();
        this.link = in.readString();
        this.description = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<RssNewsItem> CREATOR = new Creator<RssNewsItem>() {
        @Override
        public RssNewsItem createFromParcel(Parcel in) {
            return new RssNewsItem(in);
        }

        @Override
        public RssNewsItem[] newArray(int size) {
            return new RssNewsItem[size];
        }
    };
}
