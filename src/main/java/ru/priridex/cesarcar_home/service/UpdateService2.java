/*
 * A job-queued service whose only work is to call Updater.sendLoadingBroadcast. The incoming
 * intent's contents are ignored. Receivers queue work through enqueueWorking, which passes the
 * shared job id.
 */
package ru.priridex.cesarcar_home.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import ru.priridex.cesarcar_home.view.Updater;

public class UpdateService2 extends JobIntentService {

	public String channelName = "UpdaterChannel";
	public int notificationId = 9933;

	/**
	 * JobIntentService needs this same id for every UpdateService2 job.
	 */
	public static int jobId = 22;

	public static void enqueueWorking(Context context, Intent work) {
		enqueueWork(context, UpdateService2.class, jobId, work);
	}

	public UpdateService2() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onHandleWork(@NonNull Intent intent) {
		// Each queued intent leads to exactly one call.
		Updater.sendLoadingBroadcast(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
