/*
 * Backs the main tab screen: it listens on local broadcasts for vehicle states, pins, command
 * statuses, history, autostart schedules and feedback results, and it starts network loads for
 * balance, what's-new entries and push settings. registerReceivers must run before anything that
 * adds to subscriptions, and unregisterReceivers clears them and detaches every receiver. Status
 * broadcasts become StatusTask objects in a queue: the head shows its toast, and after its delay a
 * Timer thread hides the title and starts the next one. History, trinket states and pins are kept
 * in static lists and shared singletons that other screens read too.
 */
package ru.priridex.cesar.home.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.collections.CollectionsKt;

import retrofit2.Response;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.db.realm.model.UpdaterWhatsNewModelRealm;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.PinBalanceModel;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.settings.notification.PushNotyficationModel;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.PushSettingsExecption;
import ru.priridex.cesar.home.util.SharedPrefsWorker;
import ru.priridex.cesarcar_home.PinInstance;
import ru.priridex.cesarcar_home.StatesInstance;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.utils.ToastUtil;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.TitleManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainTabScreenController {

    public final MainTabScreen view;
    public CompositeSubscription subscriptions;
    /**
     * Last list delivered by trinketsReceiver, kept next to the copy stored in StatesInstance.
     */
    public ArrayList<TrinketState> trinketStates;
    /**
     * Queue of pending status toasts; only index 0 is active. Both the broadcast thread and the
     * Timer thread change it, so every access locks on the list itself.
     */
    public final ArrayList<StatusTask> statusTasks = new ArrayList();
    public static ArrayList<OfficeItem> officeItems = null;
    /**
     * One Timer thread runs the hide-and-advance step of each StatusTask, one at a time.
     */
    public final Timer timer = new Timer();
    /**
     * Static, so it outlives this controller. historyReceiver may set it to null, and
     * statusReceiver re-creates it on demand.
     */
    public static ArrayList<HistoryItem> historyItems = new ArrayList<>();
    /**
     * Set by startLoadingAnimation and cleared by stopLoadingAnimation. It keeps
     * trinketRequestReceiver from sending a second data request while one is in progress.
     */
    public boolean isAnimating = false;

    //region intentFilters

    public final IntentFilter loadingFilter = new IntentFilter("com.cesar.home.startLoading");

    /**
     * These three filters use fixed actions; the filters built in registerReceivers are prefixed
     * with the package name.
     */
    public final IntentFilter historyFilter = new IntentFilter("com.cesar.home.subaruconnect.dataprovider.getallhistory");

    public final IntentFilter autoStartFilter = new IntentFilter("com.cesar.home.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");

    public final IntentFilter feedbackFilter = new IntentFilter(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString());
    //endregion

    public MainTabScreenController(MainTabScreen view, Bundle savedState) {
        this.view = view;
    }

    //region receivers
    public final BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {
        // On a feedback result, records the current time as the rate dialog's last disarm time and
        // shows a success toast. A false or missing RESULT shows an error toast instead.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are read inside the UI-thread runnable, so the toasts are always shown from
            // the main thread.
            view.runOnUiThread(() -> {
                String type = intent.getStringExtra("TRINKET_CMD_TYPE");
                if (!TextUtils.isEmpty(type)) {
                    if (type.contentEquals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString())) {
                        if (intent.getBooleanExtra("RESULT", false)) {
                            Injectors.getInjector(context).getSharedPrefsWorker().setRateDialogLastDisarmTime(Calendar.getInstance().getTimeInMillis());
                            ToastUtil.showSuccess(context.getString(R.string.rate_app_user_feedback_sended), context);
                        } else {
                            ToastUtil.showError(context.getString(R.string.rate_app_user_feedback_sended_error), context);
                        }
                    }
                }
            });
        }
    };
    public final BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        // Replaces the whole static history list with the delivered one, which can be null.
        @Override
        public void onReceive(Context context, Intent intent) {
            historyItems = intent.getParcelableArrayListExtra("ALL_HISTORY_EXTRA");

        }
    };

    public final BroadcastReceiver autoStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the schedule through to the shared StatesInstance without checking it; a
            // missing extra stores null.
            ArrayList autoStartRecords = intent.getParcelableArrayListExtra("x.AUTO_START_SCHEDULE");
            StatesInstance.getInstance().setAutoStartRecords(autoStartRecords);


        }
    };

    public final BroadcastReceiver pinsReceiver = new BroadcastReceiver() {

        // Stores the delivered pins in the PinInstance singleton, then asks the screen to refresh
        // only when the data is not local.
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList pins = intent.getParcelableArrayListExtra("PINS_EXTRA");
            PinInstance.getInstance().setPins(pins);

            // A missing flag counts as local, so no refresh is triggered.
            boolean isLocalPins = intent.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            if (!isLocalPins) {
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.requestDataRefresh();
                    }
                });
            }
        }
    };

    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        // Handles one status broadcast in three steps: it may stop the loading animation, it
        // queues the status toast, and it merges the attached history item into the static
        // history.
        @Override
        public void onReceive(Context context, Intent intent) {

            // A "Position" command status while loading means the request has been answered, so
            // the spinner state is reset on the UI thread.
            if (isAnimating) {
                String trinketCmd = intent.getStringExtra("TRINKET_CMD_CODE");
                if ("Position".equals(trinketCmd)) {
                    view.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            stopLoadingAnimation();
                        }
                    });

                }
            }

            // The StatusTask constructor reads STATUS_FOR_COMMAND and chooses the toast to show.
            StatusTask task = new StatusTask(intent);
            synchronized (statusTasks) {
                statusTasks.add(task);
                // Only the first task starts itself. Later tasks wait until the head's TimerTask
                // removes the head and starts them, so toasts appear one after another, 5000 ms
                // apart.
                if (statusTasks.indexOf(task) == 0) {
                    view.runOnUiThread(task.getAction());
                    timer.schedule(task.getTimerTask(), task.getDelay());
                }
            }
            if (historyItems == null) {
                historyItems = new ArrayList<>();
            }
            // Merge rule: an item with an id already in the list replaces it at the same position;
            // a new id is put at the front. In both cases the list is cut to its 10 newest
            // entries. Example: 10 items plus a new id gives 11, and the last one is dropped.
            HistoryItem item = intent.getParcelableExtra("HISTORY_ITEM");
            if (item != null) {
                for (HistoryItem oldItem : historyItems) {
                    // The loop returns right after changing the list, so the iterator is never
                    // advanced over a modified list.
                    if (oldItem.getId() == item.getId()) {
                        // Inserting at i pushes the old item to i+1, and remove(oldItem) then
                        // takes it out, so the new item keeps the old position.
                        int i = historyItems.indexOf(oldItem);
                        historyItems.add(i, item);
                        historyItems.remove(oldItem);
                        while (historyItems.size() > 10) {
                            historyItems.remove(historyItems.size() - 1);
                        }
                        return;
                    }
                }
                historyItems.add(0, item);
                while (historyItems.size() > 10) {
                    historyItems.remove(historyItems.size() - 1);
                }
            }
        }
    };

    /**
     * Guarded by isAnimating, so repeated calls do nothing until stopLoadingAnimation resets the
     * flag.
     */
    public final void startLoadingAnimation() {
        if (!isAnimating) {
            isAnimating = true;
            AnimationUtils.loadAnimation(view, R.anim.rotate);

        }
    }

    public final BroadcastReceiver trinketRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When no load is running, marks loading and queues a trinket-state data request with
            // NEED_UPDATE_EXTRA on TrinketStateService2. A trigger that comes while isAnimating is
            // true is dropped.
            view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAnimating) {
                        startLoadingAnimation();
                        Intent dataRequestIntent = new Intent(view, TrinketStateService2.class);
                        dataRequestIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
                        dataRequestIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
                        dataRequestIntent.putExtra("NEED_UPDATE_EXTRA", true);
                        TrinketStateService2.enqueueWorking(view, dataRequestIntent);
                    }
                }
            });

        }
    };

    /**
     * True while a what's-new dialog is pending. While it is set, loadPushSettingsIfNeeded does
     * nothing, so the two dialogs never overlap.
     */
    public boolean showWhatsNew = false;
    public final BroadcastReceiver trinketsReceiver = new BroadcastReceiver() {

        // Puts the delivered states into both StatesInstance and trinketStates. As with pins, only
        // non-local data makes the screen refresh.
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<TrinketState> trinkets = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
            StatesInstance.getInstance().setTrinketStates(trinkets);
            trinketStates = trinkets;
            boolean isLocalTrinketsStates = intent.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            if (!isLocalTrinketsStates) {
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.requestDataRefresh();
                    }
                });
            }

        }
    };

    /**
     * Removes itself on its first broadcast and sets the field to null. unregisterReceivers
     * therefore checks for null before it unregisters this one.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() { // local

        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    };
    //endregion

    //region lifecycle
    public void onStop() {
    }

    /**
     * The shared states are overwritten only when the bundle holds a list, so a bundle without one
     * leaves the current states in place.
     */
    public void restoreState(Bundle savedState) {
        ArrayList<TrinketState> trinkets = savedState.getParcelableArrayList("TRINKETS_EXTRA");
        if (trinkets != null) {
            StatesInstance.getInstance().setTrinketStates(trinkets);
        }
    }

    public void saveState(Bundle outState) {
        outState.putParcelableArrayList("TRINKETS_EXTRA", StatesInstance.getInstance().getTrinketStates());
    }

    public void registerReceivers() {

        // Created first because requestAllHistory's follow-ups, loadWhatsNew and
        // loadPushSettingsIfNeeded add their work to this set. unregisterReceivers clears it, so
        // this method must run before that one.
        subscriptions = new CompositeSubscription();

        // Unlike the other receivers, the finish, trinkets, pins and status filters are built
        // here, three of them prefixed with the application package name.
        IntentFilter finishFilter = new IntentFilter("com.cesar.home2.MainTabScreen.finish"); // local
        String pkgName = view.getApplicationContext().getPackageName();

        IntentFilter trinketsFilter = new IntentFilter(pkgName + ":com.cesar.home.dataprovider.getobjects");
        IntentFilter pinsFilter = new IntentFilter(pkgName + ":com.cesar.home.dataprovider.pins");
        IntentFilter statusFilter = new IntentFilter(pkgName + ":view.SHOW_STATUS_VIEW");

        LocalBroadcastManager.getInstance(view).registerReceiver(finishReceiver, finishFilter);
        LocalBroadcastManager.getInstance(view).registerReceiver(trinketsReceiver, trinketsFilter);
        LocalBroadcastManager.getInstance(view).registerReceiver(pinsReceiver, pinsFilter);
        LocalBroadcastManager.getInstance(view).registerReceiver(statusReceiver, statusFilter);
        LocalBroadcastManager.getInstance(view).registerReceiver(historyReceiver, historyFilter);
        LocalBroadcastManager.getInstance(view).registerReceiver(trinketRequestReceiver, loadingFilter);
        LocalBroadcastManager.getInstance(view).registerReceiver(autoStartReceiver, autoStartFilter);
        LocalBroadcastManager.getInstance(view).registerReceiver(feedbackReceiver, feedbackFilter);

        requestAllHistory();

        // When the notice dialog is shown, this pass skips both the what's-new check and the
        // push-settings check.
        if(!showCoronaNoticeIfNeeded()) {
            loadWhatsNew();
            loadPushSettingsIfNeeded();
        }
    }


    public void unregisterReceivers() {
        // Stops in-flight balance, what's-new and push-settings requests, so their handlers cannot
        // reach the view after this call.
        subscriptions.clear();

        if(finishReceiver!=null)
            LocalBroadcastManager.getInstance(view).unregisterReceiver(finishReceiver);
        LocalBroadcastManager.getInstance(view).unregisterReceiver(trinketsReceiver);
        LocalBroadcastManager.getInstance(view).unregisterReceiver(pinsReceiver);
        LocalBroadcastManager.getInstance(view).unregisterReceiver(statusReceiver);
        LocalBroadcastManager.getInstance(view).unregisterReceiver(historyReceiver);
        LocalBroadcastManager.getInstance(view).unregisterReceiver(trinketRequestReceiver);
        LocalBroadcastManager.getInstance(view).unregisterReceiver(autoStartReceiver);
        LocalBroadcastManager.getInstance(view).unregisterReceiver(feedbackReceiver);
    }

    public void loadWhatsNew() {
        // Keeps only the text before the first underscore; a string without one is kept whole.
        String appVersion = "2.7.0".split("_")[0];

        // The request goes out only when checkWhatsNewVersion finds no shown record for this
        // version. Network errors are swallowed, and showWhatsNew then stays true.
        if (checkWhatsNewVersion(appVersion)) {
            subscriptions.add(Injectors
                            .getInjector(view)
                            .getRestService()
                            .getWhatsNewList(appVersion)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::handleWhatsNewList,
                                    throwable -> {

                                    })
            );
        }
    }

    /**
     * A non-empty list opens the dialog. An empty one clears showWhatsNew and goes straight on to
     * the push-settings check.
     */
    private void handleWhatsNewList(List list) {
        if (!list.isEmpty()) {
            view.showWhatsNewDialog(list);
        } else {
            showWhatsNew = false;
            loadPushSettingsIfNeeded();
        }
    }

    /**
     * Reads all stored what's-new records inside a transaction and copies them out, so the list is
     * still usable after the Realm is closed. No records means the dialog is due.
     */
    public Boolean checkWhatsNewVersion(String appVersion) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        List<UpdaterWhatsNewModelRealm> whatsNewList = realm.copyFromRealm(realm.where(UpdaterWhatsNewModelRealm.class).findAll());
        realm.commitTransaction();
        realm.close();

        if (whatsNewList.isEmpty()) {
            showWhatsNew = true;
            return true;
        }

        // The lookup builds a probe record with show=true and this version, and relies on
        // UpdaterWhatsNewModelRealm's equals to find a match in the stored list.
        UpdaterWhatsNewModelRealm tempWhatsNew = new UpdaterWhatsNewModelRealm();
        tempWhatsNew.setShow(true);
        tempWhatsNew.setReleaseVersion(appVersion);

        if (whatsNewList.indexOf(tempWhatsNew) == -1) {
            showWhatsNew = true;
            return true;
        }

        showWhatsNew = false;
        return false;
    }

    public void refreshBalance() {
        loadBalance(false);
    }
    //endregion

    //region data
    public void loadBalance(boolean ignoreTimer) {
        Long loadTime = System.currentTimeMillis();
        SharedPrefsWorker prefsWorker = Injectors.getInjector(view).getSharedPrefsWorker();
        Long lastTime = prefsWorker.getLastUpdateTimeB();
        boolean needRefresh = (loadTime - lastTime) > 4 * 3600 * 1000;
        if (needRefresh || ignoreTimer) {
            String pin = ArgsWorker.getRawPin();
            subscriptions.add(Injectors
                            .getInjector(view)
                            .getRestService()
                            .getBalanceInfo(pin)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(res -> handleBalanceResponse(prefsWorker, loadTime, pin, res),
                                    throwable -> {

                                    })
            );
        }
    }

    /**
     * The stored update time moves only on a successful response with a body, so a failed call is
     * retried on the next refresh.
     */
    private void handleBalanceResponse(SharedPrefsWorker prefsWorker, Long loadTime, String pin, Response<PinBalanceModel> response) {
        if (response.isSuccessful() && response.body() != null) {
            prefsWorker.setLastUpdateTimeB(loadTime);
            String resPin = response.body().getPin();
            // The balance is stored only when the pin in the response matches the one requested. A
            // missing pin on either side skips the update.
            if (resPin != null && pin != null) {
                if (resPin.contentEquals(pin)) {
                    prefsWorker.putBalance(Integer.parseInt(response.body().getBalance()));
                    view.updateBalanceLabel();
                }
            }
        }
    }

    /**
     * Runs only when the prefs flag asks for a check and no what's-new dialog is pending. For each
     * stored pin it fetches the push settings and turns "no event has sendPush enabled" into a
     * PushSettingsExecption carrying that pin.
     */
    public void loadPushSettingsIfNeeded() {
        if (Injectors.getInjector(view).getSharedPrefsWorker().getCheckNeedSetPushSettings() && !showWhatsNew) {

            Realm realm = Realm.getDefaultInstance();
            RealmResults<PinModelRealm> pinsRealm = realm.where(PinModelRealm.class).findAll();
            // Copies the pins out before the Realm is closed, because the stream uses them later
            // on an io thread.
            List<PinModelRealm> pins = realm.copyFromRealm(pinsRealm);
            realm.close();

            IRestService restService = Injectors.getInjector(view).getRestService();

            subscriptions.add(Observable.from(pins)
                    .flatMap(p -> restService
                            .getPushSettings(p.getPin())
                            .toObservable())
                    .flatMap(m -> CollectionsKt
                            .any(m.getEventSettings(), PushNotyficationModel.EventSetting::getSendPush) ? Observable.just(m) : Observable.error(new PushSettingsExecption(m.getPin()))
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                    }, throwable -> {
                        // An Rx error ends the whole stream, so at most one dialog is shown: for
                        // the first pin found with every push disabled. Network and other errors
                        // are ignored here.
                        handlePushError(throwable);
                    })
            );
        }
    }

    private void handlePushError(Throwable throwable) {
        if (throwable instanceof PushSettingsExecption) {
            view.showPushSettingsDialog(throwable.getMessage());
        }
    }

    /**
     * Keeps the selected pin among the stored pins: with none selected, or one no longer stored,
     * the first pin becomes the selected one when selectFirst is set.
     */
    public void updatePins(boolean selectFirst) {
        SharedPrefsWorker prefsWorker = Injectors.getInjector(view).getSharedPrefsWorker();
        // try-with-resources closes the Realm on every path. An empty selected pin counts as not
        // stored.
        try (Realm realm = Realm.getDefaultInstance()) {
            String selectedPin = prefsWorker.getSelectedPin();
            boolean isStored = !TextUtils.isEmpty(selectedPin)
                    && realm.where(PinModelRealm.class).equalTo("pin", selectedPin).findFirst() != null;
            PinModelRealm firstPin = realm.where(PinModelRealm.class).findFirst();
            if (!isStored && selectFirst && firstPin != null) {
                prefsWorker.setSelectedPin(firstPin.getPin());
            }
        }
    }

    /**
     * Clears the what's-new block by hand, so the push check can run after the what's-new dialog.
     */
    public void reloadPushSettings() {
        showWhatsNew = false;
        loadPushSettingsIfNeeded();
    }

    /**
     * Returns the last-viewed value stored for the current login. updateTrinketState uses it as an
     * index into the shared trinket-state list.
     */
    public final int findCurrentUserId() {
        PreferencesService pService = DataProvider.getInstance(view).createPreferencesService(view);
        String login = pService.getCredential().getLogin();
        return pService.getLastViewed(login);
    }

    /**
     * Queues an all-history data request on TrinketStateService2.
     */
    public final void requestAllHistory() {
        Intent intent = new Intent(view, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intent.putExtra("DATAREQUEST_TYPE", "ALL_HISTORY_EXTRA");
        TrinketStateService2.enqueueWorking(view, intent);
    }
    //endregion

    //region ui
    public void stopLoadingAnimation() {
        isAnimating = false;
        Utils.isNetworkAvailable(view);
    }

    /**
     * Linear scan of the shared states that returns the first match by id. Returns null when the
     * list is null, empty, or has no such id.
     */
    public final TrinketState findTrinketById(long id) {
        TrinketState state = null;

        if (StatesInstance.getInstance().getTrinketStates() == null || StatesInstance.getInstance().getTrinketStates().size() == 0) {
            return state;
        }

        for (TrinketState loopedState : StatesInstance.getInstance().getTrinketStates()) {
            if (loopedState.getId() == id) {
                state = loopedState;
                break;
            }
        }

        return state;
    }
    //endregion

    //region callbacks
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, a RESULT_OK forces a balance reload that bypasses the 4-hour
        // limit. Any other code or result does nothing.
        switch (requestCode) {
            case 5599:
                if (resultCode == Activity.RESULT_OK)
                    loadBalance(true);
                break;
        }
    }
