package ru.priridex.cesarcar_home.data.dataprovider.service;

import android.content.Context;
import android.util.Log;

import ru.priridex.cesarcar_home.http.RemoteServiceAdapter;
import ru.priridex.cesarcar_home.model.request.PushInfo;

/**
 * Runs on its own thread after a command was sent and asks the server for a reserve push with the
 * command result, so the result still arrives when the first push is lost. Failures are only
 * logged.
 */
public class ReservePushRunnable implements Runnable {

    public final Context context;
    public final String vehicleId;
    public final String commandCode;
    public final long cmdId;
    public final RemoteServiceAdapter remoteAdapter;

    public ReservePushRunnable(Context context, String vehicleId, String commandCode, long cmdId, RemoteServiceAdapter remoteAdapter) {
        this.context = context;
        this.vehicleId = vehicleId;
        this.commandCode = commandCode;
        this.cmdId = cmdId;
        this.remoteAdapter = remoteAdapter;
    }

    @Override
    public void run() {
        PushInfo pushInfo = new PushInfo();
        pushInfo.setObjectId(vehicleId);
        pushInfo.setCmdCode(commandCode);
        pushInfo.setCmdId(Long.toString(cmdId));
        try {
            remoteAdapter.sendReservePush(pushInfo).execute();
        } catch (Exception ex) {
            Log.e("ReservePushRunnable", String.format("Failed send reservePush: %s", ex.fillInStackTrace()));
        }
    }
}
