/*
 * Builds a horizontal or vertical row of buttons from a SwitchedButtonAdapter. setAdapter asks
 * each SwitchedButton for its view, stores it in buttonViews and adds it as a child. setAdapter
 * must run before setChecked, because setChecked uses the stored adapter.
 */
package ru.priridex.cesar.home.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.priridex.cesar.home.interfaces.SwitchedButtonAdapter;

public class CompositeSwitchButton extends LinearLayout {

    /**
     * Holds the button views in adapter order, matching the child order added by setAdapter.
     */
    public final ArrayList<View> buttonViews = new ArrayList<>();
    public SwitchedButtonAdapter adapter;

    public CompositeSwitchButton(Context context) {
        super(context);
    }

    public CompositeSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(SwitchedButtonAdapter adapter) {
        this.adapter = adapter;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SwitchedButton button : adapter.getButtons()) {
            View view = button.createView(inflater, this);
            buttonViews.add(view);
            addView(view);
        }
    }

    /**
     * Only forwards the button to the adapter. No view is created or added here, so buttonViews
     * and the children stay as setAdapter left them.
     */
    public void setChecked(SwitchedButton button) {
        adapter.addButton(button);
    }

}
