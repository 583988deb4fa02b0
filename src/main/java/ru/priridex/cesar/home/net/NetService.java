/*
 * Queues arm, disarm and refresh requests and runs them off the main thread. The static enqueue
 * helpers pack an action name with IMEI, PIN and, where needed, an area index and target state
 * into an Intent. They hand it to JobIntentService under one shared job id. onHandleWork later
 * reads the same keys back and passes them to a RequestWorker it builds for that job.
 */
package ru.priridex.cesar.home.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.util.RequestWorker;

public class NetService extends JobIntentService {
    public String channelName = "NetServiceChannel";
    public int notificationId = 7711;

    /**
     * JobIntentService requires all work for one service class to use the same id, so every
     * enqueue here passes this single value.
     */
    public static int jobId = 1000;

    // actions
    public static String changeOneAction = "CHANGE_ONE";
    public static String changeAllAction = "CHANGE_ALL";
    public static String updateAllAction = "UPDATE_ALL";

    // keys
    public static String imeiKey = "IMEI";
    /**
     * Writer and reader share these keys. IMEI and PIN are read from the extras Bundle with
     * getLong and getString, so they must be put in as a long and a String, or the reads give 0
     * and null.
     */
    public static String pinKey = "PIN";
    public static String indexKey = "INDEX";
    public static String nextStateKey = "NEXT_STATE";

    /**
     * A new instance replaces this field on every handled job, built around the current
     * MainTabScreen instance.
     */
    public RequestWorker requestWorker;

    public static void enqueueWorking(final Context context, Intent intent) {
        enqueueWork(context, NetService.class, jobId, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on JobIntentService's background thread, one Intent at a time. Index and next state
     * default to 0 when absent, so an Intent missing them still dispatches with area 0 or state 0.
     */
    @Override
    public void onHandleWork(@NotNull Intent intent) {
        requestWorker = new RequestWorker(MainTabScreen.getInstance());
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        // An Intent whose action matches none of the three constants falls through every branch
        // and does nothing.
        if (changeOneAction.equals(action)) {
            String pin = bundle.getString(pinKey);
            long imei = bundle.getLong(imeiKey);
            long index = intent.getLongExtra(indexKey, 0L);
            int nextState = intent.getIntExtra(nextStateKey, 0);
            requestWorker.armOrDisarmArea(pin, imei, index, nextState);
        } else if (changeAllAction.equals(action)) {
            String pin = bundle.getString(pinKey);
            long imei = bundle.getLong(imeiKey);
            int nextState = intent.getIntExtra(nextStateKey, 0);
            requestWorker.armOrDisarmAll(pin, imei, nextState);
        } else if (updateAllAction.equals(action)){
            String pin = bundle.getString(pinKey);
            long imei = bundle.getLong(imeiKey);
            requestWorker.refreshAllStates(pin, imei);
        }
    }

    /**
     * Key names match the reads in onHandleWork, and imei goes in as a long extra, which is what
     * bundle.getLong expects.
     */
    public static void enqueueChangeOne(final Context context, final long imei, final String pin, final long index, final int nextState) {
        Intent intent = new Intent(context, NetService.class)
                .setAction(changeOneAction)
                .putExtra(imeiKey, imei)
                .putExtra(pinKey, pin)
                .putExtra(indexKey, index)
                .putExtra(nextStateKey, nextState);
        enqueueWorking(context, intent);
    }

    public static void enqueueChangeAll(final Context context, final long imei, final String pin, final int nextState) {
        Intent intent = new Intent(context, NetService.class);
        intent.setAction(changeAllAction);
        intent.putExtra(imeiKey, imei);
        intent.putExtra(pinKey, pin);
        intent.putExtra(nextStateKey, nextState);
        enqueueWorking(context, intent);
    }

    public static void enqueueUpdateAll(final Context context, final long imei, final String pin) {
        Intent intent = new Intent(context, NetService.class);
        intent.setAction(updateAllAction);
        intent.putExtra(imeiKey, imei);
        intent.putExtra(pinKey, pin);
        enqueueWorking(context, intent);
    }
}
