/*
 * Hosts the main screen: a toolbar, a side drawer, a content_frame whose fragments are swapped by
 * numeric screen id, and a dialog_box container for add-camera and overlay screens. onCreate wires
 * the services, the toolbar, the controller, the drawer and a back-stack listener, in that order.
 * onResume then reads login or push extras and opens the control, history or video tab of the hub
 * fragment. Drawer items go through drawerItemSelected and navigateToTab to loadTabFragment; for
 * some screens it first loads the tariff, merges its pins with locally stored names and attaches
 * them as arguments. The realm field is opened in onStart and closed in onStop, so every method
 * that queries it must run between those two.
 */
package ru.priridex.cesar.home.ui.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.multidex.MultiDex;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;

import io.realm.Realm;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.controller.MainTabScreenController;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.interfaces.HubFragmentContract;
import ru.priridex.cesar.home.interfaces.ISwipeStateChanger;
import ru.priridex.cesar.home.interfaces.cameracontract.MainParentScreenContract;
import ru.priridex.cesar.home.model.LogoutModel;
import ru.priridex.cesar.home.model.detectors.SmartDetectors;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.ui.camera.ArchiveCameraActivity;
import ru.priridex.cesar.home.ui.camera.CameraFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.AutoScanQrCameraFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.ManualAddCameraFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.CameraAddFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.street_dialog.StreetCameraAddFragment;
import ru.priridex.cesar.home.ui.detectors.dialog.DetectorsActivationAdvDialog;
import ru.priridex.cesar.home.ui.login.LoginActivity;
import ru.priridex.cesar.home.ui.management.ControlContainerFragment;
import ru.priridex.cesar.home.ui.management.HubControlFragment;
import ru.priridex.cesar.home.ui.payment.PaymentActivity;
import ru.priridex.cesar.home.ui.rate_app.RateDialogFragment;
import ru.priridex.cesar.home.ui.settings.ChangePasswordFragment;
import ru.priridex.cesar.home.ui.settings.PageFeedBackFragment;
import ru.priridex.cesar.home.ui.settings.SettingsFragment;
import ru.priridex.cesar.home.ui.updater.UpdaterDialogFragment;
import ru.priridex.cesar.home.ui.updater.WhatsNewResponce;
import ru.priridex.cesar.home.ui.virus.CoronaDialogFragment;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.FragmentUtils;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesar.home.util.PinUtils;
import ru.priridex.cesar.home.util.SharedPrefsWorker;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.TimerDialog;
import ru.priridex.cesarcar_home.model.action.Executable;
import ru.priridex.cesarcar_home.model.response.personalcabinet.MobileTariff;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinWithNameWrapper;
import ru.priridex.cesarcar_home.utils.FragmentTagUtil;
import ru.priridex.cesarcar_home.utils.FragmentWithTab;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.fragment.MockNoDataAvailableFragment;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.ScreenControlFillUpBalanceFragment;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The activity that created itself last is kept in the static instance field for getInstance. The
 * interfaces let child fragments toggle swipe, open the add-camera screens and change the toolbar
 * and menu state through this activity.
 */
public class MainTabScreen extends AppCompatActivity implements ISwipeStateChanger, MainParentScreenContract {

    /**
     * Screen id last shown by showFragment, or parsed back from the top back-stack entry name in
     * updateTitleOnBackStackChange.
     */
    public int currentTabId;
    /**
     * Fragment last placed in content_frame by showFragment or replaceContentFragment.
     */
    public Fragment currentFragment;
    /**
     * Cached hub fragment. getControlFragment returns it so the four bottom tabs reuse one
     * instance; showHubControl also sets it.
     */
    public FragmentWithTab currentTabFragment;
    /**
     * Created once in initController and set to null in onDestroy. updateSelectedPinView,
     * refreshControllerData, requestDataRefresh, refreshController and onRestoreInstanceState call
     * it directly, so they need it to exist.
     */
    public MainTabScreenController controller;
    /**
     * Cancelled in onPause by unsubscribePending if it is still subscribed.
     */
    public Subscription pendingSubscription;
    /**
     * Full-screen overlay. setLoading shows and hides it, and the push routing in onResume does
     * the same.
     */
    public View loadingOverlay;
    public final ArrayList<?> pendingItems = new ArrayList<>();
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Obtained in onCreate from DataProvider. startPaymentFlow and loadTabFragment use it for the
     * tariff request.
     */
    public RemoteService remoteService;
    /**
     * Opened in onStart and closed in onStop. The queries in selectPinAndOpenScreen,
     * getControlFragment, loadTabFragment and the empty-back-stack title all depend on it being
     * open.
     */
    public Realm realm;
    public TextView toolbarTitle;
    public ImageView updateIcon;

    /**
     * Only updateTitle writes this, and only for ids 2 and 4.
     */
    public String currentTitle = "";
    /**
     * Set in onCreate from the application-level injector.
     */
    public IRestService restService;

    public LinearLayout backIcon;
    /**
     * Holds the camera-list subscription started by push routing. onDestroy clears it so the
     * callback cannot touch views after the activity is gone.
     */
    public CompositeSubscription subscriptions;
    /**
     * Assigned in onCreate. It stays null until the first onCreate runs.
     */
    public static MainTabScreen instance;
    public final String fragmentPrefix = "FRAGMENT_";
    /**
     * Tag and back-stack name shared by every screen placed in dialog_box by openAddCamera,
     * showTitle, showEmptyList and refreshCameras. closeScreen and openCamera pop all of them at
     * once by this name.
     */
    public final int addCameraScreenId = 15;

    /**
     * Returns the activity stored by the most recent onCreate, or null if none has run yet.
     */
    public static MainTabScreen getInstance() {
        return instance;
    }

