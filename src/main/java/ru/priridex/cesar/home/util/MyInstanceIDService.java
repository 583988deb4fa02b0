/*
 * Fetches the Firebase instance ID token in a background job, stores it in the default shared
 * preferences under "gcmToken", and then sends a local broadcast that registration is complete.
 * Work arrives through enqueueWorking under a fixed job ID. If the token request fails, or throws
 * while it is being set up, "sentTokenToServer" is stored as false. The fetch is asynchronous, so
 * storing and broadcasting happen in a listener after onHandleWork has started the request.
 */
package ru.priridex.cesar.home.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.jetbrains.annotations.NotNull;

public class MyInstanceIDService extends JobIntentService {
    /**
     * Notification and channel IDs for the foreground notification.
     */
    public int noty_id = 6600;
    public String channel_id = "MyInstanceIDServiceChannel";

    private static final String TAG = "RegIntentService";

    /**
     * Every enqueue for this service class must use this same ID.
     */
    private static int JOB_ID = 99;

    /**
     * On API 26+ the channel must exist before the notification uses it; the service is then put
     * in the foreground with an ongoing notification.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are only available in OREO and higher.
            // So, add a check on SDK version.
            NotificationChannel notificationChannel =
                    new NotificationChannel(channel_id,
                            channel_id, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, channel_id)
                .setContentText("NetService Noty")
                .setOngoing(true)
                .setAutoCancel(false)
                .build();

        startForeground(noty_id, notification);
    }

    public static void enqueueWorking(Context context, Intent intent) {
        enqueueWork(context, MyInstanceIDService.class, JOB_ID, intent);
    }

    public MyInstanceIDService() {
        super();
    }

    /**
     * Saves the token in the default SharedPreferences.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes to disk asynchronously, but readers in the same process see the value at
        // once.
        sp.edit().putString("gcmToken", token).apply();

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleWork(@NotNull Intent intent) {
        SharedPreferences connectionPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The catch covers only exceptions thrown while starting the request; a failed request
            // arrives in the listener as an unsuccessful task.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // Records the failure and stops before reading the result.
                            if (!task.isSuccessful()) {
                                connectionPreferences.edit()
                                        .putBoolean("sentTokenToServer", false)
                                        .apply();
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            sendRegistrationToServer(token);


                            // Notify UI that registration has completed.
                            Intent registrationComplete = new Intent("com.cesar.home.registrationComplete");
                            // Receivers registered locally for this action string learn that the
                            // token is now stored.
                            LocalBroadcastManager.getInstance(MyInstanceIDService.this).sendBroadcast(registrationComplete);
                        }
                    });
        } catch (Exception e) {
            // Mark the token as not sent.
            connectionPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
