/*
 * Hosts a two-page vertical pager (the main control page and the areas page) under a
 * pull-to-refresh layout, and drives a spinning clock icon that shows whether a panel update is in
 * progress. onCreate opens a Realm and reads the PIN record, and onCreateView builds the pager and
 * a broadcast filter scoped to the app package. Refreshes come from a swipe, a clock-icon tap or
 * refreshContent, and each path may queue an update-all through NetService for the panel's IMEI. A
 * matching local broadcast makes every child implementing UpdateUiCallback redraw and stops the
 * loading indicators. The Realm, the refresh subscription and the receiver are bound to the
 * onCreate/onDestroy, onStart/onStop and onResume/onPause pairs.
 */
package ru.priridex.cesar.home.ui.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dravera.android.androidframework.util.Property;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.AreaModelRealm;
import ru.priridex.cesar.home.db.realm.model.PanelModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate;
import ru.priridex.cesar.home.interfaces.ISwipeStateChanger;
import ru.priridex.cesar.home.net.NetService;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.widgets.VerticalViewPager;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.CapUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ControlFragment extends Fragment implements FragmentWithUpdate, ISwipeStateChanger {

    /**
     * onCreateView prefixes this with the package name and a colon to form the action the receiver
     * listens for.
     */
    public static String UPDATE_UI_ACTION = "UPDATE_UI_AFTER_COMPLETE";

    public IntentFilter updateFilter;
    public Realm realm;
    public VerticalViewPager pager;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Attached from outside by setPreviewImage and cleared by startUpdates; while it is null,
     * startLoading and stopLoading do nothing and onStart skips the area scan.
     */
    @Nullable
    public ImageView clockIcon;
    @Nullable
    public Subscription loadSubscription, refreshRequestSubscription;
    /**
     * Holds the last area scan result, which is true when every area's query state equals NONE.
     */
    public boolean allAreasIdle = true;
    public CompositeSubscription subscriptions;
    public PinModelRealm pinModel;

    public LinearLayout controlLayout;
    public FrameLayout nopayFrame;

    /**
     * refreshContent sets this flag to true, the onStart subscriber acts on true and sets it back
     * to false, and onStop also resets it after unsubscribing.
     */
    public Property<Boolean> refreshRequest = new Property<>(false);

    // refreshes the child fragments when an update broadcast arrives
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cast relies on onCreateView having set a ControlPagerAdapter. The receiver is
            // only registered between onResume and onPause, after the view exists.
            List<Fragment> fr = ((ControlPagerAdapter) pager.getAdapter()).fragments;

            for (Fragment i : fr) {
                if (i instanceof UpdateUiCallback) {

                    String isAlarm = intent.getStringExtra("isalarm");

                    // When isalarm is "0" and the PIN is not camera-only, a fresh update-all is
                    // queued before the redraw. A missing extra or any other value only redraws.
                    if (isAlarm != null) {
                        if (isAlarm.equals("0") && !pinModel.isCameraOnly()) {
                            NetService.enqueueUpdateAll(getActivity(), pinModel.getPanel().getImei(), pinModel.getPin());
                        }
                    }

                    ((UpdateUiCallback) i).onUpdateUi();
                }
            }
            // This runs after the children redraw, so both the swipe spinner and the clock icon
            // stop even if no child handled the update.
            getSwipeRefresh().setRefreshing(false);
            stopLoading();
        }
    };

    private SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }

    public static Fragment newInstance() {
        return new ControlFragment();
    }

    /**
     * Handles a tap on the clock icon: it spins the icon first, then raises the refresh flag that
     * issues the network request.
     */
    private void onRefreshClicked(View v) {
        startLoading();
        refreshContent();
    }

    @Override
    public void setPreviewImage(ImageView clockIcon) {
        this.clockIcon = clockIcon;
        this.clockIcon.clearAnimation();
        this.clockIcon.setOnClickListener(this::onRefreshClicked);
        loadSubscription = loadAreaStates();
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enabled);
        }
        if (pager != null) {
            pager.setScrolled(enabled);
        }
        if (getActivity() != null && getActivity() instanceof ISwipeStateChanger) {
            ((ISwipeStateChanger) getActivity()).setSwipeEnabled(enabled);
        }
    }

    @Override
    public void refreshContent() {
        // The flag only acts while the onStart subscription is live. The cast to MainTabScreen
        // throws ClassCastException if the host is any other activity.
        refreshRequest.setValue(true);
        MainTabScreen mainActivity = ((MainTabScreen) getActivity());
        if (mainActivity != null) {
            mainActivity.setTitleForTab(6);
        }

    }

    public VerticalViewPager getPager() {
        return pager;
    }

    /**
     * Acts only when both the icon and the activity exist. It disables the icon so taps cannot
     * stack requests, repeats the clock_rotation animation forever, and shows the swipe spinner.
     */
    public final void startLoading() {
        FragmentActivity activity = getActivity();
        if (clockIcon != null && activity != null) {
            clockIcon.setEnabled(false);
            Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.clock_rotation);
            rotation.setRepeatCount(Animation.INFINITE);
            clockIcon.startAnimation(rotation);
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * Undoes startLoading under the same icon check, so the swipe spinner is left untouched while
     * no icon is attached.
     */
    public final void stopLoading() {
        if (clockIcon != null) {
            clockIcon.clearAnimation();
            clockIcon.setEnabled(true);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Finds the panel row whose imei matches the PIN's panel and reduces its areas to one boolean
     * that updates the icon and spinner on the main thread. For example, states NONE and NONE give
     * true, which stops the icon and hides the spinner. NONE plus any other state gives false,
     * which spins the icon and shows the spinner.
     */
    public Subscription loadAreaStates() {
        if (realm != null || pinModel.isValid() || pinModel.isValid()) {
            try {
                // Observable.just runs the Realm query right away on the calling thread, before
                // any subscription. Only delivery to the subscriber is moved to the main thread.
                return Observable.just(realm.where(PanelModelRealm.class)
                        .equalTo("imei", pinModel.getPanel().getImei())
                        .findFirst())
                        .doOnSubscribe(this::startLoading)
                        .doOnCompleted(this::stopLoading)
                        .doOnError(this::onLoadError)
                        .map(PanelModelRealm::getAreaModels)
                        .map(l -> {
                            // The first area whose state is not NONE ends the scan with false, and
                            // an empty area list yields true.
                            for (AreaModelRealm am : l) {
                                if (!am.getQueryState().equals(AreaModelRealm.States.NONE.toString())) {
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
                            public void onNext(Boolean s) {
                                allAreasIdle = s;
                                if (s) {
                                    if (clockIcon != null) {
                                        clockIcon.clearAnimation();
                                        clockIcon.setEnabled(true);
                                    }
                                } else {
                                    clockIcon.setEnabled(false);
                                    Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.clock_rotation);
                                    rotation.setRepeatCount(Animation.INFINITE);
                                    clockIcon.startAnimation(rotation);
                                }

                                // The spinner mirrors the scan result and is shown while any area
                                // is busy.
                                getSwipeRefresh().setRefreshing(!s);
                            }
                        });
            } catch (Exception e) {
            }
        }
        // Returns null when the guard fails or an exception is caught, so callers check for null
        // before unsubscribing, as onDestroy does.
        return null;
    }

    private void onLoadError(Throwable throwable) {
        stopLoading();
    }

    /**
     * Camera-only PINs queue no request. The View parameter lets this serve as a click handler,
     * but it is not read.
     */
    public final void requestUpdate(View view) {
        if (!pinModel.isCameraOnly()) {
            NetService.enqueueUpdateAll(getActivity(), pinModel.getPanel().getImei(), pinModel.getPin());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Realm opened here is closed in onDestroy. pinModel comes from this Realm, so it
        // belongs to this instance's lifetime.
        realm = Realm.getDefaultInstance();
        pinModel = ArgsWorker.extractPin(realm);
        subscriptions = new CompositeSubscription();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.control_fragment, null);
        pager = root.findViewById(R.id.control_view_pager);
        nopayFrame = root.findViewById(R.id.nopay_frame);
        controlLayout = root.findViewById(R.id.control_layout);
        // CapUtils gets an unmanaged copy of the PIN that is detached from Realm.
        PinModelRealm pinCopy = realm.copyFromRealm(pinModel);
        CapUtils.createCap(pinCopy, root);
        List<Fragment> fragments = new ArrayList<>(2);
        fragments.add(ControlMainFragment.newInstance());
        fragments.add(ControlAreasFragment.newInstance());

        String packageName = getActivity().getPackageName();

        // The filter is built here but registered in onResume, which runs after the view is
        // created.
        updateFilter = new IntentFilter(packageName + ":" + UPDATE_UI_ACTION);
        swipeRefresh = root.findViewById(R.id.control_swiperefresh);
        pager.setAdapter(new ControlPagerAdapter(getChildFragmentManager(), fragments));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Pull-to-refresh is enabled only on page 0. On the areas page the gesture is
                // turned off so that vertical pager scrolling is not captured by the refresh
                // layout.
                if (i > 0) {
                    getSwipeRefresh().setEnabled(false);
                } else {
                    getSwipeRefresh().setEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A swipe calls requestUpdate directly rather than going through the
                // refreshRequest flag. The spinner stops when the update broadcast arrives.
                startLoading();
                requestUpdate(null);
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        realm.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is not registered twice
        // and does not fire while the fragment is paused.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (clockIcon != null) {
            // Each start repeats the area scan, but only once an icon is attached.
            loadSubscription = loadAreaStates();
        }

        refreshRequestSubscription = refreshRequest.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Only true triggers work, and the reset to false keeps the same request from
                // being sent again.
                if (aBoolean) {
                    requestUpdate(null);
                    startLoading();
                    refreshRequest.setValue(false);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refreshRequestSubscription != null) {
            refreshRequestSubscription.unsubscribe();
            refreshRequest.setValue(false);
        }
    }

    @Override
    public void startUpdates() {
        // Detaches the icon and cancels the pending scan. From then on startLoading and
        // stopLoading do nothing until setPreviewImage attaches an icon again.
        clockIcon = null;
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    @Override
    public void stopUpdates() {

    }
}