    /**
     * MultiDex is installed right after the base context is attached, before other classes are
     * loaded. Dexter.withActivity is then called with this activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
        Dexter.withActivity(MainTabScreen.this);
    }

    /**
     * Chooses the first screen from the launch intent's extras. Each routing extra is removed once
     * handled, so later resumes, for example after returning from another activity, do not route
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The "from_login" extra is set by newIntent.
        if ((getIntent().hasExtra("from_login"))) {
            getIntent().removeExtra("from_login");
            // Opens video or control for the stored pin, then refreshes the drawer's pin label and
            // asks the controller for the balance.
            selectPinAndOpenScreen();
            updateSelectedPinView();
            if (controller != null)
                controller.loadBalance(true);
        } else if (getIntent().hasExtra("from_push")) {
            // The overlay stays up while the destination is chosen. Each branch below hides it
            // again, including the error path of the camera request.
            loadingOverlay.setVisibility(View.VISIBLE);
            getIntent().removeExtra("from_push");
            String pin = getIntent().getStringExtra("pin");
            String eventType = getIntent().getStringExtra("eventType");
            if (eventType == null) eventType = "";
            // The pushed pin is stored as the selected pin before selectPinAndOpenScreen, so that
            // the lookup finds this pin rather than the previous one.
            Injectors.getInjector(MainTabScreen.this).getSharedPrefsWorker().setSelectedPin(pin);
            // The returned model supplies the pin name passed to the archive screen further down.
            PinModelRealm pinModelRealm = selectPinAndOpenScreen();

            updateSelectedPinView();

            String blockNo = getIntent().getStringExtra("blockNo");//номер блока
            String section = getIntent().getStringExtra("section");//номер секции
            // The history tab opens when eventType is "1", or when both blockNo and section are
            // present. For example, eventType "5" with blockNo "2" and section "1" still opens
            // history.
            if (eventType.contentEquals("1") || (!TextUtils.isEmpty(blockNo) && !TextUtils.isEmpty(section))) {
                loadingOverlay.setVisibility(View.GONE);
                openHistory(null);
            } else {
                // A missing eventType, or a true "def" extra, opens the control tab instead of
                // checking cameras.
                if (TextUtils.isEmpty(eventType) || getIntent().getBooleanExtra("def", false)) {
                    loadingOverlay.setVisibility(View.GONE);
                    openControl(null);
                } else {
                    String cameraId = getIntent().getStringExtra("cameraId");
                    String eventTime = getIntent().getStringExtra("eventTime");
                    // The request runs on the io scheduler and its result is delivered on the main
                    // thread, so the callback can start activities and switch fragments directly.
                    subscriptions.add(Injectors.getInjector(MainTabScreen.this).getRestService().getCameraListWithScreenshot(pin)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(cameraListResponseNewRequestResult -> {
                                        // The response counts only if both its success flag is set
                                        // and its status is 200. Anything else falls through to
                                        // the video tab.
                                        if (cameraListResponseNewRequestResult.isSuccess() && cameraListResponseNewRequestResult.getStatus() == 200) {
                                            List<CameraItemResponse> cameraList = cameraListResponseNewRequestResult.getData().getCameraItems();
                                            // With both a camera id and an event time, every
                                            // camera in the list is checked. The matching camera
                                            // opens the archive at eventTime when it is online
                                            // with state 1, and otherwise opens the video tab;
                                            // each non-matching camera calls openVideo. For
                                            // example, three cameras with the match second call
                                            // openVideo twice and start the archive once.
                                            if (!TextUtils.isEmpty(cameraId) && !TextUtils.isEmpty(eventTime)) {
                                                for (CameraItemResponse cameraItemResponse : cameraList) {
                                                    if (cameraItemResponse.getCameraId().equals(cameraId)) {
                                                        if (!cameraItemResponse.getOnline() || cameraItemResponse.getState() != 1) {
                                                            openVideo(null);
                                                        } else {
                                                            startActivity(ArchiveCameraActivity.newPushIntent(MainTabScreen.this, cameraItemResponse, null, pinModelRealm.getPinNameWrapper().getPinNameOrPin(), eventTime));
                                                        }
                                                    } else {
                                                        openVideo(null);
                                                    }
                                                }
                                            } else {
                                                // Without both values, the archive opens only when
                                                // the list has exactly one camera that is online
                                                // with state 1, and with an empty event time. The
                                                // video tab is shown in either case, so it sits
                                                // under the archive screen.
                                                if (cameraList.size() == 1) {
                                                    CameraItemResponse cameraItemResponse = cameraList.get(0);
                                                    if (cameraItemResponse.getOnline() && cameraItemResponse.getState() == 1) {
                                                        startActivity(ArchiveCameraActivity.newPushIntent(MainTabScreen.this, cameraItemResponse, null, pinModelRealm.getPinNameWrapper().getPinNameOrPin(), ""));
                                                    }
                                                    openVideo(null);
                                                } else {
                                                    openVideo(null);
                                                }
                                            }
                                        } else {
                                            openVideo(null);
                                        }
                                        // The overlay is hidden only after the routing decision.
                                        // The error handler below hides it without opening any
                                        // tab.
                                        runOnUiThread(this::hideLoadingIndicator);
                                    },
                                    throwable -> {
                                        runOnUiThread(MainTabScreen.this::hideLoading);
                                    }));
                }
            }
        }
    }

    private void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    private void hideLoadingIndicator() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Static entry point used by the drawer listener to refresh the pin label.
     */
    public static void refreshSelectedPin(MainTabScreen mainTabScreen) {
        mainTabScreen.updateSelectedPinView();
    }

