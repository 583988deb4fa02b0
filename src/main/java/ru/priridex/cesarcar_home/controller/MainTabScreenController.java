/*
 * Connects the main tabbed activity to local broadcasts and keeps the data it shows.
 * registerReceivers subscribes seven receivers through LocalBroadcastManager and then asks for the
 * full history, and unregisterReceivers removes them again. Each status broadcast becomes a
 * StatusTask in the statusTasks queue. The head task's toast runs on the UI thread, and after its
 * delay its TimerTask removes it, hides the title and starts the next task. Trinket and pin lists
 * go into the StatesInstance and PinInstance singletons, history is kept in a static list of at
 * most 10 items, and isRotating marks a trinket data request as in progress.
 */
package ru.priridex.cesarcar_home.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.PinInstance;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.utils.ToastUtil;
import ru.priridex.cesarcar_home.view.TitleManager;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;

/**
 * * Управляет логикой активити и ее состоянием
 */
public class MainTabScreenController {

    /**
     * One queued status notification built from a status broadcast's extras. Because it is an
     * inner class, its action and timer task use the controller's activity, statusTasks and timer.
     */
    public class StatusTask {
        public HistoryItem historyItem;
        public String statusText;
        public boolean isStatusForCommand;
        public long trinketId;
        public int delayMillis;
        public TimerTask timerTask;
        public Runnable action;

        public StatusTask(Intent intent) {
            // Each status stays on screen for 5000 ms before the next queued one starts.
            this.delayMillis = 5000;
            // Falls back to -1 when the broadcast carries no trinket id.
            this.trinketId = intent.getLongExtra("TRINKET_ID", -1);
            this.historyItem = intent.getParcelableExtra("HISTORY_ITEM");
            this.isStatusForCommand = intent.getBooleanExtra("IS_STATUS_FOR_COMMAND", false);
            this.statusText = intent.getStringExtra("STATUS_TEXT");

            String status = intent.getStringExtra("STATUS_FOR_COMMAND");
            // The action is chosen by comparing the STATUS_FOR_COMMAND extra with the TitleStatus
            // names: loading shows a warning toast, failed shows an error toast and succeeded
            // shows a success toast.
            if(status.equals(TitleManager.TitleStatus.TitleStatusLoading.toString()))
                action = this::showLoadingToast;
            else if (status.equals(TitleManager.TitleStatus.TitleStatusFailed.toString()))
                action = this::showFailedToast;
            else if(status.equals(TitleManager.TitleStatus.TitleStatusSuccesed.toString()))
                action = this::showSuccessToast;

            // Runs on the Timer's background thread and locks statusTasks, the same lock
            // statusViewReceiver holds when adding. It removes index 0 because only the head task
            // is ever scheduled. UI work is posted with runOnUiThread.
            this.timerTask = new TimerTask() {
                @Override public void run() {
                    synchronized (statusTasks) {
                    statusTasks.remove(0);
                    activity.runOnUiThread(this::hideTitle);
                    // Chains the queue, so three tasks queued together show one after another over
                    // about 15 seconds, each starting only when the one before it expires.
                    if(statusTasks.size() > 0) {
                        StatusTask t = statusTasks.get(0);
                        activity.runOnUiThread(t.getAction());
                        timer.schedule(t.getTimerTask(), t.getDelay());
                    }
                    }
                }
                private void hideTitle() {
                    TitleManager.hideTitle(activity);
                }
            };
        }

        private void showLoadingToast(){
            ToastUtil.showWarning(this.statusText, activity);
        }

        private void showFailedToast(){
            updateTrinketName();
            ToastUtil.showError(this.statusText, activity);
        }

        private void showSuccessToast(){
            updateTrinketName();
            ToastUtil.showSuccess(this.statusText, activity);
        }

        public TimerTask getTimerTask() {
            return timerTask;
        }

        public int getDelay() {
            return this.delayMillis;
        }

        public Runnable getAction() {
            return action;
        }

        /**
         * Acts only for command statuses. It compares the trinket at the last-viewed login index
         * in StatesInstance with this task's trinketId, and when they differ it reads the stored
         * name for trinketId from preferences.
         */
        public final void updateTrinketName(){
            if(this.isStatusForCommand){
                int loginIndex = loadLoginIndex();
                if (StatesInstance.getInstance().getTrinketStates() != null && StatesInstance.getInstance().getTrinketStates().size() > loginIndex
                        && StatesInstance.getInstance().getTrinketStates().get(loginIndex).getId() != trinketId) {
                    String trinketsName = DataProvider.getInstance(activity).createPreferencesService(activity).getTrinketName(trinketId);
                }
            }
        }
    }

