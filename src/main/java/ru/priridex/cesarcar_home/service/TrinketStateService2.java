/*
 * A background worker that takes intents through JobIntentService and dispatches on their
 * INTENT_TYPE extra. Command and push intents become TrinketCommand objects run by processCommand.
 * Data requests either broadcast the stored history or record a failed command.
 * UPDATE_HISTORY_LOCATION re-geocodes stored history items and trinket states. Results leave the
 * service only as LocalBroadcastManager broadcasts carrying copies of lists read from
 * LocalService. Work is queued through enqueueWorking so every call shares job id 1010.
 */
package ru.priridex.cesarcar_home.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.trinketmaket.command.TrinketCommand;
import ru.priridex.cesarcar_home.model.trinketmaket.command.TrinketCommandFactory;
import ru.priridex.cesarcar_home.model.trinketmaket.command.history.TrinketCommandHistory;

public class TrinketStateService2 extends JobIntentService {

    public String channelName = "TrinketStateService2Channel";
    public int notificationId = 8822;

    /**
     * JobIntentService requires all work enqueued for one service class to use the same job id.
     */
    public static int jobId = 1010;

    public static void enqueueWorking(Context context, Intent work) {
        enqueueWork(context, TrinketStateService2.class, jobId, work);
    }

    public TrinketStateService2() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs a command in two gated phases. The command is processed and saved locally only if
     * sendStartIntent returns true, and its history is written only if sendResultIntent returns
     * true. A null command does nothing.
     */
    public final void processCommand(TrinketCommand trinketCommand) {
        Context context = getApplicationContext();

        if (trinketCommand != null) {

            if (trinketCommand.sendStartIntent(context)) {
                trinketCommand.proccesCommand(context);
                trinketCommand.proccesToLocalStorage(context);
            }

            if (trinketCommand.sendResultIntent(context)) {
                trinketCommand.proccesHistory(context);
            }


        }
    }

