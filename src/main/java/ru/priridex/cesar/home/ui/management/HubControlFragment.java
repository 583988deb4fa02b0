package ru.priridex.cesar.home.ui.management;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.realm.Realm;

import java.util.List;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate;
import ru.priridex.cesar.home.interfaces.HubFragmentContract;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.detectors.FragmentDetectorsHolder;
import ru.priridex.cesar.home.ui.payment.FragmentNopay;
import ru.priridex.cesar.home.ui.payment.model.PromisedResponse;
import ru.priridex.cesar.home.util.PinUtils;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinWithNameWrapper;
import ru.priridex.cesarcar_home.utils.FragmentWithTab;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The screen of the selected pin behind the bottom bar: tab 0 control, 1 history, 2 detectors,
 * 3 video. Each tab fragment is made on first use and then kept; the toolbar update icon belongs
 * to the shown one. An account blocked for non-payment gets the nopay screen over the tabs.
 */
public class HubControlFragment extends FragmentWithTab implements HubFragmentContract {

    public static final int TAB_CONTROL = 0;
    public static final int TAB_HISTORY = 1;
    public static final int TAB_DETECTORS = 2;
    public static final int TAB_VIDEO = 3;
    public static final int TAB_COUNT = 4;

    public int currentTab = TAB_CONTROL;
    public Realm realm;
    public IRestService restService;
    public CompositeSubscription subscriptions;
    public ImageView updateIcon;
    public TextView toolbarTitle;
    public ImageView toolbarArrow;
    /**
     * The pin the tab fragments were made for. They read the selected pin when they are created, so
     * they are made anew once another pin has been chosen.
     */
    public String tabsPin;
    public View contentFrame;
    public View nopayFrame;
    /**
     * Last loading state reported by the video tab.
     */
    public boolean loading;

    public static HubControlFragment newInstance() {
        return new HubControlFragment();
    }

    public static String tabTag(int tab) {
        return "hub_tab_" + tab;
    }

