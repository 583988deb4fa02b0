/*
 * Sets up a timeline with Configuration values 7.5, the screen width and 8, labelled each hour.
 */
package ru.priridex.cesar.home.ui.camera.timeline_patterns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.ui.camera.Configuration;

/**
 * Настройка таймлайн элементов с подписями каждый час
 */
public class Timeline7d5 extends TimelinePattern {

    public Timeline7d5(Context context) {
        super(new Configuration(7.5f,
                getScreenWidth(context),
                8)
        );
        configuration.setLabels(buildTimeLabels());
    }

    /**
     * Gives 25 labels: 00:00, then 01:00 to 23:00 with a leading zero below 10, then 00:00 again
     * as the end of the day.
     */
    public final List<String> buildTimeLabels() {
        List<String> result = new ArrayList<>();
        result.add("00" + ":" + "00");
        for (int i = 1; i < 24; i++) {
            if (i / 10 > 0)
                result.add(i + ":" + "00");
            else
                result.add("0" + i + ":" + "00");
        }
        result.add("00" + ":" + "00");
        return result;
    }
}
