// Stand-in for AndroidPicker (cn.qqtheme.framework.picker, 1.x API): the library is not served here. A
// picker dialog over a list of options: a top bar (cancel, title, submit), a wheel of the options with a
// label after it; submit calls OnOptionPickListener.onOptionPicked with the option shown. The wheel is the
// platform NumberPicker. (In the library the setters come from its WheelPicker/ConfirmPopup bases.)
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class OptionPicker {

    protected final Activity activity;
    protected final ArrayList<String> options = new ArrayList<>();
    private OnOptionPickListener onOptionPickListener;
    private String selectedOption = "";
    private String label = "";
    private int textColor = 0xFF0288CE;
    private int topLineColor = 0xFFDDDDDD;
    private int topBackgroundColor = Color.WHITE;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private CharSequence submitText;
    private Dialog dialog;

    public OptionPicker(Activity activity, String[] options) {
        this.activity = activity;
        this.options.addAll(Arrays.asList(options));
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelectedItem(String option) {
        this.selectedOption = option;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    /** Number of items shown above and below the selected one: the platform wheel always shows one. */
    public void setOffset(int offset) {
    }

    /** Colour of the selected item and the label. */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    public void setTopBackgroundColor(int topBackgroundColor) {
        this.topBackgroundColor = topBackgroundColor;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setSubmitTextColor(int submitTextColor) {
        this.submitTextColor = submitTextColor;
    }

    public void setSubmitText(CharSequence submitText) {
        this.submitText = submitText;
    }

    public void show() {
        if (options.isEmpty()) {
            throw new IllegalArgumentException("please initial options at first, can't be empty");
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(makeView());
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private View makeView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setBackgroundColor(topBackgroundColor);
        TextView cancel = new TextView(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setTextColor(cancelTextColor);
        cancel.setOnClickListener(v -> dismiss());
        View space = new View(activity);
        TextView submit = new TextView(activity);
        submit.setText(submitText != null ? submitText : activity.getString(android.R.string.ok));
        submit.setTextColor(submitTextColor);
        top.addView(cancel);
        top.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        top.addView(submit);
        root.addView(top);
        View topLine = new View(activity);
        topLine.setBackgroundColor(topLineColor);
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout center = new LinearLayout(activity);
        center.setOrientation(LinearLayout.HORIZONTAL);
        center.setGravity(Gravity.CENTER);
        android.widget.NumberPicker wheel = new android.widget.NumberPicker(activity);
        wheel.setMinValue(0);
        wheel.setMaxValue(options.size() - 1);
        wheel.setDisplayedValues(options.toArray(new String[0]));
        wheel.setWrapSelectorWheel(false);
        wheel.setTextColor(textColor);
        int index = options.indexOf(selectedOption);
        wheel.setValue(index >= 0 ? index : 0);
        selectedOption = options.get(wheel.getValue());
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> selectedOption = options.get(newVal));
        center.addView(wheel);
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setTextColor(textColor);
        center.addView(labelView);
        root.addView(center);

        submit.setOnClickListener(v -> {
            dismiss();
            if (onOptionPickListener != null) {
                onOptionPickListener.onOptionPicked(selectedOption);
            }
        });
        return root;
    }

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }
}
