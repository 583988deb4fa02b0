/*
 * Toolbar subclass whose setTitle overloads write to a child TextView with id toolbar_title
 * instead of the built-in title. That view must already be among the toolbar's children, or
 * findViewById returns null and the setText call throws. super.setTitle is never called, so
 * getTitle does not reflect this text.
 */
package ru.priridex.cesar.home.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import ru.priridex.cesar.home.R;

public class ToolbarWrapper  extends Toolbar {
    public ToolbarWrapper(Context context) {
        super(context);
    }

    public ToolbarWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(resId);
    }
}
