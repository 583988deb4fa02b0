/*
 * Holds a history row's title, count and date string, and converts that string from GMT to the
 * device's time zone each time it is read.
 */
package ru.priridex.cesarcar_home.data.adapter.items;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ItemHistory {
    public String title;
    public String date;
    public int count;

    public String getTitle() {
        return title;
    }

    /**
     * Both formatters use the same Russian-locale pattern, so month abbreviations must be Russian;
     * only the zone differs, e.g. a 10:00 GMT entry shows as 13:00 on a device set to UTC+3.
     */
    public String getLocalDate() {
        SimpleDateFormat parser = new SimpleDateFormat("dd MMM yyyy., HH:mm", Locale.forLanguageTag("RU"));
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy., HH:mm", Locale.forLanguageTag("RU"));
        formatter.setTimeZone(TimeZone.getDefault());

        try {
            return formatter.format(parser.parse(date));
        } catch (Exception exception){
            // A date that does not match the pattern surfaces to the caller as an unchecked
            // RuntimeException.
            throw new RuntimeException(exception);
        }
    }

    public int getCount() {
        return count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
