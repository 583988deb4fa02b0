/*
 * Shows text cut to a line limit with "..." appended, while keeping the untrimmed text so it can
 * be cut again later. Text that reaches the view through onTextChanged is saved in fullText.
 * setMaxLines, a width change or new text raise needsUpdate, and the next onDraw then runs
 * applyEllipsis. applyEllipsis measures with StaticLayout and writes the shortened text back
 * through setText. isSettingText marks that internal setText so it neither overwrites fullText nor
 * raises the flag again, and listeners hear only when the ellipsized state flips.
 */
package ru.priridex.cesarcar_home.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends AppCompatTextView {
    public boolean isEllipsized;
    public boolean needsUpdate;
    public boolean isSettingText;

    public String fullText;
    public final List<EllipsizeListener> listeners = new ArrayList<>();
    /**
     * -1 means no line limit; getMaxLines reports this field rather than the TextView's own value.
     */
    public int maxLines = -1;
    public float spacingMultiplier = 1.0f;
    public float spacingAdd = 0.0f;

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }

    public EllipsizingTextView(final Context context, final AttributeSet attrs,
                               final int defStyle) {
        super(context, attrs, defStyle);
        readMaxLines(context, attrs);
    }

    public EllipsizingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readMaxLines(context, attrs);
    }

    public EllipsizingTextView(final Context context) {
        // Skips readMaxLines, so the limit stays -1 (none) until setMaxLines is called.
        super(context);
    }

    /**
     * Lays the text out at the view's inner width (width minus left and right padding) with the
     * spacing mirrored in setLineSpacing, so trial layouts break lines the same way the drawn text
     * does.
     */
    public final Layout createLayout(final String text) {
        return new StaticLayout(text,
                getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, spacingMultiplier,
                spacingAdd, false);
    }

    public final void applyEllipsis() {
        int maxLines = getMaxLines();
        String rest = fullText;
        boolean ellipsisStateChanged = false;

        if (maxLines != -1) {
            Layout layout = createLayout(rest);
            if (layout.getLineCount() > maxLines) {
                // Cuts at the end of the last allowed line; with maxLines 2 that is the end offset
                // of line index 1.
                rest = rest.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // Drop trailing words until the text with the ellipsis fits
                while (createLayout(rest + "...").getLineCount() > maxLines) {
                    int lastSpace = rest.lastIndexOf(' ');
                    // With no space left the loop stops, so a single long word plus the ellipsis
                    // can still run past maxLines.
                    if (lastSpace == -1) {
                        break;
                    }
                    rest = rest.substring(0, lastSpace);
                }
                rest = rest + "...";
                ellipsisStateChanged = true;
            }
        }

        if (!rest.equals(getText())) {
            isSettingText = true;
            // The flag is reset in finally, so a setText that throws cannot leave later text
            // changes ignored.
            try {
                setText(rest);
            } finally {
                isSettingText = false;
            }
        }

        needsUpdate = false;

        // ellipsisStateChanged is true when this pass cut the text; listeners fire only when that
        // differs from isEllipsized.
        if (ellipsisStateChanged != isEllipsized) {
            isEllipsized = ellipsisStateChanged;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsisStateChanged);
            }
        }
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        // do nothing
    }

    public final void readMaxLines(final Context context, final AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        // This runs after the superclass constructor and the field initializers, so it sets the
        // limit that is used; without the attribute the limit falls back to 2 lines.
        int maxLines = a.getInt(0, 2);
        a.recycle();
        setMaxLines(maxLines);
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (needsUpdate) {
            // Turns off built-in ellipsizing before trimming; setEllipsize does nothing here, so
            // only the superclass call reaches TextView.
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // The next draw re-trims for the new width.
            needsUpdate = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!isSettingText) {
            fullText = text.toString();
            needsUpdate = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.spacingAdd = add;
        this.spacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        needsUpdate = true;
    }
}
