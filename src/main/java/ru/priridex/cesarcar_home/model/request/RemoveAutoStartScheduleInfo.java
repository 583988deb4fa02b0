/*
 * Carries a unit id and a time of day; both can be set, but neither has a getter.
 */
package ru.priridex.cesarcar_home.model.request;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class RemoveAutoStartScheduleInfo {

    private String unitId;
    private Time time;

    /**
     * Parses "HH:mm" in UTC so the Time holds only the offset from midnight; for example, "00:15"
     * becomes 900000 ms. Unparsable text prints a stack trace and stores null.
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
