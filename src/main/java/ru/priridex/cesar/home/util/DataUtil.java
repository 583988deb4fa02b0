package ru.priridex.cesar.home.util;

import ru.priridex.cesar.home.ui.camera.CalendarActivity;

public class DataUtil {
    /**
     * Empties the static calendar cache held by CalendarActivity.
     */
    public static void clearCache() {
        CalendarActivity.calendarCache.clear();
    }
}
