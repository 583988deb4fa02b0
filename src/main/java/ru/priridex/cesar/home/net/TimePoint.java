/*
 * Time interval holding a raw start and duration, both exposed in seconds after dividing by 1000.
 * It can be shifted relative to a CalendarDay and can test whether a point falls inside it. It
 * travels through Gson under start_time, through Parcel and through Java serialization.
 */
package ru.priridex.cesar.home.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;
import java.util.Objects;

public class TimePoint implements Parcelable, Serializable {
    public int duration;
    @SerializedName("start_time")
    public long startTime;

    public TimePoint() {
    }

    public int getDuration() {
        return duration / 1000;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return getStartTime() + getDuration();
    }

    public long getEndTimeRelative(CalendarDay today) {
        return getStartTimeRelative(today) + getDuration();
    }

    public long getRawStartTime() {
        return startTime;
    }

    public long getStartTime() {
        return startTime / 1000;
    }

    /**
     * Gives the seconds counted from one day before today's calendar time, since 86400 - (S -
     * start) equals start - (S - 86400). A start one hour before S gives 82800.
     */
    public long getStartTimeRelative(CalendarDay today) {
        long startOfDay = today.getCalendar().getTimeInMillis() / 1000;
        int daySeconds = 86400;
        return daySeconds - (startOfDay - getStartTime());
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Both ends are inclusive, and timePoint must be on the same relative scale, in seconds.
     */
    public boolean isInterval(long timePoint, CalendarDay today) {
        return timePoint >= getStartTimeRelative(today)
                && timePoint <= getStartTimeRelative(today) + getDuration();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.duration);
        parcel.writeLong(startTime);
    }

    public static final Parcelable.Creator<TimePoint> CREATOR =
            new Parcelable.Creator<TimePoint>() {
                public TimePoint createFromParcel(Parcel parcel) {
                    return new TimePoint(parcel);
                }

                public TimePoint[] newArray(int size) {
                    return new TimePoint[size];
                }
            };

    public TimePoint(Parcel parcel) {
        duration = parcel.readInt();
        startTime = parcel.readLong();
    }

    /**
     * Compares the divided values, so raw durations 1500 and 1999 both count as 1 and are equal.
     * hashCode uses the same values to stay consistent with this.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof TimePoint)) return false;
        TimePoint timePoint = (TimePoint) object;
        return (this.getDuration() == timePoint.getDuration())
                && (this.getStartTime() == timePoint.getStartTime());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDuration(), getStartTime());
    }
}
