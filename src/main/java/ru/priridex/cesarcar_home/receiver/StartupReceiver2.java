/*
 * Queues UpdateService2 work on any broadcast it receives, without checking the action, so an
 * update runs each time it fires.
 */
package ru.priridex.cesarcar_home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarcar_home.service.UpdateService2;

public class StartupReceiver2 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		UpdateService2.enqueueWorking(context, new Intent(context, UpdateService2.class));
	}
}
