// Stand-in for BlurBehind (com.faradaj.blurbehind): the library is not served here, and blurring a
// screenshot of the activity behind needs a renderer. setBackground sets the activity's window background
// to the filter colour at the given alpha (no blur).
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class BlurBehind {

    private static BlurBehind instance;

    private int alpha = 100;
    private int filterColor = -1;

    public static synchronized BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    public void setBackground(Activity activity) {
        // -1: no filter colour, so only the (unblurred) screen behind would show
        ColorDrawable background = new ColorDrawable(filterColor != -1 ? filterColor : Color.TRANSPARENT);
        background.setAlpha(alpha);
        activity.getWindow().setBackgroundDrawable(background);
    }
}
