/*
 * Holds the list of history events parsed by Gson from "events" and sends it through a Parcel as a
 * typed list of HistoryItemResponceV2. Readers get an empty collection instead of null, and
 * parceling copies the events into a list first because the field is typed as a Collection.
 */
package ru.priridex.cesar.home.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StoryResponse implements Parcelable {

    public static final Creator<StoryResponse> CREATOR = new Creator<StoryResponse>() {

        @Override
        public StoryResponse createFromParcel(Parcel source) {
            return new StoryResponse(source);
        }

        @Override
        public StoryResponse[] newArray(int size) {
            return new StoryResponse[size];
        }
    };

    @SerializedName("events")
    public Collection<HistoryItemResponceV2> events;

    public StoryResponse() {
    }

    public Collection<HistoryItemResponceV2> getEvents() {
        // A missing "events" key leaves the field null; returning an empty list lets callers
        // iterate without a null check.
        return events == null ? Collections.emptyList() : events;
    }

    public void setEvents(List<HistoryItemResponceV2> events) {
        this.events = events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList takes a List, so the collection is copied; a null field is written as an
        // empty list, so after a round trip events is empty, not null.
        final List<HistoryItemResponceV2> events = new ArrayList<>();
        if (this.events != null) {
            events.addAll(this.events);
        }
        dest.writeTypedList(events);
    }

    public StoryResponse(Parcel in) {
        // Rebuilds an ArrayList with the element CREATOR, in the order the events were written.
        this.events = in.createTypedArrayList(HistoryItemResponceV2.CREATOR);
    }

}
