/*
 * Builds a Date from year, month and day, and normalizes a zero-based month that may fall outside
 * 0 to 11 into a year-month string.
 */
package ru.priridex.cesar.home.util;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    public static Date createFromInt(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        return calendar.getTime();
    }

    /**
     * Month 14 in 2020 gives "2021-3"; month -1 gives year 2020 + 0 - 1 and month 11, so
     * "2019-12".
     */
    public static String formatMonth(int year, int month) {
        if (month > 11) {
            year = year + (int)(month / 12);
            month = month % 12;
        }
        if (month < 0) {
            year = year + (int)((month + 1) / 12) - 1;
            month = (month % 12 + 12) % 12;
        }
        return String.valueOf(year) + "-" + String.valueOf(month + 1);
    }
}
