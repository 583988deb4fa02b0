/*
 * Sets up a day-long timeline labelled every 15 minutes. getScreenWidth is static so it can be
 * called inside the super(...) argument, and the labels go onto the configuration field only after
 * the superclass constructor has stored it.
 */
package ru.priridex.cesar.home.ui.camera.timeline_patterns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.ui.camera.Configuration;

/**
 * Настройка таймлайн элементов с подписями каждые 15 минут
 */
public class Timeline1 extends TimelinePattern {

    public Timeline1(Context context) {
        super(new Configuration(1,
                getScreenWidth(context),
                15,
                3));
        configuration.setLabels(buildTimeLabels());
    }

    /**
     * Gives 97 labels: four per hour for hours 0–23, then a closing 00:00. Hours below 10 get a
     * leading zero, e.g. "07:15".
     */
    public final List<String> buildTimeLabels() {
        List<String> labels = new ArrayList<>();
        labels.add("00" + ":" + "00");
        labels.add("00" + ":" + "15");
        labels.add("00" + ":" + "30");
        labels.add("00" + ":" + "45");
        for (int i = 1; i < 24; i++) {
            if (i / 10 > 0) {
                labels.add(i + ":" + "00");
                labels.add(i + ":" + "15");
                labels.add(i + ":" + "30");
                labels.add(i + ":" + "45");
            } else {
                labels.add("0" + i + ":" + "00");
                labels.add("0" + i + ":" + "15");
                labels.add("0" + i + ":" + "30");
                labels.add("0" + i + ":" + "45");
            }
        }
        labels.add("00" + ":" + "00");
        return labels;
    }

}
