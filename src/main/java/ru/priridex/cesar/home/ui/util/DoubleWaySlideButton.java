/*
 * A seek bar used as a two-way slide switch: a drag must begin on the cached thumb drawable,
 * releasing above 90 reports a forward slide and below 10 a backward slide through the
 * SlideButtonListener, and the thumb then snaps back to 50. While dragging it asks its parent not
 * to intercept touches, so a scrolling container cannot take over the gesture.
 */
package ru.priridex.cesar.home.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSeekBar;

public class DoubleWaySlideButton extends AppCompatSeekBar {

    /**
     * Has no initializer, so a thumb stored by setThumb while the superclass constructor runs is
     * kept.
     */
    public Drawable thumb;
    public SlideButtonListener slideButtonListener;

    public DoubleWaySlideButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Requests to set a background colour have no effect on this view.
     */
    @Override
    public void setBackgroundColor(int color) {
    }

    public final void disallowParentIntercept() {
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only start sliding when the touch lands on the thumb
            if (thumb.getBounds().contains((int) event.getX(), (int) event.getY())) {
                disallowParentIntercept();
                super.onTouchEvent(event);
            } else {
                // Declining the down event means the rest of this gesture is not delivered here.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: released at 95, onSlideForward runs and progress then resets to 50; a
            // release at 50 fires nothing.
            if (getProgress() > 90) {
                notifyForward();
            }
            if (getProgress() < 10) {
                notifyBackward();
            }
            // Snap the thumb back to the middle
            setProgress(50);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            disallowParentIntercept();
            super.onTouchEvent(event);
            return true;
        } else {
            super.onTouchEvent(event);
        }

        return true;
    }

    public void setSlideButtonListener(SlideButtonListener slideButtonListener) {
        this.slideButtonListener = slideButtonListener;
    }

    public final void notifyForward() {
        if (slideButtonListener != null) {
            slideButtonListener.onSlideForward();
        }
    }

    public final void notifyBackward() {
        if (slideButtonListener != null) {
            slideButtonListener.onSlideBackward();
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }
}
