/*
 * Carries a unit id, an active state kept as a String rather than a boolean, and a time of day
 * parsed from "HH:mm" text. Only the time can be read back.
 */
package ru.priridex.cesarcar_home.model.request;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class UpdateAutoStartActiveStateInfo {

    private String unitId;
    private String active;
    private Time time;

    public Time getTime() {
        return time;
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Uses the same UTC parse as the other schedule requests: "12:00" gives 43200000 ms, and a
     * ParseException is printed and leaves time null.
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