    public final Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_HISTORY:
                return HistoryFragment.newInstance();
            case TAB_DETECTORS:
                return new FragmentDetectorsHolder();
            case TAB_VIDEO:
                return CameraListFragment.newInstance();
            default:
                return ControlFragment.newInstance();
        }
    }

    /**
     * May come before the view exists (the hub was only just committed): the tab is then shown when
     * the view is made.
     */
    @Override
    public void showTab(int tabId) {
        currentTab = tabId;
        if (getView() != null) {
            showCurrentTab();
            if (isResumed()) {
                refreshHub();
            }
        }
    }

    @Override
    public void refreshTab() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tabTag(currentTab));
        if (fragment instanceof FragmentWithUpdate) {
            ((FragmentWithUpdate) fragment).refreshContent();
        }
    }

    /**
     * Adds the current tab's fragment on first use and hides the others.
     */
    public final void showCurrentTab() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String pin = PinUtils.getSelectedPin(realm).getPin();
        boolean otherPin = tabsPin != null && !tabsPin.equals(pin);
        tabsPin = pin;
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabTag(tab));
            if (otherPin && fragment != null) {
                transaction.remove(fragment);
                fragment = null;
            }
            if (tab == currentTab) {
                if (fragment == null) {
                    transaction.add(R.id.hub_content_frame, createTabFragment(tab), tabTag(tab));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNow();
    }

    /**
     * The shown tab gets the update icon; the others are told to let go of it.
     */
    public final void refreshFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabTag(tab));
            if (tab != currentTab && fragment instanceof FragmentWithUpdate) {
                ((FragmentWithUpdate) fragment).startUpdates();
            }
        }
        Fragment current = fragmentManager.findFragmentByTag(tabTag(currentTab));
        if (current instanceof FragmentWithUpdate) {
            updateIcon.setVisibility(View.VISIBLE);
            ((FragmentWithUpdate) current).setPreviewImage(updateIcon);
        } else {
            updateIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshHub() {
        ((MainTabScreen) getActivity())
                .setToolbarTitle(PinUtils.getSelectedPin(realm).getPinNameWrapper().getPinNameOrPin());
        // With several pins the title, marked by the arrow beside it, chooses the pin.
        boolean severalPins = realm.where(PinModelRealm.class).count() > 1;
        toolbarArrow.setVisibility(severalPins ? View.VISIBLE : View.INVISIBLE);
        toolbarTitle.setOnClickListener(severalPins ? this::choosePin : null);
        refreshFragments();
    }

    /**
     * Lists the stored pins by name; the chosen one becomes the selected pin.
     */
    public final void choosePin(View view) {
        List<PinWithNameWrapper> pins = PinUtils.getPinWrappedNames(realm);
        String[] names = new String[pins.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = pins.get(i).getPinNameOrPin();
        }
        new AlertDialog.Builder(requireContext())
                .setItems(names, (dialog, which) -> selectPin(pins.get(which).getPin()))
                .show();
    }

    /**
     * Opens the chosen pin's screen as after the login: the video tab for a camera-only pin, else
     * the control tab.
     */
    public final void selectPin(String pin) {
        Injectors.getInjector(requireContext()).getSharedPrefsWorker().setSelectedPin(pin);
        MainTabScreen mainTabScreen = (MainTabScreen) requireActivity();
        mainTabScreen.selectPinAndOpenScreen();
        mainTabScreen.updateSelectedPinView();
        if (mainTabScreen.controller != null)
            mainTabScreen.controller.loadBalance(true);
        checkPromisedState();
    }

    /**
     * Editing of cameras is allowed only while the menu is shown, i.e. not while a camera is being
     * added.
     */
    @Override
    public void setEditMode(boolean b) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tabTag(TAB_VIDEO));
        if (fragment instanceof CameraListFragment) {
            ((CameraListFragment) fragment).editAllowed = b;
            // The add-camera wizards show their connect page with true: the list polls until the new
            // camera's name appears.
            if (b) {
                ((CameraListFragment) fragment).startRepeatingCheck();
            }
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    /**
     * Asks whether the selected pin is blocked for non-payment without a promised payment.
     */
    public final void checkPromisedState() {
        String pin = PinUtils.getSelectedPin(realm).getPin();
        subscriptions.add(restService.getPromisedState(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onPromisedState(pin, response), Throwable::printStackTrace));
    }

    public final void onPromisedState(String pin, PromisedResponse response) {
        if (!isAdded() || response.getData() == null) {
            return;
        }
        for (PromisedResponse.Data data : response.getData()) {
            if (pin.equals(data.getPin())) {
                if (data.getNoPay() && !data.getPpstate()) {
                    showNopay(data.getBalance());
                } else {
                    hideNopay();
                }
            }
        }
    }

    public final void showNopay(double balance) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentById(R.id.nopay_frame) == null) {
            FragmentNopay fragment = new FragmentNopay();
            fragment.setHubControlFragment(this);
            Bundle args = new Bundle();
            args.putDouble("balance", balance);
            fragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.nopay_frame, fragment, FragmentNopay.class.getName())
                    .commit();
        }
        contentFrame.setVisibility(View.GONE);
        nopayFrame.setVisibility(View.VISIBLE);
    }

    public final void hideNopay() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Drops the promised payment result screen, then the nopay screen under it.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = fragmentManager.findFragmentById(R.id.nopay_frame);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        nopayFrame.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the promised payment result screen: the services are open again.
     */
    public void onPromisedPaymentActivated() {
        hideNopay();
        refreshTab();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        restService = Injectors.getInjector(requireContext()).getRestService();
        subscriptions = new CompositeSubscription();
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("current_tab", TAB_CONTROL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hub_control_fragment, container, false);
        contentFrame = view.findViewById(R.id.hub_content_frame);
        nopayFrame = view.findViewById(R.id.nopay_frame);
        Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        // The update icon belongs to the activity toolbar and is shared with other screens.
        updateIcon = (ImageView) toolbar.findViewById(R.id.updateIcon);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarArrow = (ImageView) toolbar.findViewById(R.id.toolbar_arrow_icon);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCurrentTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHub();
        checkPromisedState();
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tabTag(currentTab));
        if (fragment instanceof FragmentWithUpdate) {
            ((FragmentWithUpdate) fragment).startUpdates();
        }
        // Any running animation is stopped before hiding, since the icon outlives this fragment.
        updateIcon.clearAnimation();
        updateIcon.setVisibility(View.INVISIBLE);
        // The title chooses the pin only on this screen.
        toolbarTitle.setOnClickListener(null);
        toolbarArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", currentTab);
    }

    @Override
    public void onStop() {
        super.onStop();
        subscriptions.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
