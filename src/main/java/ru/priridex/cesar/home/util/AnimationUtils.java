/*
 * Builds ready-to-start ObjectAnimator instances for view effects: keyframed translationY slides,
 * matching scaleX/scaleY pulses and grow/shrink effects, a one-shot bounce and an endless spin.
 * Each factory method only configures the animator and sets its duration; the caller must start it
 * and, for the repeating one, end it. Most curves share inner keyframe positions at fractions
 * 0.275 and 0.69, so the value changes fastest in the first quarter of the run.
 */
package ru.priridex.cesar.home.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * класс создания анимирования
 */
public class AnimationUtils {
    /**
     * All durations here are in milliseconds, the unit ObjectAnimator.setDuration takes.
     */
    public static final int ACCENT_HFS_PURCHASE_ANIMATOR_DURATION = 3000;
    public static final int CARD_ANIMATOR_DURATION = 100;
    public static final int HEART_ANIMATOR_DURATION = 200;
    public static final int PULSE_ANIMATOR_DURATION = 544;
    public static final int ROTATION_DURATION = 1000;
    public static final int SEARCH_ANIMATOR_DURATION = 100;

/**
 * With show true, translationY runs t, t/2, t/4, 0, so the view slides back to its laid-out place;
 * with show false it runs 0, t/4, t/2, t and ends offset by t. For example, t = 200 gives 200,
 * 100, 50, 0 when showing and 0, 50, 100, 200 when hiding, over CARD_ANIMATOR_DURATION (100 ms).
 */
public static ObjectAnimator getCardTranslation(View view, float t, boolean show) {
    PropertyValuesHolder push = PropertyValuesHolder.ofKeyframe("translationY",
            Keyframe.ofFloat(0.0f, show?t:0f),
            Keyframe.ofFloat(0.275f, show?t/2f:t/4),
            Keyframe.ofFloat(0.69f, show?t/4f:t/2),
            Keyframe.ofFloat(1.0f,show?0f:t));

    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, push);
    objectAnimator.setDuration(CARD_ANIMATOR_DURATION);
    return objectAnimator;
}
    /**
     * One bounce that starts and ends at translationY 0 and peaks at amplitude halfway: amplitude
     * 40 gives 0, 20, 40, 20, 0 over ROTATION_DURATION (1000 ms). No repeat count is set, so it
     * plays once per start.
     */
    public static ObjectAnimator getHomeArrowAnimation(View view, float amplitude) {
        PropertyValuesHolder keyframes = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0.0f, 0.0f),
                Keyframe.ofFloat(0.275f, amplitude / 2.0f),
                Keyframe.ofFloat(0.5f, amplitude),
                Keyframe.ofFloat(0.725f, amplitude / 2.0f),
                Keyframe.ofFloat(1.0f, 0.0f));

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, keyframes);
        objectAnimator.setDuration(ROTATION_DURATION);
        return objectAnimator;
    }

    /**
     * Repeats forever, one full turn per 1000 ms, until the caller cancels or ends it; because 360
     * degrees looks the same as 0, each restart shows no jump.
     */
    public static ObjectAnimator getRotationAnimation(View menuView){
        ObjectAnimator animation = ObjectAnimator.ofFloat(menuView, "rotation", 0f, 360f);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.setDuration(ROTATION_DURATION);
        return animation;
    }

    /**
     * Both axes get the same curve, 1 to n1 to n2 and back to 1, so the view ends at its normal
     * size. For example, n1 = 1.2 and n2 = 0.9 grows by a fifth, dips below normal, then settles;
     * the caller picks the duration, such as PULSE_ANIMATOR_DURATION.
     */
    public static ObjectAnimator getPulseAnimator(View view, float n1, float n2, int duration) {
        PropertyValuesHolder keyframeX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.275f, n1),
                Keyframe.ofFloat(0.69f, n2),
                Keyframe.ofFloat(1.0f, 1.0f));
        PropertyValuesHolder keyframeY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.275f, n1),
                Keyframe.ofFloat(0.69f, n2),
                Keyframe.ofFloat(1.0f, 1.0f));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, keyframeX, keyframeY);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    /**
     * Showing scales 0, 0.275, 0.5, 1 and hiding scales 1, 0.5, 0.275, 0, in fixed 150 ms.
     * Visibility is not touched, so a hidden view stays at scale 0 until something sets its scale
     * again.
     */
    public static ObjectAnimator getHideAnimation(View view, boolean show) {
        PropertyValuesHolder keyframeX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0.0f, show ? 0.0f : 1.0f),
                Keyframe.ofFloat(0.275f, show ? 0.275f : 0.5f),
                Keyframe.ofFloat(0.69f, !show ? 0.275f : 0.5f),
                Keyframe.ofFloat(1.0f, show ? 1.0f : 0.0f));
        PropertyValuesHolder keyframeY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0.0f, show ? 0.0f : 1.0f),
                Keyframe.ofFloat(0.275f, show ? 0.275f : 0.5f),
                Keyframe.ofFloat(0.69f, !show ? 0.275f : 0.5f),
                Keyframe.ofFloat(1.0f, show ? 1.0f : 0.0f));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, keyframeX, keyframeY);
        objectAnimator.setDuration(150);
        return objectAnimator;
    }

    /**
     * Same grow or shrink curve as getHideAnimation, but the caller sets the duration.
     */
    public static ObjectAnimator getMenuAnimation(View target, boolean show, long duration) {
        PropertyValuesHolder keyframeX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0.0f, show ? 0.0f : 1.0f),
                Keyframe.ofFloat(0.275f, show ? 0.275f : 0.5f),
                Keyframe.ofFloat(0.69f, !show ? 0.275f : 0.5f),
                Keyframe.ofFloat(1.0f, show ? 1.0f : 0.0f));
        PropertyValuesHolder keyframeY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0.0f, show ? 0.0f : 1.0f),
                Keyframe.ofFloat(0.275f, show ? 0.275f : 0.5f),
                Keyframe.ofFloat(0.69f, !show ? 0.275f : 0.5f),
                Keyframe.ofFloat(1.0f, show ? 1.0f : 0.0f));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, keyframeX, keyframeY);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    /**
     * Same slide curve as getCardTranslation, run over HEART_ANIMATOR_DURATION (200 ms).
     */
    public static ObjectAnimator getTranslation(View view, float t, boolean show) {
        PropertyValuesHolder push = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0.0f, show?t:0f),
                Keyframe.ofFloat(0.275f, show?t/2f:t/4),
                Keyframe.ofFloat(0.69f, show?t/4f:t/2),
                Keyframe.ofFloat(1.0f,show?0f:t));

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, push);
        objectAnimator.setDuration(HEART_ANIMATOR_DURATION);
        return objectAnimator;
    }

    /**
     * With duration 0 the animator jumps straight to its last keyframe when started: translationY
     * 0 when showing, t when hiding.
     */
    public static ObjectAnimator getTranslationChat(View view, float t, boolean show) {
        PropertyValuesHolder push = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0.0f, show?t:0f),
                Keyframe.ofFloat(0.275f, show?t/2f:t/4),
                Keyframe.ofFloat(0.69f, show?t/4f:t/2),
                Keyframe.ofFloat(1.0f,show?0f:t));

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, push);
        objectAnimator.setDuration(0);
        return objectAnimator;
    }

    /**
     * The 10 ms duration makes this slide nearly instant.
     */
    public static ObjectAnimator getTranslationSearch(View view, float t, boolean show) {
        PropertyValuesHolder push = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0.0f, show?t:0f),
                Keyframe.ofFloat(0.275f, show?t/2f:t/4),
                Keyframe.ofFloat(0.69f, show?t/4f:t/2),
                Keyframe.ofFloat(1.0f,show?0f:t));

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, push);
        objectAnimator.setDuration(10);
        return objectAnimator;
    }

    /**
     * markForDelete true sets duration 0, so the toolbar snaps to its end position; false animates
     * over SEARCH_ANIMATOR_DURATION (100 ms).
     */
    public static ObjectAnimator getTranslationHomeToolbar(final View toolbar, float height, final boolean show, boolean markForDelete) {
        PropertyValuesHolder push = PropertyValuesHolder.ofKeyframe("translationY",
                Keyframe.ofFloat(0.0f, show?height:0f),
                Keyframe.ofFloat(0.275f, show?height/2f:height/4),
                Keyframe.ofFloat(0.69f, show?height/4f:height/2),
                Keyframe.ofFloat(1.0f,show?0f:height));

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(toolbar, push);

        objectAnimator.setDuration(markForDelete ? 0 : SEARCH_ANIMATOR_DURATION);

        return objectAnimator;
    }

    /**
     * Passes markForDelete false, so this overload always animates.
     */
    public static ObjectAnimator getTranslationHomeToolbar(final View toolbar, float height, final boolean show) {
        return getTranslationHomeToolbar(toolbar, height, show, false);
    }
}
