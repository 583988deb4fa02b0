/*
 * Screen width from TimelinePattern.getScreenWidth above 1000 yields HD (2); a width of exactly
 * 1000 or less yields SD (1).
 */
package ru.priridex.cesar.home.util;

import android.content.Context;

import ru.priridex.cesar.home.ui.camera.timeline_patterns.TimelinePattern;

public class QualityUtil {

    private static final int HD_MIN_WIDTH = 1000;

    public static final int SD = 1;
    public static final int HD = 2;

    public static int getQuality(Context context) {
        return TimelinePattern.getScreenWidth(context) > HD_MIN_WIDTH ? HD : SD;
    }
}
