/*
 * Pairs a unit id and day numbers with two times of day: the one being replaced and its new value.
 * setOldTime and setTime each parse "HH:mm" text with the same UTC steps, and only the new time
 * has a getter.
 */
package ru.priridex.cesarcar_home.model.request;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

@SuppressWarnings({"unused"})
public class EditAutoStartScheduleInfo {
    private String unitId;
    private Time oldTime;
    private Time time;

    private ArrayList<Integer> days;

    public Time getTime() {
        return time;
    }

    public void setDays(ArrayList<Integer> days) {
        this.days = days;
    }

    // A fresh SimpleDateFormat per call avoids sharing a class that is not thread-safe. In UTC,
    // "18:05" yields 65100000 ms, and unparsable text prints a stack trace and leaves oldTime
    // null.
    public void setOldTime(String hoursMinutesTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Time receivedTime = null;
        try {
            receivedTime = new Time(sdf.parse(hoursMinutesTime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.oldTime = receivedTime;
    }

    // Same parse as setOldTime, but the result goes to time, the value getTime returns.
    public void setTime(String hoursMinutesTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Time receivedTime = null;
        try {
            receivedTime = new Time(sdf.parse(hoursMinutesTime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.time = receivedTime;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
