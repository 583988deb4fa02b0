package com.dravera.android.androidframework.util.system_utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class BrowserUtils {

    private BrowserUtils() {
        // Класс содержащий только статические методы
    }

    /**
     * Открыть страницу во внешнем браузере.
     */
    public static void openWebPage(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        activity.startActivity(intent);
    }
}
