package ru.priridex.cesar.home.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private DateUtil() { }

    /**
     * The day of the given date at 00:00:00.000, in the device time zone.
     */
    public static Calendar getStartDayCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The day of the given date at 23:59:59.999, in the device time zone.
     */
    public static Calendar getEndDayCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }
}
