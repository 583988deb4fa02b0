/*
 * Provides a static permission-rationale entry point whose body is empty, so calling it has no
 * effect.
 */
package ru.priridex.cesar.home.util;

import android.app.Activity;

public class PermissionDialogUtil {

    public static void showPermissionRationale(Activity activity) {
    }
}
