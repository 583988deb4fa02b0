/*
 * Sets up a timeline labelled every three hours; its Configuration also takes a boolean false
 * after the screen width and 4.
 */
package ru.priridex.cesar.home.ui.camera.timeline_patterns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.ui.camera.Configuration;

/**
 * Настройка таймлайн элементов с подписями каждые 3 часа
 */
public class Timeline45 extends TimelinePattern {

    public Timeline45(Context context) {
        super(new Configuration(45,
                getScreenWidth(context),
                4, false));
        configuration.setLabels(buildTimeLabels());
    }

    /**
     * Only hours divisible by 3 get a label, so the list is 00:00, then 03:00 through 21:00, then
     * a closing 00:00: nine labels in all.
     */
    public final List<String> buildTimeLabels() {
        List<String> result = new ArrayList<>();
        result.add("00" + ":" + "00");
        for (int i = 1; i < 24; i++) {
            if (i % 3 == 0) {
                if (i / 10 > 0)
                    result.add(i + ":" + "00");
                else
                    result.add("0" + i + ":" + "00");
            }
        }
        result.add("00" + ":" + "00");
        return result;
    }
}
