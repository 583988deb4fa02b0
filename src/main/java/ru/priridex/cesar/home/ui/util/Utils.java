package ru.priridex.cesar.home.ui.util;

import android.app.Activity;
import android.view.View;

import ru.priridex.cesar.home.util.KeyboardUtils;

public class Utils {

    private Utils() { }

    /**
     * Hides the soft keyboard of the activity's focused view, or of its window when nothing has
     * focus.
     * @param activity The activity to hide keyboard in
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        KeyboardUtils.hideSoftInputForSingleView(view);
    }

}
