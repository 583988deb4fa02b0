/*
 * Shows long toasts at the top centre of the screen, with one method each for success, error and
 * warning. Each method wraps the message in an HTML font tag with its own fixed colour. The text
 * goes into the markup unescaped, so any HTML inside it is parsed too.
 */
package ru.priridex.cesarcar_home.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

public class ToastUtil {

    public static void showSuccess(String text, Context context) {
        final Toast tag = Toast.makeText(context, HtmlCompat.fromHtml("<font color='#25a846'>" + text + "</font>", 0), Toast.LENGTH_LONG);
        tag.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
        tag.show();
    }

    public static void showError(String text, Context context) {
        final Toast tag = Toast.makeText(context, HtmlCompat.fromHtml("<font color='#eb1c23'>" + text + "</font>", 0), Toast.LENGTH_LONG);
        tag.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
        tag.show();
    }

    public static void showWarning(String text, Context context) {
        final Toast tag = Toast.makeText(context, HtmlCompat.fromHtml("<font color='#ffd500'>" + text + "</font>", 0), Toast.LENGTH_LONG);
        tag.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
        tag.show();
    }
}
