/*
 * On each broadcast it checks network availability through Utils. With a connection it queues
 * UpdateService2 work. Without one it sends an in-process local broadcast with the DISABLED action
 * instead, so app screens can react to the loss.
 */
package ru.priridex.cesarcar_home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.priridex.cesarcar_home.service.UpdateService2;
import ru.priridex.cesarcar_home.utils.Utils;

public class NetworkStateReceiver2 extends BroadcastReceiver {

    public NetworkStateReceiver2() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utils.isNetworkAvailable(context)) {
            UpdateService2.enqueueWorking(context, new Intent(context, UpdateService2.class));
        } else {
            Intent intentStateReceiver = new Intent("com.cesar.home.NetworkStateReceiver_DISABLED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentStateReceiver);
        }
    }

}
