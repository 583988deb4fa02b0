/*
 * Turns incoming Firebase data pushes into system notifications that open MainTabScreen.
 * onMessageReceived reads pin, title, message, eventTime and eventType from the payload and goes
 * on only if that pin is stored in the local Realm database. eventType "1", "2" or "3" picks a
 * section, camera or pin intent, which goes through showEventNotification. Any other or empty type
 * falls back to the default intent and showNotification. Both show methods build the same
 * notification on the "FireBasePushChannel" channel, differing only in the added eventType extra
 * and how the notification id is chosen.
 */
package ru.priridex.cesar.home.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.util.Map;
import java.util.Random;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	
	/**
	 * Every builder sets CLEAR_TOP with SINGLE_TOP, so a MainTabScreen already on top gets the
	 * intent through onNewIntent instead of a second copy being created; "from_push" marks the
	 * launch as coming from a notification.
	 */
	public final Intent buildCameraIntent(String pin, String eventTime, String cameraId) {
		Intent intent = new Intent(this, MainTabScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("pin", pin);
		intent.putExtra("from_push", true);
		intent.putExtra("cameraId",cameraId);
		intent.putExtra("eventTime",eventTime);
		return  intent;
	}
	
	public final Intent buildPinIntent(String pin) {
		Intent intent = new Intent(this, MainTabScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("pin", pin);
		intent.putExtra("from_push", true);
		return intent;
	}
	
	/**
	 * The "def" extra is the only thing that sets this intent apart from buildPinIntent.
	 */
	public final Intent buildDefaultIntent(String pin) {
		Intent intent = new Intent(this, MainTabScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("pin", pin);
		intent.putExtra("from_push", true);
		intent.putExtra("def", true);
		return intent;
	}
	
	public final Intent buildSectionIntent(String pin, String section, String blockNo) {
		Intent intent = new Intent(this, MainTabScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("pin", pin);
		intent.putExtra("from_push", true);
		intent.putExtra("section", section);
		intent.putExtra("blockNo", blockNo);
		return intent;
	}
	
	/**
	 * Counts PinModelRealm rows whose "pin" field equals the argument; one or more matches gives
	 * true.
	 */
	public final boolean hasPin(String pin, Realm realm) {
		return realm.where(PinModelRealm.class).equalTo("pin", pin).count() > 0;
	}
	
	public final void showNotification(String title,
								  String message,
								  Intent intent) {
		// Each push gets its own request code, so its pending intent keeps its own extras
		// instead of sharing one slot that FLAG_UPDATE_CURRENT would overwrite.
		PendingIntent pendingIntent;
		int requestCode = new Random().nextInt();
		
		// From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
		// there; older versions take UPDATE_CURRENT alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(this,
					requestCode,
					intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getActivity(this,
					requestCode,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		// Channels exist only from Android 8; calling this again with the same id does not add a
		// second channel, so doing it on every push is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("FireBasePushChannel",
					getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		
		// BigTextStyle lets a long message expand past one line, and auto-cancel removes the
		// notification once it is tapped.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "FireBasePushChannel")
				.setSmallIcon(R.drawable.home_with_logo)
				.setContentTitle(title)
				.setContentText(message)
				.setColor(Color.BLUE)
				.setAutoCancel(true)
				.setSound(soundUri)
				.setContentIntent(pendingIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		
		// A random id keeps each plain push as its own notification; only an id collision would
		// replace an earlier one.
		Random random = new Random();
		notificationManager.notify(random.nextInt(), notificationBuilder.build());
	}
	
	public final void showEventNotification(String title,
								  String message,
								  Intent intent,
								  String eventTime,
								  String eventType) {
		PendingIntent pendingIntent;
		// The type is written into the caller's intent here, not in the builders, so the activity
		// can tell which branch produced it.
		intent.putExtra("eventType", eventType);
		int requestCode = new Random().nextInt();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(this,
					requestCode,
					intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getActivity(this,
					requestCode,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("FireBasePushChannel",
					getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "FireBasePushChannel")
				.setSmallIcon(R.drawable.home_with_logo)
				.setContentTitle(title)
				.setContentText(message)
				.setColor(Color.BLUE)
				.setAutoCancel(true)
				.setSound(soundUri)
				.setContentIntent(pendingIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		
		// The long is cut to its low 32 bits, so 4294967297 becomes id 1, and a repeated event
		// time replaces its earlier notification. A push without eventTime gets a random id, as
		// in showNotification. A non-numeric eventTime throws NumberFormatException, which the
		// catch in onMessageReceived absorbs.
		notificationManager.notify(TextUtils.isEmpty(eventTime) ? new Random().nextInt() : (int) Long.parseLong(eventTime), notificationBuilder.build());
	}
	
	/**
	 * A Realm instance is opened per message and closed in finally, whether handling finishes or
	 * throws. The empty catch discards every exception, so a malformed push just shows nothing.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		
		Map<String, String> data = remoteMessage.getData();
		Realm realm = Realm.getDefaultInstance();
		
		try {
			String pin = data.get("pin");
			String mess = data.get("message");
			String title = data.get("title");
			String eventTime = data.get("eventTime");
			
			String eventType = data.get("eventType");
			
			// A pin with no stored row produces no notification at all.
			if (hasPin(pin, realm)) {
				Intent intent = null;
				
				// Types are matched by exact string content: for example "2" builds the camera
				// intent, while "4" leaves intent null.
				if (!TextUtils.isEmpty(eventType)) {
					
					if (eventType.contentEquals("1")) {
						String section = data.get("section");
						String blockNo = data.get("blockNo");
						intent = buildSectionIntent(pin, section, blockNo);
					} else if (eventType.contentEquals("2")) {
						String cameraId = data.get("cameraId");
						intent = buildCameraIntent(pin, eventTime, cameraId);
					} else if (eventType.contentEquals("3")) {
						intent = buildPinIntent(pin);
					}
		
				}
	
				// intent is still null here when eventType was empty or unrecognized; that case
				// gets the "def" intent and a random notification id.
				if (intent != null) {
					showEventNotification(title, mess, intent, eventTime, eventType);
				} else {
					Intent defintent = buildDefaultIntent(pin);
					showNotification(title, mess, defintent);
				}
			}
			
		} catch (Exception e) {
		} finally {
			realm.close();
		}
		
	}
	
	/**
	 * The token is only passed to the superclass and is not stored or sent anywhere in this class.
	 */
	@Override
	public void onNewToken(@NonNull String s) {
		super.onNewToken(s);
	}
	
}