    /**
     * Must run before setupDrawer, because the drawer toggle is bound to this toolbar. The
     * built-in title is blanked; screen titles are shown in the custom toolbar_title view instead.
     */
    public final void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setElevation(0);
        setSupportActionBar(toolbar);
        backIcon = toolbar.findViewById(R.id.backIconTouch);
        updateIcon = toolbar.findViewById(R.id.updateIcon);
        toolbar.setTitle("");
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("");
    }

    /**
     * The null check keeps a single controller across repeated calls. Its receivers are registered
     * here and unregistered in onDestroy.
     */
    public final void initController(Bundle savedInstanceState) {
        if (controller == null) {
            controller = new MainTabScreenController(MainTabScreen.this, savedInstanceState);
            controller.registerReceivers();
            controller.refreshBalance();
        }
    }

    /**
     * Registers two listeners. The toggle animates the menu icon. The second listener refreshes
     * the pin and balance labels each time the drawer settles, so the drawer shows current values
     * without any explicit refresh call. setupDrawerMenu runs last because it needs
     * navigationView.
     */
    public final void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerToggle = new ActionBarDrawerToggle(MainTabScreen.this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);


        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int state) {
                // STATE_SETTLING is reported while the drawer animates after being released, both
                // when it opens and when it closes.
                if (state == DrawerLayout.STATE_SETTLING) {

                    MainTabScreen.refreshSelectedPin(MainTabScreen.this);
                    MainTabScreen.this.updateBalanceLabel();

                }
            }
        };
        drawerLayout.addDrawerListener(drawerListener);


        drawerToggle.syncState();

        setupDrawerMenu();
    }

    public final void setupDrawerMenu() {
        ConstraintLayout drawerMenuLayout = (ConstraintLayout) navigationView.findViewById(R.id.drawerMenuLayout);
        TextView balanceLabel = drawerMenuLayout.findViewById(R.id.menuBalanceLabel);
        // The balance is read from shared preferences, not from the network. The same text is
        // rebuilt by updateBalanceLabel.
        balanceLabel.setText(Injectors.getInjector(this).getSharedPrefsWorker().getBalance().toString() + " " + getString(R.string.ruble));

        // This needs the controller, which onCreate creates through initController before
        // setupDrawer runs.
        updateSelectedPinView();

        TextView fillBalance = drawerMenuLayout.findViewById(R.id.menuFillBalance);
        // Each menu row maps to a numeric id handled in drawerItemSelected. The ids match the
        // content screen ids used elsewhere, with 6 for the control screen.
        fillBalance.setOnClickListener(this::onFillBalanceClick);

        ConstraintLayout homeItem = drawerMenuLayout.findViewById(R.id.menuHomeItem);
        homeItem.setOnClickListener(this::onHomeClick);

        ConstraintLayout settingsItem = drawerMenuLayout.findViewById(R.id.menuSettingsItem);
        settingsItem.setOnClickListener(this::onSettingsClick);

        ConstraintLayout lkItem = drawerMenuLayout.findViewById(R.id.menuLKItem);
        lkItem.setOnClickListener(this::onLkClick);

        ConstraintLayout feedbackItem = drawerMenuLayout.findViewById(R.id.menuFeedbackItem);
        feedbackItem.setOnClickListener(this::onFeedbackClick);

        ConstraintLayout exitItem = drawerMenuLayout.findViewById(R.id.menuExitItem);
        exitItem.setOnClickListener(this::onExitClick);

        ConstraintLayout carHomeItem = drawerMenuLayout.findViewById(R.id.carHomeItem);
        carHomeItem.setOnClickListener(this::onCarHomeClick);
    }


    private void onFillBalanceClick(View v) {
        // Id 10 starts the payment flow rather than a content screen; see drawerItemSelected.
        drawerItemSelected(10);
    }

    private void onHomeClick(View v) {
        drawerItemSelected(6);
    }


    private void onSettingsClick(View v) {
        drawerItemSelected(11);
    }


    private void onLkClick(View v) {
        drawerItemSelected(2);
    }


    private void onFeedbackClick(View v) {
        drawerItemSelected(17);
    }


    private void onExitClick(View v) {
        drawerItemSelected(12);
    }


    private void onCarHomeClick(View v) {
        drawerItemSelected(13);
    }

    /**
     * Clears the never-show flag and sets the check flag, so push settings are checked again. It
     * records the choice and then opens the control container for the dialog's pin.
     */
    private void onPushSettingsClick(AlertDialog dialog, SharedPrefsWorker sharedPrefsWorker, String blockNo, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        sharedPrefsWorker.setNotShowingAgainPushSettingsDialog(false);
        sharedPrefsWorker.setCheckNeedSetPushSettings(true);
        //analytics
        trackPushSettingsEvent(R.string.analytics_action_name_pop_up_push_settings_customize, R.string.analytics_category_name_pop_up_push_settings_customize,
                R.string.analytics_label_name_pop_up_push_settings_customize);
        openControlForPin(blockNo);
    }

    /**
     * Stores the opposite pair of flags from the other two buttons: never show again, and no
     * settings check.
     */
    private void onPushNeverAskClick(AlertDialog dialog, SharedPrefsWorker sharedPrefsWorker, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        sharedPrefsWorker.setNotShowingAgainPushSettingsDialog(true);
        sharedPrefsWorker.setCheckNeedSetPushSettings(false);
        //analytics
        trackPushSettingsEvent(R.string.analytics_action_name_pop_up_push_settings_dont_show, R.string.analytics_category_name_pop_up_push_settings_dont_show,
                R.string.analytics_label_name_pop_up_push_settings_dont_show);
    }

    /**
     * Stores the same flags as the settings button but does not navigate anywhere.
     */
    private void onPushLaterClick(AlertDialog dialog, SharedPrefsWorker sharedPrefsWorker, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        //analytics
        trackPushSettingsEvent(R.string.analytics_action_name_pop_up_push_settings_later, R.string.analytics_category_name_pop_up_push_settings_later,
                R.string.analytics_label_name_pop_up_push_settings_latter);

        sharedPrefsWorker.setNotShowingAgainPushSettingsDialog(false);
        sharedPrefsWorker.setCheckNeedSetPushSettings(true);
    }

    /**
     * Only the no-argument execute does any work. It clears the session through LogoutModel,
     * starts LoginActivity with "is_logout", and finishes this activity so Back cannot return to
     * it.
     */
    public final void showLogoutDialog(Activity activity) {
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setAction(new Executable() {
            @Override
            public void execute() {
                (new LogoutModel()).logout(getApplicationContext());
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.putExtra("is_logout", true);
                startActivity(i);
                finish();
            }

            @Override
            public void additionalExtra(HashMap<String, String> args) {

            }

            @Override
            public void execute(Activity activity) {

            }
        });

        Context context = getApplicationContext();
        // The title is the logout message followed by " ?".
        timerDialog.setTitleText(context.getString(R.string.logout_message) + " ?");
        timerDialog.setOkButtonText(context.getString(R.string.btn_yes));
        timerDialog.setActivity(MainTabScreen.this);


        // The dialog is built for the activity passed in. The drawer passes this activity.
        DialogFactory.createTimerInfoDialog(timerDialog, activity).show();
    }

    /**
     * Stops with a toast when offline. Otherwise it locks the UI and loads the tariff; on a usable
     * body it builds the pin list and opens PaymentActivity for a result, which onActivityResult
     * forwards to the controller. Both callbacks end with setLoading(false).
     */
    public final void startPaymentFlow() {
        if (!Utils.isNetworkAvailable(MainTabScreen.this)) {
            Toast.makeText(MainTabScreen.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        setLoading(true);
        remoteService.loadMobileTariff(new Callback<MobileTariff>() {
            final NotifyUtils notifyUtils = new NotifyUtils(MainTabScreen.this);

            @Override
            public void onResponse(@NotNull Call<MobileTariff> call, @NotNull Response<MobileTariff> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getTariff() != null) {
                    // A separate Realm instance is opened and then closed after the two reads,
                    // independent of the realm field's lifecycle.
                    Realm localRealm = Realm.getDefaultInstance();
                    String selectedPin = PinUtils.getSelectedPin(localRealm).getPin();
                    // The server pins are sorted relative to the selected pin before they are
                    // merged with the local names.
                    ArrayList<Pin> pins = Utils.getSortedPins(response.body(), selectedPin);
                    ArrayList<PinWithNameWrapper> pinWrapper = PinUtils.getPinWrappedNames(localRealm);
                    localRealm.close();
                    ArrayList<PinForLKWrapper> pinForLKWrapper = mergePinsWithNames(pins, pinWrapper);
                    Intent intent = PaymentActivity.createIntent(MainTabScreen.this, pinForLKWrapper);
                    MainTabScreen.this.startActivityForResult(intent, 5599);
                } else {
                    notifyUtils.showMessage("", getResources().getString(R.string.error_load_data_simple), MainTabScreen.this, null);
                }
                setLoading(false);
            }

            @Override
            public void onFailure(@NotNull Call<MobileTariff> call, @NotNull Throwable t) {
                NotifyUtils tempNotifyUtils = new NotifyUtils(MainTabScreen.this);
                // An IOException shows the network message; any other failure shows the generic
                // load-error message.
                if (t instanceof IOException) {
                    tempNotifyUtils.showMessage("", getResources().getString(R.string.network_error), MainTabScreen.this, null);
                } else {
                    tempNotifyUtils.showMessage("", getResources().getString(R.string.error_load_data_simple), MainTabScreen.this, null);
                }
                setLoading(false);
            }
        });
    }

    /**
     * The container is shown under id 6. Because ControlContainerFragment is in the
     * shouldAddToBackStack list, this also adds a back-stack entry named "6".
     */
    public void openControlForPin(String pinForOpenControl) {
        ControlContainerFragment controlContainerFragment = ControlContainerFragment.newInstanceForPin(pinForOpenControl);
        showFragment(controlContainerFragment, 6);
    }

    public boolean isControlTabVisible() {
        // Callers must use this only after a fragment tagged for id 6 has been added.
        return getSupportFragmentManager().findFragmentByTag(FragmentTagUtil.fragmentTag(6)).isVisible();
    }

    @Override
    public void setSwipeEnabled(boolean isEnabled) {
        // The call is forwarded only when the cached hub fragment implements ISwipeStateChanger;
        // otherwise it is ignored.
        if (currentTabFragment != null && currentTabFragment instanceof ISwipeStateChanger) {
            ((ISwipeStateChanger) currentTabFragment).setSwipeEnabled(isEnabled);
        }
    }

    /**
     * The order matters. Services and the instance are set first, the toolbar exists before the
     * controller and drawer are built, and the controller exists before setupDrawer triggers
     * updateSelectedPinView. The back-stack listener is added last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        remoteService = DataProvider.getInstance(MainTabScreen.this).getRemoteService();
        subscriptions = new CompositeSubscription();
        restService = Injectors.getInjector(getApplication()).getRestService();
        instance = this;

        logSignatureHash();
        setupToolbar();
        loadingOverlay = findViewById(R.id.loadingOverlay);
        initController(savedInstanceState);
        setupDrawer();
        addBackStackListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers are unregistered and LoginActivity.mainScreenDestroyed is set only when a
        // controller was created.
        if (controller != null) {
            controller.unregisterReceivers();
            controller = null;
            LoginActivity.mainScreenDestroyed = true;
        }

        // Clearing unsubscribes the camera-list request, so its callback cannot run against
        // destroyed views.
        subscriptions.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribePending();
    }

    /**
     * "from_login" makes the first onResume pick a pin and open a screen. The "icwo" flag is
     * passed through as given.
     */
    public static Intent newIntent(Context context, boolean isCesarWifiOnly) {
        Intent intent = new Intent(context, MainTabScreen.class);
        intent.putExtra("icwo", isCesarWifiOnly);
        intent.putExtra("from_login", true);
        return intent;
    }

    /**
     * While the overlay is shown, the drawer is locked closed, so no other screen can be opened
     * during a load.
     */
    public final void setLoading(boolean b) {
        if (b) {
            loadingOverlay.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            loadingOverlay.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The QR scan screen is put into dialog_box above the content. It is tagged and back-stacked
     * under addCameraScreenId so closeScreen can pop it together with later add-camera steps.
     */
    @Override
    public void openAddCamera() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Fragment addOrRefresh = AutoScanQrCameraFragment.newInstance();
        transaction.replace(R.id.dialog_box, addOrRefresh, getFragmentTag(addCameraScreenId)).addToBackStack(Integer.toString(addCameraScreenId)).commit();
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    /**
     * The same id always yields the same tag. navigateToTab and getControlFragment rely on this to
     * find fragments that already exist.
     */
    public final String getFragmentTag(int id) {
        return FragmentTagUtil.fragmentTag(id);
    }

    /**
     * Records the id and the fragment, then replaces content_frame. The back-stack entry is named
     * with the id so updateTitleOnBackStackChange can parse it back. Fragments outside the
     * shouldAddToBackStack list, such as HubControlFragment and the placeholder, are swapped in
     * without an entry.
     */
    public void showFragment(Fragment fragment, int id) {
        currentTabId = id;
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, currentFragment, getFragmentTag(id));
        if (shouldAddToBackStack(currentFragment)) {
            transaction.addToBackStack(Integer.toString(id));
        }
        transaction.commit();
    }

    /**
     * First asks the controller to update its pins. If no pin is selected it returns without
     * touching the label. Otherwise it shows the raw pin, then replaces it with a styled version
     * taken from the stored names.
     */
    public final void updateSelectedPinView() {
        controller.updatePins(true);
        SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(this);
        String selectedPin = sharedPrefsWorker.getSelectedPin();
        if (selectedPin == null)
            return;

        ConstraintLayout drawerMenuLayout = navigationView.findViewById(R.id.drawerMenuLayout);
        TextView currentPinLabel = drawerMenuLayout.findViewById(R.id.menuCurrentPin);
        currentPinLabel.setText(selectedPin);

        // The names are read from a short-lived Realm instance that is closed before the list is
        // used.
        Realm wrapperRealm = Realm.getDefaultInstance();
        ArrayList<PinWithNameWrapper> pinWithNameWrappers = PinUtils.getPinWrappedNames(wrapperRealm);
        wrapperRealm.close();
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        for (PinWithNameWrapper wrapper : pinWithNameWrappers) {
            if (wrapper.getPin().contentEquals(selectedPin)) {
                if (wrapper.hasAliasName()) {
                    // The builder is cleared before each match, so a second wrapper with the same
                    // pin overwrites the text instead of appending to it, and the last match wins.
                    spannableString.clear();
                    spannableString
                            .append(wrapper.getPinName())
                            .setSpan(new StyleSpan(Typeface.BOLD), 0, wrapper.getPinName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    // With an alias, the whole label is the alias in bold. For example, alias
                    // "Home" shows a bold "Home".
                    currentPinLabel.setText(spannableString, TextView.BufferType.SPANNABLE);
                } else {
                    spannableString.clear();
                    String pinStr = getString(R.string.pc_pin);
                    spannableString
                            .append(pinStr + " " + wrapper.getPin())
                            .setSpan(new StyleSpan(Typeface.BOLD), 0, pinStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    // Without an alias, only the pc_pin prefix is bold. For example, pin "1234"
                    // shows the bold prefix followed by " 1234".
                    currentPinLabel.setText(spannableString, TextView.BufferType.SPANNABLE);
                }
            }
        }

    }

    public final void drawerItemSelected(int itemId) {
        // The drawer is closed before any action. An id with no case, for example 9, only closes
        // it.
        drawerLayout.closeDrawer(navigationView);

        switch (itemId) {
            case 2: // contact faces
                trackDrawerEvent(R.string.analytics_action_name_drawer_lk, R.string.analytics_category_name_drawer_lk, R.string.analytics_label_name_drawer_lk);
                navigateToTab(2);
                break;
            case 17: // feedback
                trackDrawerEvent(R.string.analytics_action_name_drawer_feedback, R.string.analytics_category_name_drawer_feedback, R.string.analytics_label_name_drawer_feedback);
                navigateToTab(17);
                break;
            case 11: // settings
                // Settings is the only handled id that records no analytics event.
                navigateToTab(11);
                break;
            case 6: // main control screen
                trackDrawerEvent(R.string.analytics_action_name_drawer_main, R.string.analytics_category_name_drawer_main, R.string.analytics_label_name_drawer_main);
                openControl(null);
                break;
            case 12: // exit
                trackDrawerEvent(R.string.analytics_action_name_drawer_exit, R.string.analytics_category_name_drawer_exit, R.string.analytics_label_name_drawer_exit);
                showLogoutDialog(this);
                break;
            case 13: // car home app
                trackDrawerEvent(R.string.analytics_action_name_drawer_auto, R.string.analytics_category_name_drawer_auto, R.string.analytics_label_name_drawer_auto);
                openAppInMarket("ru.priridex.cesarcar");
                break;
            case 14: // human home app
                trackDrawerEvent(R.string.analytics_action_name_drawer_human, R.string.analytics_category_name_drawer_human, R.string.analytics_label_name_drawer_human);
                openAppInMarket("ru.priridex.eline");
                break;
            case 10: // fill up balance
                trackDrawerEvent(R.string.analytics_action_name_drawer_fill_balance, R.string.analytics_category_name_drawer_fill_balance, R.string.analytics_label_name_drawer_fill_balance);
                startPaymentFlow();
                break;
        }
    }

    public void openAppInMarket(String appPackageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);//запрос, там лежит пакет приложения, если он инсталлирован он откроется

        if (intent == null) {//приложение не установлено
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//активити запускается в отдельном контексте, разные иерархии назад итп
        startActivity(intent);
    }


    public final void navigateToTab(int id) {
        Fragment fragment;
        (new NotifyUtils(this)).hideNotifyMessage(this);

        // An existing fragment for this id is reused, but a MockNoDataAvailableFragment left by an
        // earlier failed load is replaced with a fresh screen. For ids not covered by
        // createFragmentForTab, such as 6, the fragment comes back null.
        fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(id));
        if (fragment == null || fragment instanceof MockNoDataAvailableFragment) {
            fragment = createFragmentForTab(id);
        }

        loadTabFragment(id, fragment);
    }

    /**
     * Works only online. Screens that do not need pins get their title and are swapped in at once.
     * The other screens wait for the tariff request and receive the merged pin list as arguments.
     */
    public final void loadTabFragment(int id, Fragment fragment) {
        if (!Utils.isNetworkAvailable(MainTabScreen.this)) {
            Toast.makeText(MainTabScreen.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!requiresPinsData(fragment)) {
            updateTitle(id);
            replaceContentFragment(id, fragment);
            return;
        }

        // personal cabinet screens need the pin list loaded from the tariff first
        setLoading(true);
        remoteService.loadMobileTariff(new Callback<MobileTariff>() {
            final NotifyUtils notifyUtils = new NotifyUtils(MainTabScreen.this);

            @Override
            public void onResponse(@NotNull Call<MobileTariff> call, @NotNull Response<MobileTariff> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getTariff() != null) {
                    // This path reads the selected pin through the realm field, so the callback
                    // must arrive between onStart and onStop.
                    String selectedPin = PinUtils.getSelectedPin(realm).getPin();
                    ArrayList<Pin> pins = Utils.getSortedPins(response.body(), selectedPin);
                    Realm localRealm = Realm.getDefaultInstance();
                    ArrayList<PinForLKWrapper> pinForLKWrappers = mergePinsWithNames(pins,
                            PinUtils.getPinWrappedNames(localRealm));
                    localRealm.close();
                    // Fragments of the three pin-list types get their arguments here.
                    // ScreenControlFillUpBalanceFragment also waits for the tariff but is passed
                    // through without arguments.
                    Fragment pinsFragment = attachPinsArgs(fragment, pinForLKWrappers);
                    updateTitle(id);
                    replaceContentFragment(id, pinsFragment);
                } else {
                    notifyUtils.showMessage("", getResources().getString(R.string.error_load_data_simple), MainTabScreen.this, null);
                }
                setLoading(false);
            }

            @Override
            public void onFailure(@NotNull Call<MobileTariff> call, @NotNull Throwable t) {
                // The failure messages are the same as in startPaymentFlow, but this callback
                // reuses its field NotifyUtils.
                if (t instanceof IOException) {
                    notifyUtils.showMessage("", getResources().getString(R.string.network_error), MainTabScreen.this, null);
                } else {
                    notifyUtils.showMessage("", getResources().getString(R.string.error_load_data_simple), MainTabScreen.this, null);
                }
                setLoading(false);
            }
        });
    }

    /**
     * Caching the fragment first lets getControlFragment return this instance on later tab
     * switches.
     */
    public void showHubControl(HubControlFragment fragment, int id) {
        currentTabFragment = fragment;
        showFragment(currentTabFragment, id);
    }

    public final void updateTitle(int id) {
        // Ids 2 and 4 also update currentTitle. Ids 3 and 11 change only the label, and any other
        // id leaves the title as it was.
        switch (id) {
            case 2:
                currentTitle = getString(R.string.contact_faces);
                toolbarTitle.setText(getString(R.string.contact_faces));
                break;
            case 3:
                toolbarTitle.setText(getString(R.string.financial_information));
                break;
            case 4:
                currentTitle = getString(R.string.my_tariffs);
                toolbarTitle.setText(getString(R.string.my_tariffs));
                break;
            case 11:
                toolbarTitle.setText(getString(R.string.settings_settings));
                break;
        }
    }

    public void setTitleForTab(int id) {
        // Same labels as updateTitle for ids 2, 3 and 4, but it leaves currentTitle alone and has
        // no case for 11.
        switch (id) {
            case 2:
                toolbarTitle.setText(getString(R.string.contact_faces));
                break;
            case 3:
                toolbarTitle.setText(getString(R.string.financial_information));
                break;
            case 4:
                toolbarTitle.setText(getString(R.string.my_tariffs));
                break;
        }
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public ImageView getUpdateIcon() {
        return updateIcon;
    }

    /**
     * The bottom bar with the control, history, detectors and video buttons.
     */
    public View getControlBar() {
        return findViewById(R.id.control_bar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the realm field, which onStop closes. Because onResume runs after onStart, its pin
        // lookups find the realm open.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only push intents replace the stored intent, so the following onResume routes them. Any
        // other new intent is ignored and the original extras remain.
        if (intent.getBooleanExtra("from_push", false)) {
            setIntent(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        realm.close();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (controller != null) {
            // Every result is forwarded to the controller, including the payment request started
            // by startPaymentFlow.
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void openControl(View view) {
        trackBottomNavEvent(R.string.analytics_action_name_bottom_nav_control, R.string.analytics_category_name_bottom_nav_control, R.string.analytics_label_name_bottom_nav_control);
        SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(this);
        // Tab indexes stored in prefs and passed to showTab: 0 control, 1 history, 2 detectors,
        // 3 video.
        sharedPrefsWorker.setSelectedTab(0);
        // When no pin is stored, this is a MockNoDataAvailableFragment. It is still shown under id
        // 6 and receives the same showTab call.
        FragmentWithTab hubControlFragment = getControlFragment();
        showFragment(hubControlFragment, 6);
        // showTab is called on the returned instance, so a reused hub fragment switches its inner
        // tab without being recreated.
        hubControlFragment.showTab(0);
    }

    public void openDetectors(View view) {
        trackBottomNavEvent(R.string.analytics_action_name_bottom_nav_sensors, R.string.analytics_category_name_bottom_nav_sensors, R.string.analytics_label_name_bottom_nav_sensors);
        SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(this);
        // Index 2 is saved before the fragment is shown, matching the showTab argument below.
        sharedPrefsWorker.setSelectedTab(2);
        FragmentWithTab hubControlFragment = getControlFragment();
        showFragment(hubControlFragment, 6);
        hubControlFragment.showTab(2);
    }

    public void openHistory(View view) {
        trackBottomNavEvent(R.string.analytics_action_name_bottom_nav_history, R.string.analytics_category_name_bottom_nav_history, R.string.analytics_label_name_bottom_nav_history);
        SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(this);
        // Index 1 is stored, as push routing expects when it opens history.
        sharedPrefsWorker.setSelectedTab(1);
        FragmentWithTab hubControlFragment = getControlFragment();
        showFragment(hubControlFragment, 6);
        hubControlFragment.showTab(1);
    }

    public void openVideo(View view) {
        trackBottomNavEvent(R.string.analytics_action_name_bottom_nav_video, R.string.analytics_category_name_bottom_nav_video, R.string.analytics_label_name_bottom_nav_video);
        SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(this);
        // Index 3 is the tab that push routing falls back to in every camera case.
        sharedPrefsWorker.setSelectedTab(3);
        FragmentWithTab hubControlFragment = getControlFragment();
        showFragment(hubControlFragment, 6);
        hubControlFragment.showTab(3);
    }

    /**
     * Looks up the stored pin. If none is stored, or the stored pin is not found, it falls back to
     * the first PinModelRealm. A camera-only pin opens video and any other opens control. With no
     * pins at all, nothing is opened and null is returned.
     */
    public final PinModelRealm selectPinAndOpenScreen() {
        SharedPrefsWorker sharedPrefsWorker = new SharedPrefsWorker(this);
        String selectedPin = sharedPrefsWorker.getSelectedPin();
        PinModelRealm pinModelRealm;
        if (!TextUtils.isEmpty(selectedPin)) {
            pinModelRealm = realm.where(PinModelRealm.class).equalTo("pin", selectedPin).findFirst();
        } else {
            pinModelRealm = realm.where(PinModelRealm.class).findFirst();
        }

        if (pinModelRealm == null) {
            pinModelRealm = realm.where(PinModelRealm.class).findFirst();
        }
        if (pinModelRealm != null) {
            if (pinModelRealm.isCameraOnly()) {
                openVideo(null);
            } else {
                openControl(null);
            }
        }
        return pinModelRealm;
    }


    /**
     * Each signing certificate of the package is fed into a SHA MessageDigest. Any exception, such
     * as a failed package lookup, is caught so that onCreate continues.
     */
    public final void logSignatureHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "ru.priridex.cesar.home",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (Exception e) {
        }
    }

    public void showDetectorsActivation(SmartDetectors smartDetectors) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        DetectorsActivationAdvDialog advDialog = new DetectorsActivationAdvDialog();
        advDialog.setDetectors(smartDetectors);
        // Any earlier detector dialog is removed in the same transaction, so at most one with this
        // tag exists.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ADV_ACTIVATION_DETECTOR");
        if (prev != null) {
            transaction.remove(prev);
        }
        // The entry has a null name, so Back pops the dialog and updateTitleOnBackStackChange
        // skips parsing it.
        transaction.addToBackStack(null);
        transaction.replace(R.id.dialog_box, advDialog, "ADV_ACTIVATION_DETECTOR").commit();
    }

    @Override
    public void onBackPressed() {
        // A visible notify message takes priority: Back only hides it.
        boolean isNotifyShowing = NotifyUtils.isNotifyShow();
        if (isNotifyShowing) {
            (new NotifyUtils(this)).hideNotifyMessage(this);
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTagUtil.fragmentTag(6));

            // When the control screen (tag 6) is visible, Back finishes the activity instead of
            // popping. For example, with settings (11) stacked over control, control is not
            // visible, so the pop returns to it.
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            finish();
        }


    }


    /**
     * Runs after every back-stack change. It refreshes the top fragment if it is a hub fragment,
     * then sets the title from the top entry's numeric name. Id 6 keeps its title; ids 2, 3 and 4
     * get fixed titles. An empty stack shows the selected pin's name from the realm field.
     */
    private void updateTitleOnBackStackChange() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = FragmentUtils.getCurrentTopFragment(fragmentManager);
        if (fragment != null && fragment instanceof HubFragmentContract) {
            ((HubFragmentContract) fragment).refreshHub();
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            String s = backStackEntry.getName();
            if (s != null) {
                try {
                    // currentTabId changes only when the name parses as an integer. A non-numeric
                    // name throws, is caught, and leaves it unchanged.
                    currentTabId = Integer.parseInt(s);
                    if (currentTabId == 6) return;
                    if (currentTabId == 2) {
                        toolbarTitle.setText(getString(R.string.contact_faces));
                    } else if (currentTabId == 3) {
                        toolbarTitle.setText(getString(R.string.financial_information));
                    } else if (currentTabId == 4) {
                        toolbarTitle.setText(getString(R.string.my_tariffs));
                    }

                } catch (Exception e) {

                }
            }
        } else {
            if (toolbarTitle != null)
                toolbarTitle.setText(PinUtils.getSelectedPin(realm).getPinNameWrapper().getPinNameOrPin());
        }
    }

    public final void addBackStackListener() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Registered once, from onCreate.
        fragmentManager.addOnBackStackChangedListener(this::updateTitleOnBackStackChange);

    }

    public void refreshControllerData() {
        // Loads the what's-new list and, if the controller decides it is needed, the push
        // settings.
        controller.loadWhatsNew();
        controller.loadPushSettingsIfNeeded();
    }

    public void requestDataRefresh() {
        // Only stops the controller's loading animation; no data is requested here.
        controller.stopLoadingAnimation();
    }

    public void showCoronaDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any previous dialog with this tag is removed in the same transaction, so it is not shown
        // twice.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("CORONA");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        DialogFragment coronaDialog = CoronaDialogFragment.create();
        coronaDialog.setCancelable(false);
        // show(transaction, tag) commits the transaction, including its removal and its unnamed
        // back-stack entry.
        coronaDialog.show(transaction, "CORONA");
    }

    public void showPushSettingsDialog(String pin) {
        // The view is inflated without a parent because AlertDialog.Builder.setView attaches it.
        View view = getLayoutInflater().inflate(R.layout.dialog_check_push_noty, null);
        Button pushSettingsBtn = view.findViewById(R.id.dialog_push_settings_btn);
        Button neverAskBtn = view.findViewById(R.id.dialog_never_ask_btn);
        Button laterBtn = view.findViewById(R.id.dialog_later_btn);
        SharedPrefsWorker sharedPrefsWorker = Injectors.getInjector(this).getSharedPrefsWorker();
        // The dialog cannot be cancelled, so only the three buttons close it. Each handler
        // dismisses it only while it is still showing.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .show();

        // Only the settings button uses the pin, to open the control screen for it.
        pushSettingsBtn.setOnClickListener(v -> onPushSettingsClick(dialog, sharedPrefsWorker, pin, v));
        neverAskBtn.setOnClickListener(v -> onPushNeverAskClick(dialog, sharedPrefsWorker, v));
        laterBtn.setOnClickListener(v -> onPushLaterClick(dialog, sharedPrefsWorker, v));

    }

    public void showRateDialog() {

        SharedPrefsWorker sharedPrefsWorker = Injectors.getInjector(this).getSharedPrefsWorker();
        // The preference check decides whether anything happens at all.
        if (sharedPrefsWorker.needToShowRateDialog()) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("RATEAPP");
            if (prev != null) {
                // If a rate dialog already exists, this call only removes it and shows nothing
                // new. Two calls in a row therefore show the dialog and then remove it.
                transaction.remove(prev);
                transaction.commit();
            } else {
                transaction.addToBackStack(null);
                DialogFragment rateDialog = RateDialogFragment.newInstance();
                rateDialog.setCancelable(false);
                rateDialog.show(transaction, "RATEAPP");
            }
        }
    }


    public void showWhatsNewDialog(List<WhatsNewResponce> list) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // add is used instead of replace, so this dialog stacks over whatever dialog_box already
        // holds. Its back-stack entry has a null name.
        transaction.add(R.id.dialog_box, UpdaterDialogFragment.create(list), "WHATS_NEW").addToBackStack(null).commit();
    }

    /**
     * Resolves the three string resources and logs them under the bottom-navigation screen name.
     */
    public final void trackBottomNavEvent(int actionNameResId, int categoryResId, int labelResId) {
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(getString(actionNameResId),
                getString(categoryResId), getString(labelResId));
        Injectors.getInjector(this).getFirebaseTracker().trackEvent(getString(R.string.analytics_screen_name_bottom_nav), firebaseTrackerModel);
    }

    /**
     * Same as trackBottomNavEvent, but logged under the drawer screen name.
     */
    public final void trackDrawerEvent(int actionNameResId, int categoryResId, int labelResId) {
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(getString(actionNameResId),
                getString(categoryResId), getString(labelResId));
        Injectors.getInjector(this).getFirebaseTracker().trackEvent(getString(R.string.analytics_screen_name_drawer), firebaseTrackerModel);
    }

    /**
     * The contact-person event has fixed resources, so it takes no parameters.
     */
    public final void trackContactPersonEvent() {
        String screenName = getString(R.string.analytics_screen_name_lk);
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(getString(R.string.analytics_action_name_lk_contact_person),
                getString(R.string.analytics_category_name_lk_contact_person), getString(R.string.analytics_label_name_lk_contact_person));
        Injectors.getInjector(this).getFirebaseTracker().trackEvent(screenName, firebaseTrackerModel);
    }

    /**
     * Logged under the push-settings pop-up screen name by all three dialog buttons.
     */
    public final void trackPushSettingsEvent(int actionNameResId, int categoryResId, int labelResId) {
        String screenName = getString(R.string.analytics_screen_name_pop_up_push_settings);
        FirebaseTrackerModel firebaseTrackerModel = new FirebaseTrackerModel(getString(actionNameResId),
                getString(categoryResId), getString(labelResId));
        Injectors.getInjector(this).getFirebaseTracker().trackEvent(screenName, firebaseTrackerModel);
    }

    public final Fragment createFragmentForTab(int id) {
        Fragment fragment;

        switch (id) {
            case 10:
                fragment = new ScreenControlFillUpBalanceFragment();
                break;
            case 3:
                fragment = ScreenControlFinInformationFragment.newInstance();
                break;
            case 2:
                // The contact-person event is logged only when this fragment is created. A reused
                // instance found by tag in navigateToTab logs nothing.
                trackContactPersonEvent();
                fragment = new ScreenControlContactFacesFragment();
                break;
            case 4:
                fragment = new ScreenControlTariffsFragment();
                break;
            case 11:
                fragment = SettingsFragment.newInstance();
                break;
            case 17:
                fragment = ControlContainerFragment.newInstance(PageFeedBackFragment.class);
                break;
            case 9:
                fragment = new CameraFragment();
                break;
            default:
                // Ids with no case, including 6, give null.
                fragment = null;
        }

        return fragment;
    }

    /**
     * Same transaction as showFragment, but it leaves currentTabId unchanged. The back-stack name
     * is the same decimal string of the id.
     */
    public final void replaceContentFragment(int id, Fragment fragment) {
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, currentFragment, getFragmentTag(id));
        if (shouldAddToBackStack(currentFragment)) {
            transaction.addToBackStack(String.valueOf(id));
        }
        transaction.commit();
    }

    /**
     * Fragments of the three pin-list types receive the list under "PINS_EXTRA", or are swapped
     * for a placeholder when the list is null. Any other fragment is returned untouched.
     */
    public final Fragment attachPinsArgs(Fragment fragment, ArrayList<PinForLKWrapper> pinForLKWrappers) {

        if (fragment instanceof ScreenControlFinInformationFragment) {
            if (pinForLKWrappers == null) {
                fragment = new MockNoDataAvailableFragment();
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("PINS_EXTRA", pinForLKWrappers);
                    // Fragment.setArguments throws IllegalStateException for an already-added
                    // fragment whose state is saved. That exception is swallowed, so a reused
                    // fragment keeps its earlier arguments.
                    fragment.setArguments(bundle);
                } catch (IllegalStateException e) {
                }
            }
        } else if (fragment instanceof ScreenControlContactFacesFragment) {
            if (pinForLKWrappers == null) {
                fragment = new MockNoDataAvailableFragment();
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("PINS_EXTRA", pinForLKWrappers);
                    fragment.setArguments(bundle);
                } catch (IllegalStateException e) {
                }
            }
        } else if (fragment instanceof ScreenControlTariffsFragment) {
            if (pinForLKWrappers == null) {
                fragment = new MockNoDataAvailableFragment();
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("PINS_EXTRA", pinForLKWrappers);
                    fragment.setArguments(bundle);
                } catch (IllegalStateException e) {
                }
            }
        }

        return fragment;
    }

    /**
     * With no PinModelRealm stored, it returns a new placeholder each call. Otherwise it returns
     * the cached hub fragment, then one found under tag 6, and only then creates a new
     * HubControlFragment. The realm field must be open.
     */
    public FragmentWithTab getControlFragment() {
        if (realm.where(PinModelRealm.class).findFirst() == null) {
            return new MockNoDataAvailableFragment();
        }
        if (currentTabFragment == null) currentTabFragment = (FragmentWithTab) getSupportFragmentManager().findFragmentByTag(FragmentTagUtil.fragmentTag(6));

        if (currentTabFragment == null) currentTabFragment = HubControlFragment.newInstance();

        return currentTabFragment;
    }


    @Override
    public void showTitle(String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The street camera step uses the same tag and back-stack name as the other add-camera
        // screens, so closeScreen removes it with them.
        transaction.replace(R.id.dialog_box, StreetCameraAddFragment.newInstance(title), getFragmentTag(addCameraScreenId)).addToBackStack(Integer.toString(addCameraScreenId)).commit();
    }

    @Override
    public void showEmptyList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The office camera step follows the same tagging as the other dialog_box screens.
        transaction.replace(R.id.dialog_box, CameraAddFragment.newInstance(), getFragmentTag(addCameraScreenId)).addToBackStack(Integer.toString(addCameraScreenId)).commit();
    }

    @Override
    public void refreshCameras() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The manual camera step follows the same tagging as the other dialog_box screens.
        transaction.replace(R.id.dialog_box, ManualAddCameraFragment.newInstance(), getFragmentTag(addCameraScreenId)).addToBackStack(Integer.toString(addCameraScreenId)).commit();
    }


    @Override
    public void closeScreen() {
        // Restores the drawer icon and unlocks the drawer, so the menu works again after the
        // add-camera flow.
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Pops every entry down to and including the first add-camera entry. The pop is queued, so
        // the next line still finds the fragment in dialog_box and removes it as well.
        getSupportFragmentManager().popBackStack(Integer.toString(addCameraScreenId), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.dialog_box)).commit();
    }

    // screens that need the pins of the personal cabinet before they are shown
    public final boolean requiresPinsData(Fragment fragment) {
        // Only these four types need pins. A null fragment also returns false here, and
        // loadTabFragment then replaces content with it directly.
        return (fragment instanceof ScreenControlFillUpBalanceFragment)
                || (fragment instanceof ScreenControlFinInformationFragment)
                || (fragment instanceof ScreenControlContactFacesFragment)
                || (fragment instanceof ScreenControlTariffsFragment);
    }

    public final boolean shouldAddToBackStack(Fragment fragment) {
        // These types get a back-stack entry named by their id. Hub, camera and placeholder
        // fragments do not, so Back from them pops whatever was stacked earlier or finishes the
        // activity.
        return (fragment instanceof ScreenControlContactFacesFragment)
                || (fragment instanceof ScreenControlFinInformationFragment)
                || (fragment instanceof ScreenControlTariffsFragment)
                || (fragment instanceof SettingsFragment)
                || (fragment instanceof ChangePasswordFragment)
                || (fragment instanceof ControlContainerFragment)
                || (fragment instanceof ScreenControlFillUpBalanceFragment);
    }

    @Override
    public void setMenuVisible(boolean b) {
        // Edit mode is set on every attached fragment that implements HubFragmentContract, not
        // only the visible one.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof HubFragmentContract) {
                ((HubFragmentContract) fragment).setEditMode(b);
            }
        }
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void openCamera(CameraItemResponse cameraItemResponse) {
        // The names come from a short-lived Realm instance closed before the loop.
        Realm wrapperRealm = Realm.getDefaultInstance();
        ArrayList<PinWithNameWrapper> pinWrappers = PinUtils.getPinWrappedNames(wrapperRealm);
        wrapperRealm.close();
        for (PinWithNameWrapper wrapper : pinWrappers) {
            String rawPin = ArgsWorker.getRawPin();
            // Each wrapper whose pin equals ArgsWorker's raw pin pops the add-camera screens and
            // starts the archive with that pin's display name. With no match nothing happens; with
            // duplicate matches the archive starts once per match.
            if (wrapper.getPin().contentEquals(rawPin)) {
                getSupportFragmentManager().popBackStack(Integer.toString(addCameraScreenId), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent intent = ArchiveCameraActivity.newIntent(MainTabScreen.this, cameraItemResponse, null, wrapper.getPinNameOrPin());
                startActivity(intent);
            }
        }
    }

    /**
     * Static accessor for the realm field; it is only open between onStart and onStop.
     */
    public static Realm getRealm(MainTabScreen mainTabScreen) {
        return mainTabScreen.realm;
    }

    /**
     * Static accessors below forward to the instance methods of the given activity.
     */
    public static Fragment attachPinsToFragment(MainTabScreen mainTabScreen, Fragment fragment, ArrayList<PinForLKWrapper> pinForLKWrappers) {
        return mainTabScreen.attachPinsArgs(fragment, pinForLKWrappers);
    }

    public static void updateTitleForTab(MainTabScreen mainTabScreen, int screenId) {
        mainTabScreen.updateTitle(screenId);
    }

    public static void showFragmentForTab(MainTabScreen mainTabScreen, int screenId, Fragment currentFragment) {
        mainTabScreen.replaceContentFragment(screenId, currentFragment);
    }

    public static void setLoadingFor(MainTabScreen mainTabScreen, boolean b) {
        mainTabScreen.setLoading(b);
    }

    /**
     * Rebuilds the same balance text as setupDrawerMenu from preferences; it does not fetch a new
     * balance.
     */
    public void updateBalanceLabel() {
        ConstraintLayout drawerMenuLayout = navigationView.findViewById(R.id.drawerMenuLayout);
        TextView balanceLabel = drawerMenuLayout.findViewById(R.id.menuBalanceLabel);
        balanceLabel.setText(Injectors.getInjector(this).getSharedPrefsWorker().getBalance().toString() + " " + getString(R.string.ruble));
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The toolbar is visible while refreshing and hidden otherwise.
        if (isRefreshing) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void unsubscribePending() {
        if (pendingSubscription != null && !pendingSubscription.isUnsubscribed()) {
            pendingSubscription.unsubscribe();
        }
    }

    /**
     * Keeps the server pin order. Each pin is named from the local wrapper with the same number
     * (the last match wins), or by its own number when no wrapper exists. For example, server pins
     * 111 and 222 with local 222 named "Garage" give 111/"111" and 222/"Garage". Null pins give an
     * empty list; the wrapper list must not be null.
     */
    public ArrayList<PinForLKWrapper> mergePinsWithNames(ArrayList<Pin> pins, ArrayList<PinWithNameWrapper> pinWithNameWrappers) {
        LinkedHashSet<PinForLKWrapper> linkedHashSet = new LinkedHashSet<>();
        ArrayList<String> pinsFromPins = new ArrayList<>();
        ArrayList<String> pinsFromPinWrappers = new ArrayList<>();

        if (pins != null) {
            for (Pin pin : pins) {
                pinsFromPins.add(pin.getPin());
            }
        }

        for (PinWithNameWrapper pinWithNameWrapper : pinWithNameWrappers) {
            pinsFromPinWrappers.add(pinWithNameWrapper.getPin());
        }

        for (int i = 0; i < pinsFromPins.size(); i++) {
            PinForLKWrapper pinForLKWrapper;

            if (pinsFromPinWrappers.contains(pinsFromPins.get(i))) {
                pinForLKWrapper = new PinForLKWrapper();
                pinForLKWrapper.setPin(pins.get(i));
                for (PinWithNameWrapper pinWithNameWrapper : pinWithNameWrappers) {
                    if (pinWithNameWrapper.getPin().contentEquals(pinsFromPins.get(i))) {
                        pinForLKWrapper.setPinName(pinWithNameWrapper.getPinNameOrPin());
                    }
                }

                // The LinkedHashSet keeps insertion order and drops entries only if
                // PinForLKWrapper treats them as equal.
                linkedHashSet.add(pinForLKWrapper);
            } else {
                pinForLKWrapper = new PinForLKWrapper();
                pinForLKWrapper.setPin(pins.get(i));
                pinForLKWrapper.setPinName(pins.get(i).getPin());

                linkedHashSet.add(pinForLKWrapper);
            }
        }

        // A new list is always returned, so callers never receive null from here.
        return new ArrayList<>(linkedHashSet);
    }

    public void refreshController() {
        // Asks the controller to reload the push settings.
        controller.reloadPushSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller writes its state into the same bundle, and onRestoreInstanceState reads
        // it back.
        if (controller != null)
            controller.saveState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the controller created there with the
        // same bundle already exists.
        controller.restoreState(savedInstanceState);
    }
}
