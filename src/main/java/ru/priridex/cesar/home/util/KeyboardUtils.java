/*
 * Hides the soft keyboard for the window a given view belongs to; a null view and a missing input
 * service are both ignored.
 */
package ru.priridex.cesar.home.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    private KeyboardUtils() { }

    /**
     * Hide keyboard via input manager.
     * @param view The view to hide keyboard
     */
    public static void hideSoftInputForSingleView(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // A flags value of 0 hides the keyboard however it was shown.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
