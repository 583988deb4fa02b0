/*
 * Draws a screenshot button with its own layout and background, plus a progress bar that shows
 * while work runs. Every constructor calls initViews, which looks up the progress bar and then
 * applies the current inProgress state. updateInProgress keeps the enabled flag, the progress bar
 * visibility and the field in step.
 */
package ru.priridex.cesar.home.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.priridex.cesar.home.R;

public class ScreenshotButton extends FrameLayout {

    public View progressBar;
    public boolean inProgress;

    public ScreenshotButton(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ScreenshotButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ScreenshotButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        inflate(context, R.layout.button_screenshot, this);
        setBackgroundResource(R.drawable.button_screenshot);

        progressBar = findViewById(R.id.progressBar);

        // Applies the default false value: the button is enabled and the progress bar is GONE.
        // This must follow findViewById, because updateInProgress uses progressBar.
        updateInProgress(inProgress);
    }

    public final void updateInProgress(boolean value) {
        inProgress = value;

        // Disabling the button while in progress stops further clicks until the state is set back
        // to false.
        setEnabled(!value);
        progressBar.setVisibility(value ? VISIBLE : GONE);
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
        updateInProgress(inProgress);
    }

}
