/*
 * Converts pixels to scale-independent pixels using the display's scaledDensity.
 */
package ru.priridex.cesar.home.ui.widgets.swipebutton;

import android.content.Context;

public final class DimentionUtils {

    private DimentionUtils() {

    }

    public static float pxToSp(float px, Context context) {
        // For example, 30 px with a scaledDensity of 1.5 gives 20 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