//endregion

    //region coronanotice
    public final boolean showCoronaNoticeIfNeeded() {
        // Shows the notice dialog only if the prefs say it was not shown yet and the current time
        // is before a fixed cutoff. The return value tells registerReceivers whether the dialog
        // was shown.
        boolean needShow = false;
        boolean wasShowed = Injectors.getInjector(view).getSharedPrefsWorker().getShowingCorona();

        Calendar endShowingDate = Calendar.getInstance();
        endShowingDate.set(Calendar.YEAR, 2020);
        endShowingDate.set(Calendar.MONTH, Calendar.MAY);
        endShowingDate.set(Calendar.DAY_OF_MONTH, 15);
        long endShowingDateTime = endShowingDate.getTimeInMillis();
        long now = Calendar.getInstance().getTimeInMillis();

        if(!wasShowed && now < endShowingDateTime) {
            view.showCoronaDialog();
            needShow = true;
        }
        return needShow;
    }
    //endregion

    public class StatusTask {
        public Runnable action;
        public TimerTask timerTask;
        /**
         * How long this status stays at the head of the queue before the next one is shown.
         */
        public int delayMs = 5000;
        public long trinketId;
        public HistoryItem historyItem;
        public boolean isCommandStatus;
        public String text;

        public StatusTask(Intent intent) {
            // -1 marks a broadcast without a trinket id.
            trinketId = intent.getLongExtra("TRINKET_ID", -1L);
            historyItem = intent.getParcelableExtra("HISTORY_ITEM");
            isCommandStatus = intent.getBooleanExtra("IS_STATUS_FOR_COMMAND", false);
            text = intent.getStringExtra("STATUS_TEXT");

            String status = intent.getStringExtra("STATUS_FOR_COMMAND");

            // The status name chooses the toast variant: loading, failed or succeeded.
            if (status.equals(TitleManager.TitleStatus.TitleStatusLoading.toString())) {
                action = () -> showLoadingToast();
            } else if (status.equals(TitleManager.TitleStatus.TitleStatusFailed.toString())) {
                action = () -> showFailedToast();
            } else if (status.equals(TitleManager.TitleStatus.TitleStatusSuccesed.toString())) {
                action = () -> showSuccessToast();
            }

            timerTask = new TimerTask() {
                private void hideTitle() {
                    TitleManager.hideTitle(view);
                }

                @Override
                public void run() {
                    synchronized (statusTasks) {
                        statusTasks.remove(0);
                        view.runOnUiThread(() -> hideTitle());
                        if (statusTasks.size() > 0) {
                            StatusTask task = statusTasks.get(0);
                            view.runOnUiThread(task.getAction());
                            timer.schedule(task.getTimerTask(), task.getDelay());
                        }
                    }
                }
            };
        }

        /**
         * Each toast variant refreshes the trinket state first, then shows text as a long toast at
         * the top of the screen, wrapped in an HTML font colour.
         */
        private void showLoadingToast() {
            updateTrinketState();
            Spanned message = HtmlCompat.fromHtml("<font color='#1b2e49'>" +
                    text + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY);
            Toast toast = Toast.makeText(view, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }

        private void showFailedToast() {
            updateTrinketState();
            Spanned message = HtmlCompat.fromHtml("<font color='#eb1c23'>" +
                    text + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY);
            Toast toast = Toast.makeText(view, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }

        private void showSuccessToast() {
            updateTrinketState();
            Spanned message = HtmlCompat.fromHtml("<font color='#25a846'>" +
                    text + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY);
            Toast toast = Toast.makeText(view, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }

        public TimerTask getTimerTask() {
            return timerTask;
        }

        public Runnable getAction() {
            return action;
        }

        public int getDelay() {
            return delayMs;
        }

        /**
         * Only command statuses are checked. The state at the user's index is used only when the
         * list is long enough, so an index past the end is skipped.
         */
        public final void updateTrinketState() {
            if (isCommandStatus) {
                int userId = findCurrentUserId();
                if (StatesInstance.getInstance().getTrinketStates() != null
                        && StatesInstance.getInstance().getTrinketStates().size() > userId) {
                    TrinketState state = StatesInstance.getInstance().getTrinketStates().get(userId);
                    if (state.getId() != trinketId) {
                        String recentHistory = DataProvider.getInstance(view).createPreferencesService(view).getTrinketName(trinketId);
                        if (recentHistory == null || recentHistory.length() == 0) {
                            TrinketState trinket = findTrinketById(trinketId);
                            if (trinket != null) {
                                trinket.getName();
                            }
                        }
                    }
                }
            }
        }
    }
}
