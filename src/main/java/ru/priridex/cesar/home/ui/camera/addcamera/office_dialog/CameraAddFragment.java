/*
 * Runs a step-by-step camera-adding wizard in a ViewPager whose pages are added one at a time as
 * CameraAddPresenter calls back through the view methods. Button clicks and page changes pass the
 * current page index to the presenter. The presenter answers by adding a page, moving to one, or
 * changing button and title state. Page index FRAGMENT_QUANTITY (5) is the final step, where the
 * Next button follows nextEnabled and toolbarState picks what is shown. hideLoading starts a chain
 * of location permission, GPS, location settings and Wi-Fi checks that ends by handing the
 * connected network's SSID to the presenter.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.office_dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.Collections;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.adapters.AddCameraPageAdapter;
import ru.priridex.cesar.home.interfaces.cameracontract.ICameraAddView;
import ru.priridex.cesar.home.interfaces.cameracontract.IEditableAddCameraContract;
import ru.priridex.cesar.home.interfaces.cameracontract.IParentAddCameraContract;
import ru.priridex.cesar.home.interfaces.cameracontract.MainParentScreenContract;
import ru.priridex.cesar.home.interfaces.cameracontract.OnFragmentAddListener;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.camera.addcamera.LockUnlockFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.presenter.CameraAddPresenter;
import ru.priridex.cesar.home.ui.widgets.ControlledViewPager;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.cyvitra.CirclePageIndicator;

public class CameraAddFragment extends LockUnlockFragment implements ViewPager.OnPageChangeListener, IParentAddCameraContract, ICameraAddView , OnFragmentAddListener {

    /**
     * Index of the last wizard page, not a page count: pages run from 0 to 5, so the indicator
     * draws FRAGMENT_QUANTITY + 1 = 6 dots.
     */
    private static final int FRAGMENT_QUANTITY = 5;
    public ControlledViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public AddCameraPageAdapter pageAdapter;
    public TextView nextButton;
    public TextView backButton;
    public TextView titleText;
    public ViewGroup statusContainer;
    public Button skipButton;
    public TextView errorText;
    public CameraAddPresenter presenter;
    public ViewGroup bottomContainer;
    public Button actionButton;
    /**
     * Enabled state for Next on the last page, saved by setParentButtonEnabled and applied by
     * onPageSelected when that page is shown.
     */
    public boolean nextEnabled = false;
    /**
     * Set by the presenter through setToolbarState; onPageSelected reads it to choose between a
     * step title, the fixed last-step title, or the bottom container.
     */
    public ToolbarState toolbarState = ToolbarState.NONE;
    /**
     * Built on the first call to requestLocationSettings and reused by later calls.
     */
    public GoogleApiClient apiClient;
    public boolean connecting = false;

    public enum ToolbarState {
        NONE,
        CAMERA_CHECK,
        CAMERA_CHECK_COMPLETE
    }


    public static CameraAddFragment newInstance() {
        return new CameraAddFragment();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //no impl
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //no impl
    }

    /**
     * Tells the presenter about the new page first. Then Next is enabled on every page but the
     * last, which uses the saved nextEnabled. In CAMERA_CHECK every page shows the step 5 title;
     * in CAMERA_CHECK_COMPLETE the title is left alone and the bottom container is shown.
     */
    @Override
    public void onPageSelected(int position) {
        presenter.onNavigate(position);
        if (position != FRAGMENT_QUANTITY) {
            setViewEnabled(nextButton, true);
        } else {
            setViewEnabled(nextButton, nextEnabled);
            setParentLoading(false);
        }
        switch (toolbarState) {
            case NONE:
                setTitleForStep(position);
                break;
            case CAMERA_CHECK:
                setTitleForStep(FRAGMENT_QUANTITY);
                break;
            case CAMERA_CHECK_COMPLETE:
                showBottomContainer();
                break;
            default:
                break;
        }
    }

    /**
     * Null-tolerant, because the presenter can call into this fragment before onViewCreated has
     * bound the views or after they are gone.
     */
    public final void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Passes the adapter's new page count to the presenter's onPreviousStep.
     */
    @Override
    public void onFragmentAdded(int pagesQuantity) {
        presenter.onPreviousStep(pagesQuantity);
    }


    private void onBackClick(View view) {
        if (viewPager != null) {
            presenter.onStepBack(viewPager.getCurrentItem());
        }
    }

    /**
     * Passes both the current index and the page count, so the presenter can tell whether the next
     * page already exists or must be added.
     */
    private void onNextClick(View view) {
        if (viewPager != null && pageAdapter != null) {
            presenter.onStepAction(viewPager.getCurrentItem(), pageAdapter.getCount());
        }
    }

    /**
     * Jumps back to the password step and hides any error status shown for the current step.
     */
    private void onSkipClick(View view) {
        goToPasswordPage();
        hideStatus();
    }

    private void onFinishClick(View view) {
        presenter.onReset();
    }

    /**
     * Despite its target's name, this closes the whole screen through the hosting activity when it
     * implements MainParentScreenContract.
     */
    private void onCancelClick(View view) {
        showPasswordScreen();
    }

    @Override
    public void showAddError(Throwable error) {
        presenter.onError(error);
    }

    /**
     * With no network, this shows a toast and adds nothing, so the wizard stays on its current
     * page. Otherwise it shows the activity menu and appends the connect page.
     */
    @Override
    public void showEmptyState() {
        if(!Utils.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(),R.string.connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (pageAdapter != null) {
            ((MainTabScreen) requireActivity()).setMenuVisible(true);
            pageAdapter.addFragment(ConnectAddCameraFragment.newInstance());
        }
    }

    /**
     * Sets Next to the "done" label and leaves it disabled.
     */
    @Override
    public void dismissDialog() {
        if (nextButton != null) {
            nextButton.setText(R.string.done);
            nextButton.setEnabled(false);
        }
    }

    /**
     * Appends the turn-on info page, which becomes index 1 when only the Wi-Fi page exists.
     */
    @Override
    public void hideProgress() {
        if (pageAdapter != null) {
            pageAdapter.addFragment(InfoTurnOnAddCameraFragment.newInstance());
        }
    }

    /**
     * Worked case: with pages 0 to 2 the count is 3, so the QR info page is added at index 3. With
     * a count of 4 or more, index 3 already exists and the pager moves there instead of adding it
     * again.
     */
    @Override
    public void showCameraAdded() {
        if (pageAdapter != null) {
            if (pageAdapter.getCount() <= 3) {
                pageAdapter.addFragment(InfoQrAddCameraFragment.newInstance());
            } else {
                viewPager.setCurrentItem(3);
            }
        }
    }

    /**
     * Restores the Next and Back labels and enables Next.
     */
    @Override
    public void showLoading() {
        if (nextButton != null) {
            nextButton.setText(R.string.btn_next);
            nextButton.setEnabled(true);
        }
        if (backButton != null) {
            backButton.setText(R.string.btn_back);
        }
    }

    /**
     * Entry point of the location and Wi-Fi chain. On API 26 and up a missing permission is
     * requested first, and the chain resumes in onRequestPermissionsResult. Otherwise it goes
     * straight to the GPS provider check.
     */
    @Override
    public void hideLoading() {
        if (Build.VERSION.SDK_INT >= 26 && !hasLocationPermission()) {
            requestLocationPermission();
        } else {
            checkLocationProvider();
        }
    }

    /**
     * Shows the generic error text in the status area, which stays visible until hideStatus is
     * called, for example from Skip.
     */
    @Override
    public void showConnectionError() {
        if (errorText != null) {
            errorText.setText(R.string.something_goes_wrong);
        }
        setStatusVisibility(View.VISIBLE);
    }

    /**
     * Appends the password page, seeded with the name, then resets the buttons through
     * hideKeyboard, which leaves Next disabled.
     */
    @Override
    public void showCameraName(String name) {
        if (pageAdapter != null) {
            pageAdapter.addFragment(PasswordAddCameraFragment.newInstance(name));
            hideKeyboard();
        }
    }

    /**
     * For CAMERA_CHECK_COMPLETE the pager is forced to the last page. ViewPager sends no
     * page-selected event when asked for the page it already shows, so in that case onPageSelected
     * is called directly to show the bottom container. Back is then disabled and Next enabled.
     */
    @Override
    public void setToolbarState(ToolbarState state) {
        toolbarState = state;
        if (state == ToolbarState.CAMERA_CHECK_COMPLETE) {
            if (viewPager != null) {
                if (viewPager.getCurrentItem() != FRAGMENT_QUANTITY) {
                    viewPager.setCurrentItem(FRAGMENT_QUANTITY);
                } else {
                    onPageSelected(viewPager.getCurrentItem());
                }
                viewPager.setScrolled(false);
            }
            setViewEnabled(backButton, false);
            setViewEnabled(nextButton, true);
        }
    }

    @Override
    public void setSaveButtonEnabled(boolean value) {
        connecting = value;
    }

    /**
     * Step titles run from 0 to 5, matching page indexes; any other value leaves the title
     * unchanged. Only step 0 relabels Back as cancel; later steps rely on showLoading or
     * hideKeyboard to restore it.
     */
    public final void setTitleForStep(int step) {
        if (titleText == null) {
            return;
        }
        switch (step) {
            case 0:
                titleText.setText(R.string.add_camera_dialog_info_wifi_title);
                backButton.setText(R.string.cancel);
                break;
            case 1:
                titleText.setText(R.string.add_camera_dialog_turn_on_title);
                break;
            case 2:
                titleText.setText(R.string.add_camera_dialog_password_title);
                break;
            case 3:
                titleText.setText(R.string.add_camera_dialog_info_qr_title);
                break;
            case 4:
                titleText.setText(R.string.add_camera_dialog_qr_title);
                break;
            case 5:
                titleText.setText(R.string.add_camera_dialog_connection_title);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the entered name, URL and password to the presenter.
     */
    @Override
    public void addCameraToParent(String name, String url, String password) {
        presenter.setInputs(name, url, password);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the activity window to pan, not resize, when the soft keyboard opens while this
        // fragment is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.dialog_add_camera_layout, container, false);
    }

    /**
     * The presenter is created in onViewCreated, so this assumes the view was created at least
     * once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextButton = view.findViewById(R.id.add_camera_dialog_next_button);
        backButton = view.findViewById(R.id.add_camera_dialog_back_button);
        viewPager = view.findViewById(R.id.add_camera_dialog_view_pager);
        pageIndicator = view.findViewById(R.id.add_camera_dialog_indicator);
        titleText = view.findViewById(R.id.add_camera_dialog_title);
        statusContainer = view.findViewById(R.id.status_container);
        skipButton = view.findViewById(R.id.add_camera_dialog_skip_button);
        errorText = view.findViewById(R.id.add_camera_dialog_status_text);
        bottomContainer = view.findViewById(R.id.add_camera_dialog_bottom_container);
        actionButton = view.findViewById(R.id.add_camera_dialog_action_button);
        pageIndicator.setFillColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        pageIndicator.setPageColor(ContextCompat.getColor(getActivity(), R.color.color_dialog_button));
        // The adapter starts with only the Wi-Fi info page. Later pages are added by the presenter
        // callbacks, and this fragment is passed in as the OnFragmentAddListener.
        pageAdapter = new AddCameraPageAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                Collections.singletonList(InfoWifiAddCameraFragment.newInstance()), this);

        viewPager.setAdapter(pageAdapter);
        // An offscreen limit of 5 lets all six pages, indexes 0 to 5, stay alive together, so
        // earlier steps keep their state when the user goes back.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setScrolled(false);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setDrawItemsCount(FRAGMENT_QUANTITY + 1);
        pageIndicator.setSnap(false);
        // The presenter is created after the pager and adapter exist, because onStart may drive
        // callbacks that add pages.
        presenter = new CameraAddPresenter(this);
        presenter.onStart();
        // The first page is shown without a page change, so its title is set here.
        setTitleForStep(0);

        backButton.setOnClickListener(this::onBackClick);
        nextButton.setOnClickListener(this::onNextClick);
        skipButton.setOnClickListener(this::onSkipClick);
        actionButton.setOnClickListener(this::onFinishClick);
        view.findViewById(R.id.add_camera_dialog_cancel_button).setOnClickListener(this::onCancelClick);

    }

    /**
     * Restores the Next and Back labels but disables Next until a step enables it again.
     */
    @Override
    public void hideKeyboard() {
        if (nextButton != null) {
            nextButton.setText(R.string.btn_next);
            nextButton.setEnabled(false);
        }
        if (backButton != null) {
            backButton.setText(R.string.btn_back);
        }
    }


    /**
     * Selects the password page at index 2, then calls removeFragmentsFrom(3) on the adapter, the
     * index right after it.
     */
    public void goToPasswordPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(2);
            pageAdapter.removeFragmentsFrom(3);
        }
    }

    /**
     * Moves to the given page index with a smooth scroll.
     */
    @Override
    public void showMessage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Shows a toast and adds nothing when offline. Otherwise it appends the QR page carrying the
     * name, URL and password.
     */
    @Override
    public void fillCameraFields(String name, String url, String password) {
        if(!Utils.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(),R.string.connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (pageAdapter != null) {
            pageAdapter.addFragment(QrAddCameraFragment.newInstance(name,url,password));
        }
    }

    /**
     * The page listener is added here and removed in onStop, so page events only reach the
     * presenter while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    /**
     * The value is always saved, but it is applied to Next only while the last page is shown. On
     * other pages onPageSelected applies it later, when the last page is reached.
     */
    @Override
    public void setParentButtonEnabled(boolean value) {
        nextEnabled = value;
        boolean checkingComplete = viewPager.getCurrentItem() == FRAGMENT_QUANTITY;
        if (viewPager != null && checkingComplete) {
            setViewEnabled(nextButton, value);
        }
    }

    @Override
    public void setParentLoading(boolean value) {
        //no impl
    }

    public void hideStatus() {
        setStatusVisibility(View.GONE);
    }

    /**
     * Re-enables editing on the page at index 2 when that fragment supports
     * IEditableAddCameraContract; otherwise nothing happens.
     */
    @Override
    public void navigateBack() {
        if (getActivity() != null && pageAdapter != null) {
            Fragment passwordFragment = pageAdapter.getItem(2);
            if (passwordFragment instanceof IEditableAddCameraContract) {
                ((IEditableAddCameraContract) passwordFragment).enableEditing();
            }
        }
    }

    /**
     * Hides the host activity's menu once the camera is saved, if the activity implements
     * MainParentScreenContract.
     */
    @Override
    public void onCameraSaved() {
        if (getActivity() != null && getActivity() instanceof MainParentScreenContract) {
            ((MainParentScreenContract) getActivity()).setMenuVisible(false);
        }
    }

    /**
     * Reports the current page index to the presenter's onStepChanged.
     */
    @Override
    public void closeParentScreen() {
        if (pageAdapter != null) {
            presenter.onStepChanged(viewPager.getCurrentItem());
        }
    }

    @Override
    public void showPasswordScreen() {
        if (getActivity() != null && getActivity() instanceof MainParentScreenContract) {
            ((MainParentScreenContract) getActivity()).closeScreen();
        }
    }

    /**
     * Shows the character-limit error in the same status area used by showConnectionError.
     */
    @Override
    public void showNameError() {
        if (errorText != null) {
            errorText.setText(R.string.wifi_character_limit_exceeded);
        }
        setStatusVisibility(View.VISIBLE);
    }

    public final void setStatusVisibility(int visibility) {
        if (statusContainer != null) {
            statusContainer.setVisibility(visibility);
        }
    }

    public final void showBottomContainer() {
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Final link of the location chain. A network must be available and the Wi-Fi supplicant must
     * be in COMPLETED; otherwise the user is asked by toast to enable Wi-Fi. The SSID is reported
     * with surrounding quotes, so a value of "\"Home\"" reaches the presenter as Home.
     */
    public final void checkWifiConnection() {
        if (getActivity() == null) {
            return;
        }
        WifiManager manager = (WifiManager) requireActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return;
        }
        if (Utils.isNetworkAvailable(getActivity())
                && manager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
            String ssid = manager.getConnectionInfo().getSSID().replace("\"", "");
            presenter.setName(ssid);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.enable_wifi, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On API 26 and up with GPS off, this goes through the location settings request. Below 26, or
     * with GPS already on, it goes straight to the Wi-Fi check.
     */
    public final void checkLocationProvider() {
        if (getActivity() == null) {
            return;
        }
        LocationManager provider = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        if (provider == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && !provider.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestLocationSettings();
        } else {
            checkWifiConnection();
        }
    }

    /**
     * Either fine or coarse location counts as granted, even though requestLocationPermission asks
     * only for fine.
     */
    public final boolean hasLocationPermission() {
        if (getActivity() == null) {
            return false;
        }
        return (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * On API 23 and up a toast explains the need first, when the system says a rationale should be
     * shown. The request is always sent with code 15, which onRequestPermissionsResult matches.
     */
    public final void requestLocationPermission() {
        if (getActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(getActivity(), R.string.need_location_permission, Toast.LENGTH_SHORT).show();
            }
        }
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                15);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 15) {
            // On grant the chain goes on with the GPS provider check. An empty result array (an
            // interrupted request) counts as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocationProvider();
            } else {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.need_location_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets the anonymous connection callback below reach the apiClient field of the enclosing
     * fragment.
     */
    public static GoogleApiClient getApiClient(CameraAddFragment dialog) {
        return dialog.apiClient;
    }

    /**
     * The client is created once and connected only when not already connected. The settings check
     * asks for high-accuracy updates every 30000 ms, at most every 5000 ms. setAlwaysShow(true)
     * makes the system offer its enable-location dialog, and handleSettingsResult handles the
     * answer.
     */
    public final void requestLocationSettings() {

        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(@Nullable Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects right away when the connection to Google Play services is
                            // suspended.
                            getApiClient(CameraAddFragment.this).connect();
                        }
                    })
                    .addOnConnectionFailedListener(connectionResult -> {
                        String result = "Location error " + connectionResult.getErrorCode();
                    }).build();
        }
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(result1 -> handleSettingsResult(result1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 16 matches startIntentSenderForResult in handleSettingsResult. A canceled dialog
        // leaves the chain stopped with no message.
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                checkWifiConnection();
            }
        }
    }

    /**
     * RESOLUTION_REQUIRED opens the system dialog, whose answer reaches onActivityResult with code
     * 16. SUCCESS goes on to the Wi-Fi check. SETTINGS_CHANGE_UNAVAILABLE asks the user by toast
     * to enable GPS. Any other status ends the chain silently.
     */
    private void handleSettingsResult(LocationSettingsResult locationSettingsResult) {
        Status locationStatus = locationSettingsResult.getStatus();
        switch (locationStatus.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Started from this fragment, so the result reaches its onActivityResult.
                    startIntentSenderForResult(locationStatus.getResolution().getIntentSender(), 16,
                            null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    // ignore
                }
                break;
            case LocationSettingsStatusCodes.SUCCESS:
                checkWifiConnection();
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.enable_gps, Toast.LENGTH_SHORT).show();
                }

        }
    }
}