    /**
     * Reads all stored history items and broadcasts them under ALL_HISTORY_EXTRA. A null or empty
     * list sends no broadcast, so listeners get no reply at all.
     */
    public final void sendAllHistory() {
        DataProvider dataProvider = DataProvider.getInstance(getApplicationContext());
        LocalService localService = dataProvider.createLocalService(this);

        List<HistoryItem> historyItemsList = localService.getHistoryItems();

        if (historyItemsList != null && historyItemsList.size() > 0) {
            // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
            ArrayList<HistoryItem> copyHistory = new ArrayList<HistoryItem>(historyItemsList);

            Intent intent = new Intent("com.cesar.home.subaruconnect.dataprovider.getallhistory");
            intent.putParcelableArrayListExtra("ALL_HISTORY_EXTRA", copyHistory);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    public final void handleCommandIntent(Intent intent){
        TrinketCommand command = TrinketCommandFactory.commandFromIntent(intent);
        processCommand(command);
    }

    /**
     * Returns true when the request is consumed here, or false to make onHandleWork fall back to
     * treating the intent as a command. ALL_HISTORY_EXTRA always counts as handled.
     * DATAREQUEST_SET_CHECK_FAIL_COMMAND counts only when the factory yields a command, and even
     * then the error is recorded only if that command is still in progress for the trinket id.
     */
    public final boolean handleDataRequest(Intent intent) {
        String datarequestType = intent.getStringExtra("DATAREQUEST_TYPE");

        if (datarequestType == null) {
            return false;
        }

        if (datarequestType.equals("ALL_HISTORY_EXTRA")) {
            sendAllHistory();
            return true;
        }

        if (datarequestType.equals("DATAREQUEST_SET_CHECK_FAIL_COMMAND")) {
            TrinketCommandHistory command = TrinketCommandFactory.commandForErrorIntent(intent);

            // -1 is used when the intent has no TRINKET_ID and is passed on as is.
            long trinketId = intent.getLongExtra("TRINKET_ID", -1);
            String errorMessage = intent.getStringExtra("TRINKET_CMD_ERROR_REASON");

            if (command != null) {
                if (command.isCommandInProgress(trinketId, getApplicationContext())) {
                    command.processErrorMessage(errorMessage, trinketId, getApplicationContext());
                }
                return true;
            }
        }
        return false;
    }

    public final void handlePushIntent(Intent intent){
        // Unlike the command path, the factory here also receives this service.
        TrinketCommand command = TrinketCommandFactory.commandFromPushIntent(intent, this);
        processCommand(command);
    }

    /**
     * Works in two passes. First, every item with a non-empty address is cleared and saved. Then
     * the list is reloaded, each item is reverse-geocoded in the R.string.language language and
     * saved, and the full list is broadcast on the same action sendAllHistory uses. Reloading
     * means the second pass works on the stored state rather than the first list.
     */
    public final void updateHistoryGeocoding() {
        DataProvider dataProvider = DataProvider.getInstance(getApplicationContext());
        LocalService localService = dataProvider.createLocalService(this);
        List<HistoryItem> historyItemsList = localService.getHistoryItems();

        if (historyItemsList != null && historyItemsList.size() > 0) {
            RemoteService remoteService = DataProvider.getInstance(getApplicationContext()).getRemoteService();

            // Clear previously stored addresses
            for (HistoryItem historyItem : historyItemsList) {
                if (historyItem.getAddressFromGeocoding() != null && historyItem.getAddressFromGeocoding().length() > 0) {
                    historyItem.setAddressFromGeocoding(null);
                    localService.saveHistoryItem(historyItem);
                }
            }
            // Geocode empty addresses
            historyItemsList = localService.getHistoryItems();
            for (HistoryItem historyItem : historyItemsList) {
                // Makes one reverseGeocode call per item on the worker thread and stores whatever
                // it returns.
                historyItem.setAddressFromGeocoding(remoteService.reverseGeocode(historyItem.getLatitude(), historyItem.getLongitude(), getString(R.string.language)));
                localService.saveHistoryItem(historyItem);
            }

            ArrayList<HistoryItem> copyHistory = new ArrayList<HistoryItem>(historyItemsList);

            Intent intent = new Intent("com.cesar.home.subaruconnect.dataprovider.getallhistory");
            intent.putParcelableArrayListExtra("ALL_HISTORY_EXTRA", copyHistory);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Applies the same clear, reload and geocode sequence as updateHistoryGeocoding to trinket
     * states, then broadcasts them as the remote object list.
     */
    public final void updateTrinketStateGeocoding() {
        DataProvider dataProvider = DataProvider.getInstance(this);
        LocalService localService = dataProvider.createLocalService(this);

        List<TrinketState> trinketStateList = localService.getTrinketStates();

        if (trinketStateList != null && trinketStateList.size() > 0) {
            RemoteService remoteService = DataProvider.getInstance(this).getRemoteService();

            // Clear previously stored addresses
            for (TrinketState trinketState : trinketStateList) {
                if (trinketState.getAddressFromGeocoding() != null && trinketState.getAddressFromGeocoding().length() > 0) {
                    trinketState.setAddressFromGeocoding(null);
                    localService.saveTrinketState(trinketState);
                }
            }
            // Geocode empty addresses
            trinketStateList = localService.getTrinketStates();
            for (TrinketState trinketState : trinketStateList) {
                trinketState.setAddressFromGeocoding(remoteService.reverseGeocode(trinketState.getLatitude(), trinketState.getLongitude(), getString(R.string.language)));
                localService.saveTrinketState(trinketState);
            }

            // The action is the package name, a colon and the fixed suffix, so only receivers
            // registered for that composed string get the refreshed states. Both flags are sent as
            // false.
            String intentGetObjectsName = getApplicationContext().getPackageName()+":"+ "com.cesar.home.dataprovider.getobjects";
            ArrayList<TrinketState> copyTrinkets = new ArrayList<TrinketState>(trinketStateList);

            Intent intent = new Intent(intentGetObjectsName);

            intent.putExtra("TRINKETS_IS_LOCAL_EXTRA", false);
            intent.putExtra("TRINKETS_DOWNLOADING_FROM_LOGIN", false);
            intent.putParcelableArrayListExtra("TRINKETS_EXTRA", copyTrinkets);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Each INTENT_TYPE value is compared separately, and a null or unknown type does nothing. A
     * data request that handleDataRequest rejects is retried as a command intent. Location updates
     * run history first and trinket states second.
     */
    @Override
    public void onHandleWork(Intent intent) {
        String intentType = intent.getStringExtra("INTENT_TYPE");

        if(intentType != null) {
            if (intentType.equals("INTENT_TYPE_COMMAND")) {
                handleCommandIntent(intent);
            }

            if (intentType.equals("INTENT_TYPE_PUSH")) {
                handlePushIntent(intent);
            }

            if (intentType.equals("INTENT_TYPE_DATAREQUEST")) {
                if (handleDataRequest(intent)) {
                    return;
                } else {
                    handleCommandIntent(intent);
                }
            }

            if (intentType.equals("UPDATE_HISTORY_LOCATION")) {
                updateHistoryGeocoding();
                updateTrinketStateGeocoding();
            }
        }
    }

}
