/*
 * Sets up a timeline whose first Configuration value is 5f / 60, about 0.0833 in float arithmetic,
 * with one label for each minute of the day.
 */
package ru.priridex.cesar.home.ui.camera.timeline_patterns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.ui.camera.Configuration;

/**
 * Настройка таймлайн элементов с подписями каждую минуту
 */
public class Timeline5S extends TimelinePattern {

    public Timeline5S(Context context) {
        super(new Configuration(5f / 60,
                getScreenWidth(context),
                12));
        configuration.setLabels(buildMinuteLabels());
    }

    /**
     * Adds a "0" only for values 0–9, so 7 prints as "07" while 42 gets nothing.
     */
    public final void appendZeroPad(int i, StringBuilder sb) {
        if (i / 10 < 1) sb.append("0");
    }

    /**
     * Walks 24 hours by 60 minutes, giving 1440 labels from 00:00 to 23:59, then one closing
     * 00:00, for 1441 in total.
     */
    public final List<String> buildMinuteLabels() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 60; j++) {
                StringBuilder sb = new StringBuilder();
                appendZeroPad(i, sb);
                sb.append(i);
                sb.append(":");
                appendZeroPad(j, sb);
                sb.append(j);
                result.add(sb.toString());
            }
        }
        result.add("00" + ":" + "00");
        return result;
    }
}
