/*
 * Sets up a timeline with the fractional Configuration value 2.5 and half-hour labels for one day,
 * set after the superclass constructor stores the configuration.
 */
package ru.priridex.cesar.home.ui.camera.timeline_patterns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.ui.camera.Configuration;

/**
 * Настройка таймлайн элементов с подписями каждые 30 минут
 */
public class Timeline2d5 extends TimelinePattern {

    public Timeline2d5(Context context) {
        super(new Configuration(2.5f,
                getScreenWidth(context),
                12));
        configuration.setLabels(buildTimeLabels());
    }

    /**
     * Two labels per hour, :00 and :30, for hours 0–23 plus a closing 00:00, giving 49; hours
     * below 10 are padded, e.g. "05:30".
     */
    public final List<String> buildTimeLabels() {
        List<String> result = new ArrayList<>();
        result.add("00" + ":" + "00");
        result.add("00" + ":" + "30");
        for (int i = 1; i < 24; i++) {
            if (i / 10 > 0) {
                result.add(i + ":" + "00");
                result.add(i + ":" + "30");
            } else {
                result.add("0" + i + ":" + "00");
                result.add("0" + i + ":" + "30");
            }
        }
        result.add("00" + ":" + "00");
        return result;
    }
}
