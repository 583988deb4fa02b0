/*
 * Builds a swipe-to-confirm control entirely in code: a rounded track, a trail view, centred trail
 * text, a round thumb and an end-aligned spinner, stacked in a FrameLayout. Touch events move the
 * thumb through moveThumb, which clamps the offset and calls updateTrail to size the trail and
 * fade the text. setState records DRAG, FILL or CLEAR and reports each one to the listener. A
 * press that grabs the thumb always comes before a drag, and once FILL is reached only reset makes
 * the thumb draggable again.
 */
package ru.priridex.cesar.home.ui.widgets.swipebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Swipe-to-confirm button. The thumb starts at the left; dragging it past FILL_THRESHOLD of the
 * track and releasing fills the button (state FILL), releasing earlier sends it back (cancel, then
 * state CLEAR). The trail behind the thumb is filled and shows the trail text.
 * A touch that does not start on the thumb is a missed click; any click while disabled is a
 * disabled click.
 */
public class SwipeButton extends FrameLayout {

    /**
     * Share of the thumb's travel that must be passed for the swipe to count.
     */
    public static final float FILL_THRESHOLD = 0.85f;

    /**
     * Converted to pixels in initViews and also used, halved, as the corner radius, so the track
     * and trail ends are fully round; at density 2 this gives a 112 px thumb with a 56 px radius.
     */
    private static final int THUMB_SIZE_DP = 56;
    /**
     * Given in pixels and turned into sp by DimentionUtils.pxToSp before it is applied with
     * COMPLEX_UNIT_SP.
     */
    private static final int TRAIL_TEXT_SIZE_PX = 36;

    public View thumb;
    public View trail;
    public TextView trailTextView;
    public ProgressBar progressBar;

    /**
     * ACTION_DOWN ignores the thumb while this is FILL, so a filled button stays filled until
     * reset is called.
     */
    private OnStateChangeListener.State state = OnStateChangeListener.State.CLEAR;
    private boolean dragging;
    /**
     * Distance from the thumb's left edge to the finger at ACTION_DOWN; subtracting it during
     * moves keeps the grabbed point under the finger instead of snapping the edge to it.
     */
    private float touchOffset;

    @Nullable private OnCancelListener onCancelListener;
    @Nullable private OnDisableClickListener onDisableClickListener;
    @Nullable private OnMissClickListener onMissClickListener;
    @Nullable private OnStateChangeListener onStateChangeListener;

    public SwipeButton(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public SwipeButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SwipeButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        int thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_SIZE_DP,
                context.getResources().getDisplayMetrics());

        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(thumbSize / 2f);
        track.setColor(Color.LTGRAY);
        setBackground(track);

        trail = new View(context);
        GradientDrawable trailBackground = new GradientDrawable();
        trailBackground.setCornerRadius(thumbSize / 2f);
        trailBackground.setColor(Color.RED);
        trail.setBackground(trailBackground);
        addView(trail, new LayoutParams(thumbSize, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        trailTextView = new TextView(context);
        trailTextView.setTextColor(Color.WHITE);
        trailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimentionUtils.pxToSp(TRAIL_TEXT_SIZE_PX, context));
        trailTextView.setGravity(Gravity.CENTER);
        trailTextView.setSingleLine(true);
        addView(trailTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumb = new View(context);
        GradientDrawable thumbBackground = new GradientDrawable();
        thumbBackground.setShape(GradientDrawable.OVAL);
        thumbBackground.setColor(Color.WHITE);
        thumb.setBackground(thumbBackground);
        // Added after the trail and the text so that the thumb is drawn above both.
        addView(thumb, new LayoutParams(thumbSize, thumbSize, Gravity.START | Gravity.CENTER_VERTICAL));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(thumbSize, thumbSize, Gravity.END | Gravity.CENTER_VERTICAL));

        // At construction nothing is measured, so updateTrail falls back to the thumb's layout
        // width and sets the text alpha to 0 because the maximum travel is 0.
        updateTrail();
    }

