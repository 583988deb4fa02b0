/*
 * Collects a list of day numbers, an active flag kept as text, a unit id and a time of day. Only
 * the time has a getter, and setTime turns "HH:mm" text into a java.sql.Time counted from midnight
 * UTC.
 */
package ru.priridex.cesarcar_home.model.request;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class AddAutoStartScheduleInfo {

    private ArrayList<Integer> days;
    private String active;
    private String unitId;

    private Time time;

    public Time getTime() {
        return time;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setDays(ArrayList<Integer> days) {
        this.days = days;
    }

    /**
     * Parsing in UTC makes the stored milliseconds equal the clock time itself, so "07:30" becomes
     * 27000000 whatever the device zone. Text that fails to parse prints a stack trace and leaves
     * time null.
     */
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
