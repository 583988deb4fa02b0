/*
 * Extends HorizontalScrollView to report each horizontal scroll change to one listener as the new
 * x offset and its change. The hook runs before the base class handles the change.
 */
package ru.priridex.cesar.home.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewWithListener extends HorizontalScrollView {

    public OnScrollChangeListener scrollChangeListener;

    public HorizontalScrollViewWithListener(Context context) {
        super(context);
    }

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Reads the field once, so the null check and the call use the same listener.
        OnScrollChangeListener listener = scrollChangeListener;
        if (listener != null)
            listener.onScrolled(l, l - oldl);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * This overloads View's method of the same name by parameter type, and only this inner
     * interface is called from onScrollChanged.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrolled(int totalScrolledWidth, int dx);
    }
}
