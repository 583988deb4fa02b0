/*
 * Base for the timeline patterns: it holds their Configuration and uses it to convert between
 * pixels and seconds. setupViews sizes the marker and label views to the total size and attaches
 * the adapters. addSelectedItem and addEndMarker place highlights in a RelativeLayout, using a
 * left margin and a width derived from seconds.
 */
package ru.priridex.cesar.home.ui.camera.timeline_patterns;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.camera.Configuration;
import ru.priridex.cesar.home.ui.camera.TimelineAdapter;
import ru.priridex.cesar.home.ui.camera.TimelineTimeAdapter;
import ru.priridex.cesar.home.ui.util.ViewSizeUtil;

public abstract class TimelinePattern {
    public Configuration configuration;
    /**
     * Floor for toMinPixels, so zero-length spans stay visible.
     */
    public int minPixels = 2;

    public TimelinePattern(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the width of the default display in pixels.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public void setupViews(RecyclerView timeline, RecyclerView labels, LinearLayout marker) {
        ViewSizeUtil.setSize(marker, configuration.getTotalSize());
        ViewSizeUtil.setSize(labels, configuration.getTotalSize());

        LinearLayoutManager layoutManager = new LinearLayoutManager(timeline.getContext(), LinearLayoutManager.HORIZONTAL, false);
        timeline.setLayoutManager(layoutManager);
        timeline.setAdapter(new TimelineAdapter(configuration));
        labels.setAdapter(new TimelineTimeAdapter(configuration));
    }

    /**
     * Получаем реальное время позиции для определенного масштаба
     */
    public int toSeconds(float x) {
        int result = 0;
        // Maps a pixel position over the total size onto the 86400 seconds of a day; a total size
        // of 2000 and x = 500 give 21600.
        result = Math.round(x / (float) configuration.getTotalSize() * 24.0F * 60.0F * 60.0F);
        return result;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public final float getPixelScale() {
        // Pixels per second: item-size pixels for every getTimeInTick() * 60 seconds. An item size
        // of 40 and a time in tick of 1 give about 0.667.
        return (float) configuration.getItemSize()
                / (configuration.getTimeInTick() * 60.0f);
    }

    public final int toMinPixels(long seconds) {
        // At 0.667 px/s, 90 s gives 60 pixels; 1 s rounds to 1 and is raised to minPixels.
        int result = Math.round(seconds * getPixelScale());
        if (result < minPixels) result = minPixels;
        return result;
    }

    /**
     * Получаем смещение паддинга для выделенного времени
     *
     * @param seconds время выделенного промежутка
     */
    public int toPixelOffset(long seconds) {
        // Adds half the item size using integer division: 90 s with an item size of 40 gives 60 +
        // 20 = 80.
        int result = Math.round(seconds * getPixelScale()) + configuration.getItemSize() / 2;
        return result;
    }

    public void addSelectedItem(ViewGroup selectedContainer, long offsetSeconds, long durationSeconds) {
        View view = LayoutInflater
                .from(selectedContainer.getContext())
                .inflate(R.layout.selected_time_item, selectedContainer, false);

        // The cast requires the container to be a RelativeLayout. Inflating with the container as
        // parent and attachToRoot false gives the view its layout params without adding it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(toPixelOffset(offsetSeconds), 0, 0, 0);
        view.setLayoutParams(lp);
        view = ViewSizeUtil.setSize(view, toMinPixels(durationSeconds));
        selectedContainer.addView(view);
    }

    public void addEndMarker(ViewGroup container, long timeSeconds) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.selected_time_end_item, container, false);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(toPixelOffset(timeSeconds), 0, 0, 0);
        view.setLayoutParams(lp);
        // Zero seconds makes the end marker exactly minPixels wide.
        view = ViewSizeUtil.setSize(view, toMinPixels(0));
        container.addView(view);
    }
}
