/*
 * Reacts to any broadcast, without checking its action, by queuing TrinketStateService2 work
 * tagged UPDATE_HISTORY_LOCATION, so stored history and trinket addresses are geocoded again.
 */
package ru.priridex.cesarcar_home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarcar_home.service.TrinketStateService2;

public class LocaleChangedReciever2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentTrinketService2 = new Intent(context, TrinketStateService2.class);
		intentTrinketService2.putExtra("INTENT_TYPE", "UPDATE_HISTORY_LOCATION");
		TrinketStateService2.enqueueWorking(context, intentTrinketService2);
	}

}
