/*
 * Holds an activity and a broadcast receiver that aborts each broadcast it gets; onStart and
 * onStop do nothing.
 */
package ru.priridex.cesarcar_home.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressLint("SimpleDateFormat")
public class PushActivityHelper {

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In an ordered broadcast this stops delivery to receivers of lower priority.
            abortBroadcast();
        }
    };

    public Activity activity;

    public PushActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
    }

    public void onStop() {
    }

}
