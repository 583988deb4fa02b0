/*
 * Static helpers for a title area of an activity. showTitle, hideTitle, setTitleStatus,
 * showSuccessTitle and showLoadingTitle have empty bodies. showTitleRes resolves a string resource
 * and passes it to showTitle. scheduleTitleHide starts a thread that waits about four seconds and
 * then calls hideTitle on the activity's UI thread.
 */
package ru.priridex.cesarcar_home.view;

import android.app.Activity;

public class TitleManager {
    /**
     * Private constructor, so only the static methods are used.
     */
    private TitleManager() {}

    public enum TitleStatus {
        TitleStatusLoading,
        TitleStatusFailed,
        TitleStatusSuccesed
    }

    public static void showTitleRes(final Activity activity, int id_str) {
        showTitle(activity, activity.getString(id_str));
    }

    public static void showTitle(final Activity activity, final String t) {
    }

    public static void hideTitle(final Activity activity) {
    }

    public static void setTitleStatus(Activity activity, String t, boolean removeAfterDelay) {
    }

    public static void showSuccessTitle(Activity activity) {
    }

    public static void scheduleTitleHide(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // Waits on the Runnable's own monitor, which nothing else notifies, so
                        // this works as a 4000 ms sleep.
                        wait(4000);
                    }
                } catch (Exception e) {
                    // An interrupted wait is ignored, and the hide still runs.
                    String msg = "wait error:" + e.toString();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TitleManager.hideTitle(activity);
                    }
                });
            }
        }).start();
    }

    public static void showLoadingTitle(Activity activity) {
    }
}
