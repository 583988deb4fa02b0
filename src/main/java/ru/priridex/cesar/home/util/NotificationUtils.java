/*
 * Posts a notification that a screenshot was saved; tapping it opens the image in an external
 * viewer through a content URI. The notification ID is fixed, so each call replaces the previous
 * screenshot notification instead of adding another.
 */
package ru.priridex.cesar.home.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import ru.priridex.cesar.home.R;

public class NotificationUtils {

    private static final int SCREENSHOT = 10001;
    private static final String SCREENSHOT_CHANNEL_ID = "screenshot";

    public static void showSaveScreenshot(Context context, File file) {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        // A file:// URI may not leave the app, so the viewer gets a content URI with read access.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        notificationIntent.setDataAndType(uri, "image/*");
        // The viewer can read the content URI only because this grant is on the intent.
        notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_CANCEL_CURRENT drops an earlier pending intent with the same request code, so a tap
        // opens the newest file; FLAG_IMMUTABLE stops the receiver from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0
                , notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle("Screenshot save")
                .setContentText("click to open screenshot")
                .setTicker("Screenshot save")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26+ the channel is created, which is allowed repeatedly with the same ID, and set
        // on the builder so the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(SCREENSHOT_CHANNEL_ID,
                    "Screenshots", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(SCREENSHOT_CHANNEL_ID);
        }
        Notification notification = builder.build();
        notificationManager.notify(SCREENSHOT, notification);
    }

}
