/*
 * ScrollView that snaps back to the top when the user drags downward near it. A VelocityTracker
 * kept across events records DOWN and MOVE events, then the Y velocity is checked on every touch
 * event.
 */
package ru.priridex.cesar.home.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;

public class SpecificScrollView extends ScrollView {

    public VelocityTracker velocityTracker;

    public SpecificScrollView(Context context) {
        super(context);
    }

    public SpecificScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecificScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int action = event.getActionMasked();
        event.getPointerId(pointerIndex);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    // The tracker is created on the first event and reused after that. A new
                    // gesture clears old samples.
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);

                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);

                // The units argument of 1000 gives pixels per second. UP and CANCEL events are not
                // added, so the velocity from the last MOVE is kept.
                velocityTracker.computeCurrentVelocity(1000);
                break;
        }

        // Near the top, meaning less than 30 px scrolled, a positive Y velocity means the finger
        // moves down. For example, scrollY 20 with a velocity of 500 px/s smooth-scrolls to 0 and
        // skips super, so ScrollView does not handle this event.
        if (getScrollY() < 30 && velocityTracker != null) {
            float velocityY = velocityTracker.getYVelocity();
            if (velocityY > 0) {
                smoothScrollTo(0, 0);
                return false;
            }
        }

        return super.onTouchEvent(event);
    }

}
