/*
 * Broadcasts the stored auto-start schedule and then refreshes it for one trinket. sendStartIntent
 * reads every stored record into autoStartSchedule and broadcasts it. proccesCommand fetches this
 * trinket's schedules and calls merge, which drops this trinket's records from the list and from
 * storage. sendResultIntent then broadcasts what is left.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.response.AutoStartEngineScheduleResponse;

public class TrinketCommandGetAutoStartSchedule extends TrinketCommandBase
{
    /**
     * Filled by sendStartIntent with every stored record, not only this trinket's records.
     */
    private ArrayList<AutoStartRecord> autoStartSchedule = new ArrayList<>();
    /**
     * Must parse as a long for sendResultIntent and merge; otherwise Long.parseLong throws
     * NumberFormatException.
     */
    private String trinketId = "";
    /**
     * Never changed in this class, so sendStartIntent always returns true.
     */
    private boolean onlyLocalData = false;

    public TrinketCommandGetAutoStartSchedule(String trinketId)
    {
        this.trinketId = trinketId;
    }

    @Override
    public void proccesCommand(Context context) {
        setupRemoteService(context);
        setupLocalService(context);

        merge(remoteService.getAutoStartSchedules(trinketId));
    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public boolean sendResultIntent(Context context) {
        Intent intent = new Intent("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");
        intent.putExtra("TRINKET_ID", Long.parseLong(trinketId));

        // The list is attached even when empty, whereas the start broadcast leaves an empty list
        // out.
        if(autoStartSchedule != null) {
            intent.putParcelableArrayListExtra("x.AUTO_START_SCHEDULE", autoStartSchedule);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean sendStartIntent(Context context) {
        Intent intent = new Intent("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");

        setupLocalService(context);

        List localData = localService.getAutoStartRecords();

        if(localData != null)
        {
            autoStartSchedule = new ArrayList(localData);
        }

        intent.putExtra("TRINKET_ID", trinketId);

        if(autoStartSchedule != null && autoStartSchedule.size() > 0) {
            intent.putParcelableArrayListExtra("x.AUTO_START_SCHEDULE", autoStartSchedule);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return !onlyLocalData;
    }

    @Override
    public String statusTextForIntent(Context context)
    {
        return null;
    }

    /**
     * Collects the matching records first and removes them in a second loop, because removing from
     * autoStartSchedule while iterating over it would throw ConcurrentModificationException. Each
     * removed record is also deleted from storage by its id.
     */
    private void merge(List<AutoStartEngineScheduleResponse> schedules)
    {
        if(autoStartSchedule != null || !autoStartSchedule.isEmpty())
        {
            ArrayList<AutoStartRecord> onDelete = new ArrayList<>();
            for (AutoStartRecord record: autoStartSchedule) {
                if(record.getTrinketId() == Long.parseLong(trinketId)) {
                    onDelete.add(record);
                }
            }

            for (AutoStartRecord record: onDelete) {
                autoStartSchedule.remove(record);
                localService.deleteAutoStartRecord(record.getId());
            }
        }
    }
}
