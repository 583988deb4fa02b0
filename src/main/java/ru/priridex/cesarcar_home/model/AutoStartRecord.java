package ru.priridex.cesarcar_home.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One engine autostart schedule entry of a trinket, stored in the "AutoStartRecord" table and
 * passed as a Parcelable under "OLD_RECORD" / "NEW_RECORD".
 * The time is kept as "HH:mm" in UTC, the form the server takes. The days are kept as a
 * comma-separated list with one entry per day of the week: the day number (1 for the first day of
 * the days array) when selected, "0" when not. They belong to the stored UTC time.
 */
@DatabaseTable(tableName = "AutoStartRecord")
@SuppressLint("SimpleDateFormat")
public class AutoStartRecord implements Identifiable, Parcelable {

    /**
     * Kind of change sent with TRINKET_CMD_DATA_AUTOSTART_UPDATE under "ACTION".
     */
    public enum EDIT_ACTION {
        AutoStartRecordAdd,
        AutoStartRecordEdit,
        AutoStartRecordDelete,
        AutoStartRecordActiveState
    }

    private static final int MINUTES_PER_DAY = 24 * 60;

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long trinketId;

    @DatabaseField
    private String time;

    @DatabaseField
    private String daysOfWeek;

    @DatabaseField
    private boolean enabled;

    public AutoStartRecord() { } //без конструктора не работает ORMLite

    /**
     * Copies every field, the id included, so the copy stands for the same stored record.
     */
    public AutoStartRecord(AutoStartRecord other) {
        this.id = other.id;
        this.trinketId = other.trinketId;
        this.time = other.time;
        this.daysOfWeek = other.daysOfWeek;
        this.enabled = other.enabled;
    }

    /**
     * Today's date as "yyyy/MM/dd" in the device time zone; a prefix for parsing "HH:mm" times.
     */
    public static String getDayStr() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTrinketId() {
        return trinketId;
    }

    public void setTrinketId(long trinketId) {
        this.trinketId = trinketId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The stored time, "HH:mm" in UTC.
     */
    public String getTime() {
        return time;
    }

    /**
     * The stored time shown in timeZone, e.g. "04:30" UTC is "07:30" in UTC+3. Null when no time
     * is set.
     */
    public String getTime(TimeZone timeZone) {
        Date date = parseTime(time, TimeZone.getTimeZone("UTC"));
        if (date == null) {
            return time;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Takes "HH:mm" in timeZone and stores it in UTC, e.g. "07:30" in UTC+3 is stored as "04:30".
     */
    public void setTime(String hoursMinutes, TimeZone timeZone) {
        Date date = parseTime(hoursMinutes, timeZone);
        if (date == null) {
            this.time = hoursMinutes;
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.time = format.format(date);
    }

    /**
     * One entry per day of the week: its number when selected, "0" when not.
     */
    public List<String> getNumberOfDays() {
        List<String> days = new ArrayList<>();
        if (daysOfWeek != null && daysOfWeek.length() > 0) {
            days.addAll(Arrays.asList(daysOfWeek.split(",")));
        }
        return days;
    }

    /**
     * allDays lists every day name in order; a day is selected when its name is in selectedDays.
     */
    public void setDatyOfWeek(String[] allDays, String[] selectedDays) {
        List<String> selected = Arrays.asList(selectedDays);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < allDays.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(selected.contains(allDays[i]) ? String.valueOf(i + 1) : "0");
        }
        this.daysOfWeek = builder.toString();
    }

    /**
     * Names of the selected days, joined by ", ". When the time in timeZone falls on another day
     * than in UTC, every day moves with it, e.g. Monday 22:00 UTC is Tuesday 01:00 in UTC+3.
     */
    public String getStringOfSelectedDaysOfWeek(String[] dayNames, TimeZone timeZone) {
        int shift = 0;
        Date date = parseTime(time, TimeZone.getTimeZone("UTC"));
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String[] parts = format.format(date).split(":");
            int utcMinutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            int offsetMinutes = timeZone.getOffset(date.getTime()) / 60000;
            shift = Math.floorDiv(utcMinutes + offsetMinutes, MINUTES_PER_DAY);
        }

        StringBuilder builder = new StringBuilder();
        for (String day : getNumberOfDays()) {
            int number;
            try {
                number = Integer.parseInt(day.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (number <= 0 || dayNames.length == 0) {
                continue;
            }
            int index = Math.floorMod(number - 1 + shift, dayNames.length);
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(dayNames[index]);
        }
        return builder.toString();
    }

    /**
     * Reads "HH:mm" on today's date in timeZone; null when the text is missing or malformed.
     */
    private static Date parseTime(String hoursMinutes, TimeZone timeZone) {
        if (hoursMinutes == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        format.setTimeZone(timeZone);
        try {
            return format.parse(getDayStr() + " " + hoursMinutes);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The Parcel constructor reads in this order.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.trinketId);
        dest.writeString(this.time);
        dest.writeString(this.daysOfWeek);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public AutoStartRecord(Parcel in) {
        this.id = in.readLong();
        this.trinketId = in.readLong();
        this.time = in.readString();
        this.daysOfWeek = in.readString();
        this.enabled = in.readByte() != 0;
    }

    public static final Creator<AutoStartRecord> CREATOR = new Creator<AutoStartRecord>() {
        @Override
        public AutoStartRecord createFromParcel(Parcel source) {
            return new AutoStartRecord(source);
        }

        @Override
        public AutoStartRecord[] newArray(int size) {
            return new AutoStartRecord[size];
        }
    };
}
