package ru.priridex.cesar.home.ui.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewSizeUtil {

    private ViewSizeUtil() { }

    /**
     * Sets the layout width of the view, keeping its height and the rest of its layout params.
     * @param view The view to size
     * @param width New width in pixels
     * @return the same view
     */
    public static View setSize(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = width;
        }
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Same as setSize, for views that are reused with another width (list items).
     * @param view The view to size
     * @param width New width in pixels
     * @return the same view
     */
    public static View resize(View view, int width) {
        return setSize(view, width);
    }

}
