/*
 * A composite view that inflates a layout holding a DoubleWaySlideButton between a left and a
 * right icon and adds it as a child. Icons and background colour come from the SwipeableButton
 * styleable attributes, and slide listeners and the enabled state are forwarded to the inner
 * slider.
 */
package ru.priridex.cesar.home.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.priridex.cesar.home.R;

public class SwipeableButton extends FrameLayout {

    public View rootView;
    public ImageView leftIcon, rightIcon;
    public DoubleWaySlideButton slideButton;

    public SwipeableButton(Context context) {
        super(context);
        init(context, null);
    }

    public SwipeableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwipeableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attributeSet) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and added only at the end of init, so the lookups below run on
        // the detached tree.
        rootView = inflater.inflate(R.layout.swipe_button, null);

        leftIcon = (ImageView) rootView.findViewById(R.id.left_icon);
        rightIcon = (ImageView) rootView.findViewById(R.id.right_icon);
        slideButton = (DoubleWaySlideButton)rootView.findViewById(R.id.double_way_slide_button);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SwipeableButton);
        // Indexes follow the styleable array: 0 is the left image, 1 the background colour, 2 the
        // right image; a missing image attribute gives resource id 0.
        setLeftImage(typedArray.getResourceId(0, 0));
        setRightImage(typedArray.getResourceId(2,0));
        setBackgroundColor(typedArray.getColor(1, context.getResources().getColor(R.color.transparent)));
        typedArray.recycle();
        addView(rootView);
    }

    public DoubleWaySlideButton getDoubleWaySlideButton() {
        return slideButton;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner slider is enabled or disabled together with this wrapper, so its thumb follows
        // the wrapper's enabled state.
        slideButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setLeftImage(int resId) {
        // Any exception while setting the image is ignored and the icon keeps its previous image.
        try {
            leftIcon.setImageResource(resId);
        } catch (Exception ignored) {
        }
    }

    public void setRightImage(int resId) {
        try {
            rightIcon.setImageResource(resId);
        } catch (Exception ignored){

        }
    }

    public void setSlideListener(SlideButtonListener slideButtonListener) {
        slideButton.setSlideButtonListener(slideButtonListener);
    }
}
