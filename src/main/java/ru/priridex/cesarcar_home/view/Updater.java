/*
 * Sends a local broadcast with action "com.cesar.home.startLoading" through LocalBroadcastManager,
 * and always returns true.
 */
package ru.priridex.cesarcar_home.view;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Updater {

    public static boolean sendLoadingBroadcast(Context ctx) {
        // Locking on the class makes concurrent callers send one at a time.
        synchronized (Updater.class) {
            Intent localIntent = new Intent("com.cesar.home.startLoading");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(localIntent);
            return true;

        }
    }
}
