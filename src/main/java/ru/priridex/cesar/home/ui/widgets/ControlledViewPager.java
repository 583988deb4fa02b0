/*
 * Wraps ViewPager so that swiping by touch can be switched off. While scrolled is false, both
 * touch hooks return false before the pager sees the event.
 */
package ru.priridex.cesar.home.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ControlledViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a plain ViewPager until setScrolled(false) is called.
     */
    public boolean scrolled = true;

    public ControlledViewPager(Context context) {
        super(context);
    }

    public ControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here keeps the pager from taking touches away from its pages, so child
        // views still receive them.
        if (!scrolled)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrolled)
            return false;
        return super.onTouchEvent(ev);
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }
}
