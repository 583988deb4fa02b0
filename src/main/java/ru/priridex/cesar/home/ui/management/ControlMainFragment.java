/*
 * Drives the main control page: an SOS swipe button, arm-all and disarm-all buttons, a house image
 * and an area status bar, all fed from the local Realm database for the current pin. onCreate
 * opens a Realm and reads the pin record, onCreateView binds views and listeners, onStart restores
 * the SOS cooldown and loads area states, and onResume asks NetService to refresh every area of
 * the panel. A successful SOS stores the alarm time in Realm and blocks the button for one minute,
 * so the block outlasts leaving and reopening the screen. While the SOS button is dragged, the
 * parent's page swiping is switched off, and it is switched back on afterwards.
 */
package ru.priridex.cesar.home.ui.management;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.AreaModelRealm;
import ru.priridex.cesar.home.db.realm.model.LastAlarmRealm;
import ru.priridex.cesar.home.db.realm.model.PanelModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.interfaces.ISwipeStateChanger;
import ru.priridex.cesar.home.net.NetService;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.util.RequestWorker;
import ru.priridex.cesar.home.ui.util.StateBarCallBack;
import ru.priridex.cesar.home.ui.util.StateBarUtils;
import ru.priridex.cesar.home.ui.widgets.swipebutton.OnStateChangeListener;
import ru.priridex.cesar.home.ui.widgets.swipebutton.SwipeButton;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.utils.singletoast.SingleToastWrapper;
import ru.priridex.cesarcar_home.utils.singletoast.UnsubscribeMediator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ControlMainFragment extends Fragment implements UpdateUiCallback {

    public SwipeButton sosButton;
    public View armAllButton;
    public View disarmAllButton;
    public ViewGroup areasStatusContainer;
    public TextView areasStatusText;
    public ImageView areasStatusIcon;
    public ImageView houseImage;
    public ViewGroup allAreaButtonContainer;

    /**
     * Owned by this fragment: opened in onCreate and closed in onDestroy, and used for every Realm
     * query and write below.
     */
    public Realm realm;
    /**
     * Read from Realm in onCreate; it supplies the pin code and panel IMEI for the alarm, arm,
     * disarm and refresh requests, and the key of the stored last-alarm record.
     */
    public PinModelRealm pinModel;
    public ImageView armButtonImage;
    public ImageView disarmButtonImage;
    public TextView allArmButtonText;
    public TextView allDisarmButtonText;
    public ImageView allArmButtonIcon;
    public ImageView allDisarmButtonIcon;
    /**
     * Built in setupStateBar; it receives the area list and invokes whichever of the three
     * registered state callbacks applies.
     */
    public StateBarUtils stateBarUtils;
    /**
     * The parent fragment, cast in onCreate; used only to switch its pager to the full control
     * page.
     */
    public ControlFragment controlFragment;
    /**
     * Holds the two hint toasts so that onPause and onStop can unsubscribe them together.
     */
    public UnsubscribeMediator unsubscribeMediator;
    /**
     * Gains one subscription on each onStart and on each loadAreaStates call.
     */
    public List<Subscription> subscriptions = new ArrayList<>();
    /**
     * The pending cooldown timer that re-enables the SOS button; replaced by startSosCooldown and
     * cancelled in onStop.
     */
    public Subscription sosSubscription;
    /**
     * Set after a successful alarm and cleared on the next CLEAR state, so the "alarm sent" toast
     * appears once per alarm.
     */
    public boolean sosSent = false;

    /**
     * Cancel and miss events show the "swipe to send" hint, and a tap on the disabled button shows
     * the "already sent" hint; each of them also turns parent swiping back on through
     * dismissToast.
     */
    public final void bindSwipeListeners(SingleToastWrapper sosSentToast,
                                    SingleToastWrapper sosAlreadySentToast,
                                    NotifyUtils notifyUtils) {
        sosButton.setOnCancelListener(() -> onCancelToast(sosSentToast));
        sosButton.setOnDisableClickListener(() -> onDisableToast(sosAlreadySentToast));
        sosButton.setOnMissClickListener(() -> onMissToast(sosSentToast));
        sosButton.setOnStateChangeListener((state) -> onSwipeStateChanged(notifyUtils, state));
    }

    private void onCancelToast(SingleToastWrapper wrapper) {
        dismissToast(wrapper);
    }

    private void onDisableToast(SingleToastWrapper wrapper) {
        dismissToast(wrapper);
    }

    private void onMissToast(SingleToastWrapper wrapper) {
        dismissToast(wrapper);
    }

    /**
     * FILL sends the alarm, CLEAR shows the confirmation toast, and DRAG turns off parent swiping
     * for as long as the finger is on the button.
     */
    private void onSwipeStateChanged(NotifyUtils notifyUtils, OnStateChangeListener.State swipeState) {
        switch (swipeState) {
            case FILL:
                setParentSwipeEnabled(true);
                // In demo mode only a dialog is shown and no request is made.
                if (MyApp.isDemo()) {
                    notifyUtils.createDemoDialog(getActivity());
                    return;
                }

                // With no activity or no network, the button is reset so the user can swipe again.
                if (getActivity() == null || !Utils.isNetworkAvailable(getActivity())) {
                    notifyUtils.showRedToast(R.string.network_error);
                    sosButton.reset();
                    return;
                }

                trackSosAnalytics(R.string.analytics_action_name_main_sos,
                        R.string.analytics_category_name_main_sos,
                        R.string.analytics_label_name_main_sos);

                // Progress, trail text and the disabled state stop repeated swipes until the
                // request returns.
                sosButton.setVisibleProgress(true);
                sosButton.setTrailText(getString(R.string.sent_signal));
                sosButton.setEnabled(false);

                // The host activity must be MainTabScreen, or this cast throws ClassCastException.
                RequestWorker worker = new RequestWorker((MainTabScreen) requireActivity());
                worker.sendAlarm(pinModel.getPin(), new RequestWorker.SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        // The callback can arrive after the fragment has detached; in that case
                        // nothing is updated and no alarm time is recorded.
                        if (getActivity() == null) {
                            return;
                        }
                        sosSent = true;
                        // Storing the time lets restoreSosCooldown keep the button blocked after
                        // the screen is recreated. The 60000 ms passed below is the same
                        // one-minute window that restoreSosCooldown uses.
                        recordAlarmTime();
                        sosButton.reset();
                        sosButton.setVisibleProgress(false);
                        startSosCooldown(60000L);
                    }

                    @Override
                    public void onError() {
                        // On failure the button is usable again at once, with no cooldown and no
                        // stored time.
                        sosButton.setEnabled(true);
                        sosButton.reset();
                        sosButton.setVisibleProgress(false);
                    }
                });
                break;
            case CLEAR:
                setParentSwipeEnabled(true);
                // The flag is cleared right after the toast is shown, so a later CLEAR without a
                // new alarm stays silent.
                if (sosSent) {
                    notifyUtils.showGreenToast(R.string.alarm_sent);
                    sosSent = false;
                }
                break;
            case DRAG:
                setParentSwipeEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when there is no parent or when the parent does not implement
     * ISwipeStateChanger.
     */
    public final void setParentSwipeEnabled(boolean enabled) {
        if (getParentFragment() != null && getParentFragment() instanceof ISwipeStateChanger) {
            ((ISwipeStateChanger) getParentFragment()).setSwipeEnabled(enabled);
        }
    }

    /**
     * Must run after the status icon, status text and button views are bound, because
     * StateBarUtils and the callbacks use them. Armed enables only disarm-all, disarmed enables
     * only arm-all, and partially armed enables both, with a matching house image.
     */
    public final void setupStateBar() {
        stateBarUtils = new StateBarUtils(areasStatusIcon, areasStatusText);

        stateBarUtils.addCallback(new StateBarCallBack(StateBarCallBack.StateList.ARMED, () -> showArmedState()));

        stateBarUtils.addCallback(new StateBarCallBack(StateBarCallBack.StateList.DISARMED, () -> showDisarmedState()));

        stateBarUtils.addCallback(new StateBarCallBack(StateBarCallBack.StateList.PARTIALARMED, () -> showPartialState()));
    }

    private void showArmedState() {
        updateArmButton(false);
        updateDisarmButton(true);
        houseImage.setImageResource(R.mipmap.house_protected);
        refreshButtonStates();
    }

    private void showDisarmedState() {
        updateArmButton(true);
        updateDisarmButton(false);
        houseImage.setImageResource(R.mipmap.house_unlocked);
        refreshButtonStates();
    }

    private void showPartialState() {
        updateArmButton(true);
        updateDisarmButton(true);
        houseImage.setImageResource(R.mipmap.house_part);
        refreshButtonStates();
    }

    /**
     * Sends a change-all request with the value 2; disarm-all sends the same request with 1, and
     * that value is the only difference between the two calls.
     */
    private void onArmAllClick(NotifyUtils notifyUtils, View view) {
        if (MyApp.isDemo()) {
            notifyUtils.createDemoDialog(getActivity());
        } else {
            trackSosAnalytics(R.string.analytics_action_name_main_arm_all,
                    R.string.analytics_category_name_main_arm_all,
                    R.string.analytics_label_name_main_arm_all);

            NetService.enqueueChangeAll(getActivity(),
                    pinModel.getPanel().getImei(),
                    pinModel.getPin(),
                    2);
        }
    }

    private void onDisarmAllClick(NotifyUtils notifyUtils, View view) {
        if (MyApp.isDemo()) {
            notifyUtils.createDemoDialog(getActivity());
        } else {
            trackSosAnalytics(R.string.analytics_action_name_main_disarm_all,
                    R.string.analytics_category_name_main_disarm_all,
                    R.string.analytics_label_name_main_disarm_all);

            NetService.enqueueChangeAll(getActivity(),
                    pinModel.getPanel().getImei(),
                    pinModel.getPin(),
                    1);
        }
    }

    /**
     * Switches the parent's pager to page index 1 with a smooth scroll; controlFragment must be
     * set.
     */
    private void onOpenFullClick(View view) {
        controlFragment.getPager().setCurrentItem(1, true);
    }

    public static ControlMainFragment newInstance() {
        return new ControlMainFragment();
    }

    /**
     * Skipped while the fragment is not visible; onStart reloads the states anyway.
     */
    @Override
    public void onUpdateUi() {
        if (isVisible()) {
            loadAreaStates();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();

        // Reads from the Realm opened just above, so it must follow that line.
        pinModel = ArgsWorker.extractPin(realm);

        // The parent is expected to be a ControlFragment; any other parent type throws
        // ClassCastException here.
        controlFragment = (ControlFragment) getParentFragment();
        unsubscribeMediator = new UnsubscribeMediator();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_main, container, false);
        sosButton = view.findViewById(R.id.sos_button);
        armAllButton = view.findViewById(R.id.arm_all_button);
        disarmAllButton = view.findViewById(R.id.disarm_all_button);
        areasStatusContainer = view.findViewById(R.id.areas_status_container);
        areasStatusText = view.findViewById(R.id.areas_status_text);
        areasStatusIcon = view.findViewById(R.id.areas_status_icon);
        houseImage = view.findViewById(R.id.house);
        allAreaButtonContainer = view.findViewById(R.id.all_area_button_container);

        SingleToastWrapper sosSentToast = new SingleToastWrapper(getActivity(), getString(R.string.swipe_sos_to_sent_signal));
        SingleToastWrapper sosAlreadySentToast = new SingleToastWrapper(getActivity(), getString(R.string.sos_already_sent));

        // Registering the toasts lets onPause and onStop tear them down.
        unsubscribeMediator.add(sosSentToast);
        unsubscribeMediator.add(sosAlreadySentToast);

        NotifyUtils notifyUtils = new NotifyUtils(getActivity());

        armAllButton.setOnClickListener(v -> onArmAllClick(notifyUtils, v));
        disarmAllButton.setOnClickListener(v -> onDisarmAllClick(notifyUtils, v));
        view.findViewById(R.id.open_full).setOnClickListener(v -> onOpenFullClick(v));

        armButtonImage = view.findViewById(R.id.arm_button_image);
        allArmButtonIcon = view.findViewById(R.id.all_arm_button_icon);
        allArmButtonText = view.findViewById(R.id.all_arm_button_text);

        disarmButtonImage = view.findViewById(R.id.disarm_button_image);
        allDisarmButtonIcon = view.findViewById(R.id.all_disarm_button_icon);
        allDisarmButtonText = view.findViewById(R.id.all_disarm_button_text);

        // Both calls come after all findViewById calls because the listeners and StateBarUtils
        // read those fields.
        bindSwipeListeners(sosSentToast, sosAlreadySentToast, notifyUtils);
        setupStateBar();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeMediator.unsubscribeAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera-only pins skip the panel-wide refresh request.
        if (!pinModel.isCameraOnly()) {
            NetService.enqueueUpdateAll(getActivity(),
                    pinModel.getPanel().getImei(),
                    pinModel.getPin());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, because onStop cancels the cooldown timer and the button state has
        // to be rebuilt from the stored alarm time.
        restoreSosCooldown();
        loadAreaStates();
        subscriptions.add(observeAllAreasNone());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the cooldown timer; the next onStart rebuilds it from the stored alarm time.
        if (sosSubscription != null && !sosSubscription.isUnsubscribed()) {
            sosSubscription.unsubscribe();
        }
        unsubscribeMediator.unsubscribeAll();
    }

    /**
     * Besides enabling or disabling the button, it switches the image, text colour and icon
     * between the active and inactive sets.
     */
    public final void updateArmButton(boolean enabled) {
        armAllButton.setEnabled(enabled);
        if (enabled) {
            armButtonImage.setImageResource(R.drawable.left_arm_button);
            allArmButtonText.setTextColor(MyApp.instance.getResources().getColor(R.color.text_blue));
            allArmButtonIcon.setImageResource(R.mipmap.blue_lock);
        } else {
            armButtonImage.setImageResource(R.drawable.left_arm_button_clicked);
            allArmButtonText.setTextColor(MyApp.instance.getResources().getColor(R.color.gray_inactive));
            allArmButtonIcon.setImageResource(R.mipmap.lock_disabled);
        }
    }

    public final void updateDisarmButton(boolean enabled) {
        disarmAllButton.setEnabled(enabled);
        if (enabled) {
            disarmButtonImage.setImageResource(R.drawable.right_arm_button);
            allDisarmButtonText.setTextColor(MyApp.instance.getResources().getColor(R.color.text_blue));
            allDisarmButtonIcon.setImageResource(R.mipmap.blue_unlock);
        } else {
            disarmButtonImage.setImageResource(R.drawable.right_arm_button_clicked);
            allDisarmButtonText.setTextColor(MyApp.instance.getResources().getColor(R.color.gray_inactive));
            allDisarmButtonIcon.setImageResource(R.mipmap.unlock_disabled);
        }
    }

    /**
     * Forces the swapped drawables and both buttons to redraw.
     */
    public final void refreshButtonStates() {
        armButtonImage.refreshDrawableState();
        allArmButtonIcon.refreshDrawableState();
        armAllButton.refreshDrawableState();
        armAllButton.invalidate();

        allDisarmButtonIcon.refreshDrawableState();
        disarmButtonImage.refreshDrawableState();
        disarmAllButton.refreshDrawableState();
        disarmAllButton.invalidate();
    }

    /**
     * Turns parent swiping back on, then shows the given hint toast.
     */
    public final void dismissToast(SingleToastWrapper wrapper) {
        setParentSwipeEnabled(true);
        wrapper.show();
    }

    /**
     * Cancels any earlier timer so that only one is pending, then re-enables sosButton on the main
     * thread after remainingTime ms.
     */
    public final void startSosCooldown(long remainingTime) {
        if (sosSubscription != null && !sosSubscription.isUnsubscribed()) {
            sosSubscription.unsubscribe();
            sosSubscription = null;
        }
        sosSubscription = Observable.timer(remainingTime, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        if (sosSubscription != null) {
                            sosSubscription.unsubscribe();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The null check guards against the view field being empty.
                        if (sosButton != null) {
                            sosButton.setEnabled(true);
                        }
                    }
                });
    }

    public final void restoreSosCooldown() {
        // Example: with the last alarm at time T and now at T+45000, timeDiff is 15000, so the
        // button is disabled and a 15-second timer is started. At T+70000, timeDiff is -10000 and
        // the button is enabled.
        LastAlarmRealm lastAlarmRealm = realm.where(LastAlarmRealm.class).equalTo("pin", pinModel.getPin()).findFirst();
        if (lastAlarmRealm != null) {
            // SOS stays blocked for one minute after the last alarm
            long timeDiff = lastAlarmRealm.getLastAlarm() + 60000L - System.currentTimeMillis();
            if (timeDiff <= 0) {
                if (sosButton != null && !sosButton.isEnabled()) {
                    sosButton.setEnabled(true);
                }
            } else {
                sosButton.setEnabled(false);
                startSosCooldown(timeDiff);
            }
        } else {
            if (sosButton != null) {
                sosButton.setEnabled(true);
            }
        }
    }

    /**
     * copyToRealmOrUpdate overwrites any stored record for this pin with the current time.
     */
    public final void recordAlarmTime() {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new LastAlarmRealm(pinModel.getPin(), System.currentTimeMillis()));
        realm.commitTransaction();
    }

    /**
     * Used for the SOS, arm-all and disarm-all events. It resolves the three string ids and logs
     * them under the main screen name; requireContext throws if the fragment is detached.
     */
    public final void trackSosAnalytics(int action, int category, int label) {
        FirebaseTrackerModel trackerModel = new FirebaseTrackerModel(
                getString(action),
                getString(category),
                getString(label));

        Injectors.getInjector(requireContext())
                .getFirebaseTracker()
                .trackEvent(getString(R.string.analytics_screen_name_main), trackerModel);
    }

    /**
     * Observable.just runs the panel query at once on the calling thread. The map yields true only
     * when every area's query state is NONE, and an empty area list gives true.
     */
    public Subscription observeAllAreasNone() {
        return Observable.just((PanelModelRealm) realm.where(PanelModelRealm.class)
                .equalTo("imei", pinModel.getPanel().getImei()).findFirst())
                .map(PanelModelRealm::getAreaModels)
                .map(models -> {
                    for (AreaModelRealm model : models) {
                        if (!model.getQueryState().equals(AreaModelRealm.States.NONE.toString())) {
                            return false;
                        }
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean bool) {
                    }
                });
    }

    /**
     * Runs synchronously on the caller's thread, because no scheduler is set. Any area that is not
     * NONE disables both buttons; then the state bar is updated and the buttons are redrawn.
     */
    public final void loadAreaStates() {
        subscriptions.add(Observable.just(pinModel.getPanel())
                .map(PanelModelRealm::getAreaModels)
                .subscribe(new Subscriber<List<AreaModelRealm>>() {
                    @Override
                    public void onCompleted() {
                        // ignore
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<AreaModelRealm> areaModelRealms) {
                        for (AreaModelRealm model : areaModelRealms) {
                            if (!model.isNone()) {
                                updateArmButton(false);
                                updateDisarmButton(false);
                            }
                        }

                        // copyFromRealm hands StateBarUtils detached copies, which do not depend
                        // on the open Realm.
                        List<AreaModelRealm> temp = realm.copyFromRealm(areaModelRealms);
                        stateBarUtils.updateFromAreas(temp);

                        refreshButtonStates();
                    }
                }));
    }
}
