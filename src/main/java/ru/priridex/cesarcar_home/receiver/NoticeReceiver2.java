/*
 * Turns the PushBody parcelable extra into a system notification that opens MainTabScreen2 when
 * tapped. The shown text is derived from the body's message. The notification gets fixed vibration
 * and green light settings and is posted twice under id 1919, the second time after setting the
 * auto-cancel flag on the built object.
 */
package ru.priridex.cesarcar_home.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.PushBody;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;

public class NoticeReceiver2  extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context c, Intent intent) {
		
		final PushBody pushBody = (PushBody) intent.getParcelableExtra("pushBody");

		// With no body there is nothing to show, so no notification is posted.
		if (pushBody == null) {
		    return;
        }
		String message = "";
        // A null message shows the unknown_error string and an empty one stays empty. Any message
        // containing the second_push text is reduced to exactly that text: a message made of a
        // prefix, second_push and a suffix shows only second_push.
        if (pushBody.getMessage() == null) {
            message = c.getString(R.string.unknown_error);
        } else if (pushBody.getMessage().isEmpty()) {
            message = "";
        } else {
            message = pushBody.getMessage().contains(c.getString(R.string.second_push)) ? c.getString(R.string.second_push) : pushBody.getMessage();
        }

        final String messageShow = message;

		
		Intent myIntent = new Intent(c, MainTabScreen2.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only this PendingIntent is attached to the builder.
		PendingIntent contentIntent = PendingIntent.getActivity(c , 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = new Notification.Builder(c);
		final String appName = c.getString(R.string.app_name);
		
		
		// The ticker uses the raw message, while the content text uses the derived messageShow.
		builder.setContentIntent(contentIntent)
		            .setSmallIcon(R.drawable.icon)
		            .setTicker(pushBody.getMessage())
		            .setContentTitle(appName)
		            .setWhen(System.currentTimeMillis())
		            .setContentText(messageShow)
		            .setAutoCancel(true)
		            .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
		            .setLights(Color.GREEN, 3000, 3000);

		Notification n = builder.build();

		final NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again under the same id 1919 replaces the earlier notification rather than
		// adding a second one.
		nm.notify(1919, n);

		n.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(1919, n);
    }
	
	
}
