/*
 * A one-way slide-to-confirm seek bar: a drag must start on the cached thumb drawable, the parent
 * is told not to intercept while it moves, and releasing with progress above 90 runs the
 * completion Runnable before the thumb returns to 0.
 */
package ru.priridex.cesar.home.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SlideButton extends AppCompatSeekBar {

    public Drawable thumb;
    public Runnable completeCallback;

    public SlideButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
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
                // Touches off the thumb are refused, so tapping the track does not move it.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release at 90 or below only resets the thumb; at 91 or more the callback runs
            // first.
            if (getProgress() > 90) {
                notifyComplete();
            }
            setProgress(0);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            disallowParentIntercept();
            super.onTouchEvent(event);
            return true;
        } else {
            super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Stores the Runnable run by notifyComplete; passing null leaves releases with no action.
     */
    public void setSlideButtonListener(Runnable completeCallback) {
        this.completeCallback = completeCallback;
    }

    public final void notifyComplete() {
        if (completeCallback != null) {
            completeCallback.run();
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }
}