    public final MainTabScreen2 activity;
    /**
     * Filled by trinketsReceiver, or loaded from local storage on first use by getTrinkets.
     */
    public ArrayList<TrinketState> trinkets;
    /**
     * Static, so the value is shared by every controller instance.
     */
    public static ArrayList<OfficeItem> officeItems = null;
    /**
     * FIFO queue of pending statuses whose head is the one on screen. Every access is synchronized
     * on the list itself.
     */
    public final ArrayList<StatusTask> statusTasks = new ArrayList<>();
    /**
     * A single timer thread that runs the expiry of every status task in order.
     */
    public final Timer timer = new Timer();
    /**
     * Static and shared across instances. allHistoryReceiver replaces it wholesale, and
     * statusViewReceiver edits it in place.
     */
    public static ArrayList<HistoryItem> historyItems = new ArrayList<>();

    public final IntentFilter startLoadingFilter = new IntentFilter("com.cesar.home.startLoading");
    /**
     * Replaces the whole static history with the list carried by the broadcast.
     */
    public final BroadcastReceiver allHistoryReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent i) {
            MainTabScreenController.setHistoryItems(i.<HistoryItem>getParcelableArrayListExtra("ALL_HISTORY_EXTRA"));
        }
    };
    public final IntentFilter allHistoryFilter = new IntentFilter(
        "com.cesar.home.subaruconnect.dataprovider.getallhistory");
    public final BroadcastReceiver autoStartScheduleReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent i) {
            ArrayList<AutoStartRecord> bundles = i.getParcelableArrayListExtra("x.AUTO_START_SCHEDULE");
            // Stores the received auto-start schedule in the StatesInstance singleton, where other
            // screens read it.
            StatesInstance.getInstance().setAutoStartRecords(bundles);
        }
    };
    public final IntentFilter autoStartScheduleFilter = new IntentFilter(
        "com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");
    /**
     * True while a trinket data request is pending. It blocks a second request in
     * startLoadingReceiver and is cleared when a "Position" status arrives.
     */
    public boolean isRotating = false;
    public final BroadcastReceiver pinsReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent i) {
            ArrayList p = i.getParcelableArrayListExtra("PINS_EXTRA");
            PinInstance.getInstance().setPins(p);
            // The default is true, so a broadcast without this extra is treated as local and does
            // not refresh the activity.
            boolean isLocalData = i.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            if (!isLocalData)
                activity.runOnUiThread(() -> refresh());
        }

        private void refresh() {
            activity.refresh();
        }
    };

    public final BroadcastReceiver statusViewReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A "Position" command status ends the pending-load state.
            if (isRotating && "Position".equals(intent.getStringExtra("TRINKET_CMD_CODE"))) {
                activity.runOnUiThread(this::stopRotating);
            }
            StatusTask task = new StatusTask(intent);
            synchronized (statusTasks) {
            statusTasks.add(task);
            // The task starts at once only when the queue was empty before this add. Otherwise the
            // previous task's TimerTask starts it when that task expires.
            if(statusTasks.indexOf(task) == 0){
                activity.runOnUiThread(task.getAction());
                timer.schedule(task.getTimerTask(), task.getDelay());
            }
            }

            // An item whose id is already listed replaces the old one in the same position, and a
            // new id is inserted at the front. For example, a new id added to a list of 10 makes
            // 11, and the last, oldest item is dropped.
            if(getHistoryItems() == null)
                setHistoryItems(new ArrayList<>());
            HistoryItem historyItem = intent.getParcelableExtra("HISTORY_ITEM");
            if(historyItem != null){
                for (HistoryItem item : getHistoryItems()) {
                    if (item.getId() == historyItem.getId()){
                        // Inserts the new item before the old one, then removes the old one, so
                        // its position is kept. The return right after avoids going on iterating
                        // over a list that has just been changed.
                        getHistoryItems().add(getHistoryItems().indexOf(item), historyItem);
                        getHistoryItems().remove(item);
                        while (getHistoryItems().size() > 10)
                            getHistoryItems().remove(getHistoryItems().size() - 1);
                        return;
                    }
                }

                getHistoryItems().add(0, historyItem);
                while(getHistoryItems().size() > 10)
                    getHistoryItems().remove(getHistoryItems().size() - 1);
            }
        }

        private void stopRotating() {
            MainTabScreenController.this.stopRotating();
        }
    };

    public final BroadcastReceiver startLoadingReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent i) {
            activity.runOnUiThread(this::requestTrinkets);
        }

        private void requestTrinkets() {
            // Sets the flag before enqueueing, so repeated startLoading broadcasts cause only one
            // service request until stopRotating runs.
            if(!isRotating) {
                startRotating();
                Intent intent = new Intent(activity, TrinketStateService2.class);
                intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
                intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
                // Asks TrinketStateService2 for updated trinket data. The reply comes back as a
                // trinkets broadcast with the local flag false.
                intent.putExtra("NEED_UPDATE_EXTRA", true);
                TrinketStateService2.enqueueWorking(activity, intent);
            }
        }
    };

    public final BroadcastReceiver trinketsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // Stores the list both in the singleton and in this controller, and refreshes the
            // activity only for data not marked local.
            ArrayList<TrinketState> t = i.getParcelableArrayListExtra("TRINKETS_EXTRA");
            StatesInstance.getInstance().setTrinketStates(t);
            trinkets = t;
            boolean isLocalData = i.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            if (!isLocalData)
                activity.runOnUiThread(activity::refresh);
        }
    };

    public MainTabScreenController(MainTabScreen2 activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void stopRotating() {
        this.isRotating = false;
    }

    /**
     * Reads the last-viewed index stored for the current credential's login. updateTrinketName
     * uses it as an index into the trinket states.
     */
    public final int loadLoginIndex() {
        PreferencesService pService = DataProvider.getInstance(activity).createPreferencesService(activity);
        int lastViewed = pService.getLastViewed(pService.getCredential().getLogin());
        return lastViewed;
    }

    public static ArrayList<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    /**
     * The service answers with a broadcast that allHistoryReceiver handles.
     */
    public final void requestAllHistory() {
        Intent intent = new Intent(activity, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intent.putExtra("DATAREQUEST_TYPE", "ALL_HISTORY_EXTRA");
        TrinketStateService2.enqueueWorking(activity, intent);
    }


    public ArrayList<TrinketState> getTrinkets() {
        if(this.trinkets == null){
            // Loaded once from the local service; after that the cached field is returned.
            trinkets = (ArrayList<TrinketState>) DataProvider.getInstance(activity).createLocalService(activity).getTrinketStates();
        }
        return trinkets;
    }

    public final void startRotating() {
        if(!isRotating) {
            isRotating = true;
        }
    }


    /**
     * Acts once: it unregisters itself on the first finish broadcast and sets its field to null,
     * so unregisterReceivers skips it.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    };



    /**
     * Three of the action strings are prefixed with the package name plus ":". The history request
     * is sent last, after allHistoryReceiver is registered, so its reply has a receiver. Call
     * unregisterReceivers with the same controller to undo this.
     */
    public void registerReceivers(){

        IntentFilter finishFilter = new IntentFilter("ru.priridex.cesarcar.subaruconnect.view.activity.MainTabScreen.finish");
        String TRINKETS_ACTION = activity.getApplicationContext().getPackageName()+":"+
                "com.cesar.home.dataprovider.getobjects";
        IntentFilter filter = new IntentFilter(TRINKETS_ACTION);
        String PINS_ACTION = activity.getApplicationContext().getPackageName() + ":" + "com.cesar.home.dataprovider.pins";
        IntentFilter pinsFilter = new IntentFilter(PINS_ACTION);

        String SHOW_STATUS_VIEW = activity.getApplicationContext().getPackageName() + ":" + "view.SHOW_STATUS_VIEW";
        IntentFilter showStatusFilter = new IntentFilter(SHOW_STATUS_VIEW);

        LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, finishFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(trinketsReceiver, filter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(pinsReceiver, pinsFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(statusViewReceiver, showStatusFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(allHistoryReceiver, allHistoryFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(startLoadingReceiver, startLoadingFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(autoStartScheduleReceiver, autoStartScheduleFilter);
        requestAllHistory();
    }

    public void unregisterReceivers(){
        if (finishReceiver != null)
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trinketsReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(pinsReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusViewReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(allHistoryReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(startLoadingReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(autoStartScheduleReceiver);
    }

    public void onStart(){}
    public void onStop(){}
    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    /**
     * Linear search of the singleton's trinket states. It returns null when none are loaded or no
     * id matches.
     */
    public final TrinketState findTrinketById(long id) {
        if(StatesInstance.getInstance().getTrinketStates() == null) return null;
        for(TrinketState t : StatesInstance.getInstance().getTrinketStates())
            if(t.getId() == id)
                return t;
        return null;
    }

    /**
     * Writes the saved list into StatesInstance only when the bundle holds one, matching the key
     * that saveState uses.
     */
    public void restoreState(Bundle savedInstanceState) {
        ArrayList<TrinketState> objects = savedInstanceState.getParcelableArrayList("TRINKETS_EXTRA");
        if(objects != null)
            StatesInstance.getInstance().setTrinketStates(objects);
    }
    public void saveState(Bundle outState) {
        outState.putParcelableArrayList("TRINKETS_EXTRA", StatesInstance.getInstance().getTrinketStates());
    }

    public static void setOfficeItems(ArrayList<OfficeItem> officeItems) {
        MainTabScreenController.officeItems = officeItems;
    }

    public static ArrayList<HistoryItem> getHistoryItems2() {
        return historyItems;
    }

    public static void setHistoryItems(ArrayList<HistoryItem> historyItems) {
        MainTabScreenController.historyItems = historyItems;
    }
}
