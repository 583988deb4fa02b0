/*
 * Callers set the year range, preset date, colours and listener, then call show(), which builds a
 * fresh dialog and its views from the current field values each time. Preset values are clamped
 * into the wheel ranges when the dialog is built. The day wheel's maximum follows the year and
 * month wheels. Submit writes the wheel values back into the selected fields before calling the
 * listener, so a later show() starts from the last pick.
 */
package ru.priridex.cesarcar_home.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ru.priridex.cesarcar_home.R;

/**
 * Year/month/day picker shown as a bottom dialog: a top bar with cancel and submit, a divider
 * line and three wheels with their labels. Submit reports the picked date as zero-padded strings
 * ("2024", "03", "05"); months are 1-based.
 */
public class CustomDatePicker {

    /** Year, month and day wheels. */
    public static final int YEAR_MONTH_DAY = 0;

    /**
     * Month and day arrive two digits wide, while the year is String.valueOf of the int and is not
     * padded.
     */
    public interface OnYearMonthDayPickListener {
        void onYearMonthDayPicked(String year, String month, String day);
    }

    public final Activity activity;
    public final int mode;
    /**
     * By default the range is 50 years on each side of the construction year, so a current year Y
     * gives Y-50 to Y+50.
     */
    public int startYear;
    public int endYear;
    /**
     * These start at today's date and are overwritten only by submit, not by cancel.
     */
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    /**
     * Colours are ARGB ints and are read only while show() builds the views, so changing them
     * affects only dialogs shown afterwards.
     */
    public int accentColor = 0xFF0075C0;
    public int backgroundColor = 0xFFFFFFFF;
    public int textColor = 0xFF000000;
    public int labelTextColor = 0xFF000000;
    public int dividerColor = 0xFF0075C0;
    public OnYearMonthDayPickListener onDatePickListener;

    public CustomDatePicker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        Calendar c = Calendar.getInstance();
        selectedYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to keep the 1-based month used by the wheel
        // and by daysInMonth.
        selectedMonth = c.get(Calendar.MONTH) + 1;
        selectedDay = c.get(Calendar.DATE);
        startYear = selectedYear - 50;
        endYear = selectedYear + 50;
    }

    /**
     * The range takes effect on the next show(), which clamps the selected year into it.
     */
    public void setYearRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * month is 1-based (January is 1).
     */
    public void setSelectedDate(int year, int month, int day) {
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    /**
     * Every call creates a new Dialog and new views, so nothing from an earlier dialog is reused.
     */
    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        LinearLayout topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = createTopButton(activity.getString(R.string.cancel));
        Button submit = createTopButton(activity.getString(R.string.confirm));
        View space = new View(activity);
        topBar.addView(cancel);
        // A zero-width spacer with weight 1 takes the free width, which puts cancel at the left
        // edge and submit at the right.
        topBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        topBar.addView(submit);
        root.addView(topBar);

        View divider = new View(activity);
        divider.setBackgroundColor(dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        // A selected year outside the range starts the wheel at the nearer end, e.g. a year above
        // endYear shows endYear.
        final NumberPicker yearPicker = createWheel(startYear, endYear, Math.max(startYear, Math.min(endYear, selectedYear)));
        final NumberPicker monthPicker = createWheel(1, 12, Math.max(1, Math.min(12, selectedMonth)));
        // The day wheel's maximum must come from the already clamped year and month, so the
        // clamped day is set afterwards; a preset day 31 in a 30-day month shows 30.
        final NumberPicker dayPicker = createWheel(1, daysInMonth(yearPicker.getValue(), monthPicker.getValue()), 1);
        dayPicker.setValue(Math.max(1, Math.min(dayPicker.getMaxValue(), selectedDay)));
        wheels.addView(yearPicker);
        wheels.addView(createLabel(activity.getString(R.string.picker_year)));
        wheels.addView(monthPicker);
        wheels.addView(createLabel(activity.getString(R.string.picker_month)));
        wheels.addView(dayPicker);
        wheels.addView(createLabel(activity.getString(R.string.picker_day)));
        root.addView(wheels);

        // The day wheel follows the length of the picked month (28 to 31 days).
        NumberPicker.OnValueChangeListener monthLengthListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The maximum is recomputed from both wheels on any change; NumberPicker pulls a
                // current day above the new maximum down to it, e.g. 31 becomes 30 on moving to a
                // 30-day month.
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(monthLengthListener);
        monthPicker.setOnValueChangedListener(monthLengthListener);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Storing the values here makes the next show() open at this pick.
                selectedYear = yearPicker.getValue();
                selectedMonth = monthPicker.getValue();
                selectedDay = dayPicker.getValue();
                // Without a listener the pick is only stored in the selected fields.
                if (onDatePickListener != null) {
                    onDatePickListener.onYearMonthDayPicked(String.valueOf(selectedYear),
                            String.format(Locale.US, "%02d", selectedMonth),
                            String.format(Locale.US, "%02d", selectedDay));
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window gets the same background as the content, sits at the bottom of the screen
            // and spans its full width.
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public final Button createTopButton(String text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(accentColor);
        // A colour of 0 is fully transparent, so only the accent-coloured text of the button
        // shows.
        button.setBackgroundColor(0);
        return button;
    }

    public final NumberPicker createWheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setTextColor(textColor);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so
        // values are changed by scrolling rather than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    public final TextView createLabel(String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(labelTextColor);
        return label;
    }

    /**
     * Calendar.clear() resets every field first, so the result depends only on year and month;
     * month is 1-based and shifted to Calendar's 0-based month. Month 4 gives 30, and month 2
     * gives 29 in a leap year and 28 otherwise.
     */
    public static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
