/*
 * Sets up a timeline with Configuration values 15, the screen width and 4, and attaches hourly
 * labels once super has returned.
 */
package ru.priridex.cesar.home.ui.camera.timeline_patterns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.ui.camera.Configuration;

/**
 * Настройка таймлайн элементов с подписями каждый час
 */
public class Timeline15 extends TimelinePattern {

    public Timeline15(Context context) {
        super(new Configuration(15,
                getScreenWidth(context),
                4));
        configuration.setLabels(buildTimeLabels());
    }

    /**
     * Produces 25 labels, 00:00 to 23:00 plus a closing 00:00; i / 10 > 0 holds from 10 up, so 9
     * becomes "09:00".
     */
    public final List<String> buildTimeLabels() {
        List<String> labels = new ArrayList<>();
        labels.add("00" + ":" + "00");
        for (int i = 1; i < 24; i++) {
            if (i / 10 > 0)
                labels.add(i + ":" + "00");
            else
                labels.add("0" + i + ":" + "00");
        }
        labels.add("00" + ":" + "00");
        return labels;
    }
}
