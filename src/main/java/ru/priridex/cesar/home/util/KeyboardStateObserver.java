/*
 * Detects the soft keyboard showing, hiding or changing size by reading the window's visible frame
 * on each global layout pass of the activity's decor view. Changes in height are compared against
 * the visible height captured at construction, and the one listener gets shown, hidden or
 * type-change callbacks. onDestroy detaches the observer and drops its references, after which
 * layout callbacks do nothing.
 */
package ru.priridex.cesar.home.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class KeyboardStateObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Rect windowVisibleDisplayFrame = new Rect();
    /**
     * Visible height captured at construction; the 20% thresholds are measured against it.
     */
    private final int startVisibleViewHight;
    private int lastVisibleDecorViewHeight;
    /**
     * Last height reported as shown or resized; onKeyboardHidden receives it.
     */
    private int lastKeyboardHeight = 0;
    @Nullable
    private KeyboardStateListener keyboardStateListener;
    @Nullable
    private View decorView;
    private boolean isKeyboardVisible = false;


    public KeyboardStateObserver(@NonNull Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        startVisibleViewHight = windowVisibleDisplayFrame.height();
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void addKeyboardStateListener(@Nullable KeyboardStateListener listener) {
        keyboardStateListener = listener;
    }


    public void onDestroy() {
        if (decorView == null) return;
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        decorView = null;
        keyboardStateListener = null;
    }

    @Override
    public void onGlobalLayout() {
        if (decorView == null) return;
        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

        // Zero means there was no earlier pass, so the first pass only records the height.
        if (lastVisibleDecorViewHeight != 0) {
            // The keyboard height is the gap between the decor view's bottom and the visible
            // frame's bottom. A drop of more than 20% of the start height counts as shown, a rise
            // of more than 20% as hidden, and a smaller change while visible as a type change.
            // Example: start 2000, last 2000, now 1400 gives 0.3, so shown; last 1400, now 1300
            // gives 0.05, a type change of 100.
            if (lastVisibleDecorViewHeight != visibleDecorViewHeight) {
                // calculate current keyboard hight persent
                float heightPercent = (float) (lastVisibleDecorViewHeight - visibleDecorViewHeight) / (float) startVisibleViewHight;
                // calculate current keyboard hight diff
                int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;

                if (heightPercent > 0.2) {
                    isKeyboardVisible = true;
                    if (keyboardStateListener != null) {
                        keyboardStateListener.onKeyboardShown(currentKeyboardHeight);
                    }
                    lastKeyboardHeight = currentKeyboardHeight;

                } else if (heightPercent < -0.2) {
                    isKeyboardVisible = false;
                    if (keyboardStateListener != null)
                        keyboardStateListener.onKeyboardHidden(lastKeyboardHeight);
                } else {
                    if (isKeyboardVisible) {
                            if (keyboardStateListener != null)
                                keyboardStateListener.onChangeKeyboardType(lastVisibleDecorViewHeight - visibleDecorViewHeight);
                            lastKeyboardHeight = currentKeyboardHeight;
                    }
                }
            }
        }

        // Recorded on every pass, including passes that trigger no callback.
        lastVisibleDecorViewHeight = visibleDecorViewHeight;
    }

    public void removeKeyboardStateListener() {
        this.keyboardStateListener = null;
    }


    public interface KeyboardStateListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int lastKeyboardHeight);

        void onChangeKeyboardType(int keyboardHeight);
    }

}