    // ---- listeners ----

    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        onCancelListener = listener;
    }

    public void setOnDisableClickListener(@Nullable OnDisableClickListener listener) {
        onDisableClickListener = listener;
    }

    public void setOnMissClickListener(@Nullable OnMissClickListener listener) {
        onMissClickListener = listener;
    }

    public void setOnStateChangeListener(@Nullable OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    // ---- state ----

    /**
     * Sends the thumb back to the start and reports CLEAR.
     */
    public void reset() {
        dragging = false;
        // Unlike a cancelled swipe, this does not notify the cancel listener.
        moveThumb(0f);
        setState(OnStateChangeListener.State.CLEAR);
    }

    /**
     * Shows the progress in place of the thumb, for example while the confirmed action runs.
     */
    public void setVisibleProgress(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the thumb's width in the travel computation, and
        // ACTION_DOWN refuses to start a drag while the thumb is not VISIBLE.
        thumb.setVisibility(visible ? INVISIBLE : VISIBLE);
    }

    public void setTrailText(String text) {
        trailTextView.setText(text);
    }

    // ---- touch ----

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled every event is consumed and nothing moves; only the lift of the finger
        // reports a disabled click.
        if (!isEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && onDisableClickListener != null) {
                onDisableClickListener.onDisableClick();
            }
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // getX includes the current translation, so the hit test matches where the thumb
                // is actually drawn.
                float thumbStart = thumb.getX();
                if (state != OnStateChangeListener.State.FILL && thumb.getVisibility() == VISIBLE
                        && event.getX() >= thumbStart && event.getX() <= thumbStart + thumb.getWidth()) {
                    dragging = true;
                    touchOffset = event.getX() - thumbStart;
                    // The parent must not take the gesture (for example a pager) while the thumb
                    // is dragged.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setState(OnStateChangeListener.State.DRAG);
                } else {
                    dragging = false;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    // Translation is the wanted left edge minus the laid-out left; with the thumb
                    // laid out at 0, grabbed 20 px in and the finger at 220, the translation
                    // becomes 200.
                    moveThumb(event.getX() - touchOffset - thumb.getLeft());
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!dragging) {
                    if (onMissClickListener != null) onMissClickListener.onMissClick();
                    return true;
                }
                dragging = false;
                // With width 600, no padding and a 112 px thumb, the maximum travel is 488 and the
                // swipe counts from 414.8 px.
                if (thumb.getTranslationX() >= getMaxThumbTranslation() * FILL_THRESHOLD) {
                    moveThumb(getMaxThumbTranslation());
                    setState(OnStateChangeListener.State.FILL);
                } else {
                    cancelSwipe();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    dragging = false;
                    cancelSwipe();
                }
                return true;
            }
            default:
                // Other actions, such as extra pointers going down, are left to FrameLayout.
                return super.onTouchEvent(event);
        }
    }

    private void cancelSwipe() {
        moveThumb(0f);
        // The cancel listener hears of the cancel before the state listener receives CLEAR.
        if (onCancelListener != null) onCancelListener.onCancel();
        setState(OnStateChangeListener.State.CLEAR);
    }

    private float getMaxThumbTranslation() {
        // Floored at 0 so that an unmeasured view, or one narrower than the thumb, gives no travel
        // rather than a negative one.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - thumb.getWidth());
    }

    private void moveThumb(float translation) {
        // Keeps the thumb on the track whatever the finger does: a drag to the left gives 0 and
        // one past the end gives the maximum travel.
        float clamped = Math.max(0f, Math.min(translation, getMaxThumbTranslation()));
        thumb.setTranslationX(clamped);
        updateTrail();
    }

    /**
     * The trail reaches from the start of the track to the end of the thumb.
     */
    private void updateTrail() {
        ViewGroup.LayoutParams lp = trail.getLayoutParams();
        // Before the first layout the measured width is 0, so the width from the layout params is
        // used instead.
        int thumbWidth = thumb.getWidth() > 0 ? thumb.getWidth() : thumb.getLayoutParams().width;
        lp.width = (int) (thumb.getTranslationX() + thumbWidth);
        trail.setLayoutParams(lp);
        // The text fades in with progress: a translation of 244 out of 488 gives an alpha of 0.5.
        trailTextView.setAlpha(getMaxThumbTranslation() > 0
                ? thumb.getTranslationX() / getMaxThumbTranslation() : 0f);
    }

    private void setState(OnStateChangeListener.State newState) {
        state = newState;
        // Reported on every call, even when the state does not change, such as a reset while
        // already CLEAR.
        if (onStateChangeListener != null) onStateChangeListener.onStateChanged(newState);
    }
}
