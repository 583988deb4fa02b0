/*
 * Shows the cameras for the selected pin in a two-column grid and switches between list, empty and
 * error views. The fragment subscribes itself as the Rx observer of the camera-list request, so
 * its onNext, onError and onCompleted drive those views and the refresh animation. Realm holds the
 * camera profile stored per pin and a set of pending camera names; onNext matches new cameras
 * against those names to tell an add-camera screen that its camera appeared, and
 * startRepeatingCheck polls every 5 seconds for that. Requests go into composites that are created
 * in onStart and cleared in onStop, so loading needs a started fragment whose view exists.
 */
package ru.priridex.cesar.home.ui.management;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.dravera.android.androidframework.ui.base.BaseFragment;
import com.dravera.android.androidframework.util.system_utils.BrowserUtils;
import com.dravera.android.androidframework.util.system_utils.PhoneUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.adapters.CamerasAdapter;
import ru.priridex.cesar.home.adapters.GridSpacingItemDecoration;
import ru.priridex.cesar.home.db.realm.model.CameraNameRealmModel;
import ru.priridex.cesar.home.db.realm.model.CameraProfileModelRealm;
import ru.priridex.cesar.home.firebase.FirebaseTrackerModel;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.interfaces.FragmentWithUpdate;
import ru.priridex.cesar.home.interfaces.HubFragmentContract;
import ru.priridex.cesar.home.interfaces.cameracontract.IChangeCameraNameContract;
import ru.priridex.cesar.home.interfaces.cameracontract.IParentAddCameraContract;
import ru.priridex.cesar.home.interfaces.cameracontract.MainParentScreenContract;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;
import ru.priridex.cesar.home.model.response.video.CameraListResponse;
import ru.priridex.cesar.home.model.response.video.GetCameraProfileDataResponce;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.ui.camera.ChangeNameDialogFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.office_dialog.CameraAddFragment;
import ru.priridex.cesar.home.ui.camera.addcamera.street_dialog.StreetCameraAddView;
import ru.priridex.cesar.home.ui.camera.profile.ChooseCameraProfileDialogFragment;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesar.home.util.PinUtils;
import ru.priridex.cesarcar_home.utils.FragmentTagUtil;
import ru.priridex.cesarcar_home.utils.ToastUtil;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Besides being a fragment, it takes callbacks from the hub (FragmentWithUpdate), from the list
 * request (Observer), from the adapter's edit and click events, from the rename dialog and from
 * the profile chooser.
 */
public class CameraListFragment extends BaseFragment implements FragmentWithUpdate,
        Observer<NewRequestResult<CameraListResponse>>, CamerasAdapter.IEditCameraListCallback,
        IChangeCameraNameContract, ChooseCameraProfileDialogFragment.Listener {

    public LinearLayout changeProfileLayout;
    public Chip profileChip;
    public TextView errorText;
    public RecyclerView recyclerView;
    public CamerasAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Holds every request this fragment starts; onStop, onDestroyView and reloadCameras clear it,
     * which unsubscribes each one.
     */
    public CompositeSubscription subscriptions;
    /**
     * Holds only the repeating checks, which are also in subscriptions; onNext clears it to stop
     * polling once a pending name is matched or has expired.
     */
    public CompositeSubscription pendingSubscriptions;
    public View emptyView;
    /**
     * Set only through setPreviewImage and reset to null by startUpdates; while it is null,
     * startRefreshAnimation and stopRefreshing do nothing, including the swipe spinner.
     */
    public ImageView refreshIcon = null;
    /**
     * Camera id to state; applyPendingStates pushes every entry into the adapter after each
     * successful list load, so these states override freshly loaded ones.
     */
    public Map<String, Integer> pendingStates = new HashMap<>();
    public Button connectButton;
    public Button learnMoreButton;
    public Button orderButton;

    public IRestService restService;
    public boolean loading = true;

    public boolean editAllowed = true;
    public PopupMenu popupMenu;
    /**
     * Becomes false after the first list request completes; until then stopUpdates never switches
     * to the empty view.
     */
    public boolean initialLoading = true;
    /**
     * The last listed camera whose user name contained a pending name; onCameraAdded opens it.
     */
    public CameraItemResponse pendingCamera = null;
    /**
     * Kept so dismissProfileDialog can close the chooser once the mode change request succeeds.
     */
    public ChooseCameraProfileDialogFragment profileDialog;

    private void onPreviewClick(View view) {
        loadCameras();
    }

    /**
     * Sorts each poll result into three cases: status 200 with success passes through, status 200
     * without success or a 403 or 404 gives nothing, and any other status becomes an error that
     * ends the poll through the subscriber's onError. For example, status 500 ends polling, while
     * status 404 keeps it going.
     */
    private Observable checkResult(final Calendar calendar, NewRequestResult<CameraListResponse> result) {
        boolean isSuccess = result.getStatus() == 200 && result.isSuccess();
        boolean isZeroOrFailed = result.getStatus() == 200 && !result.isSuccess();

        // An empty result lets the repeating check poll again
        if (isSuccess) {
            return Observable.just(result);
        } else if (isZeroOrFailed || isNotFound(result)) {
            return Observable.empty();
        } else {
            return Observable.error(new Throwable());
        }
    }

    public static Fragment newInstance() {
        return new CameraListFragment();
    }

    /**
     * Logs the order event, then starts a phone dial.
     */
    private void onOrderClick(View view) {
        trackVideoEvent(R.string.analytics_action_name_video_ads_order,
                R.string.analytics_category_name_video_ads_order,
                R.string.analytics_label_name_video_ads_order);
        PhoneUtils.dialPhoneNumber(getActivity(), "8-800-5550100");
    }

    /**
     * Logs the info event, then opens the info page through an ACTION_VIEW intent.
     */
    private void onLearnMoreClick(View view) {
        trackVideoEvent(R.string.analytics_action_name_video_ads_info,
                R.string.analytics_category_name_video_ads_info,
                R.string.analytics_label_name_video_ads_info);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("https://www.vendor.example/home/video/");
        if (data != null) {
            intent.setData(data);
            startActivity(intent);
        }
    }

    private void onConnectClick(View view) {
        // Demo mode only shows the demo dialog; the analytics event and the permission flow run
        // only outside demo mode.
        if (MyApp.isDemo()) {
            new NotifyUtils(requireContext()).createDemoDialog(requireContext());
        } else {
            trackVideoEvent(R.string.analytics_action_name_video_ads_connect,
                    R.string.analytics_category_name_video_ads_connect,
                    R.string.analytics_label_name_video_ads_connect);
            checkCameraPermission();
        }
    }

    /**
     * Preselects the chooser with the profile stored for the selected pin, or HOME when none is
     * stored. Only the int type leaves the Realm block, so the instance can be closed before the
     * dialog is built.
     */
    private void onProfileClick(View view) {
        trackCameraEvent(R.string.analytics_action_name_video_camera_view_camera_profile,
                R.string.analytics_category_name_video_camera_view_camera_profile,
                R.string.analytics_label_name_video_camera_view_camera_profile);
        Realm profileRealm = Realm.getDefaultInstance();
        final String selectedPin = PinUtils.getSelectedPin(profileRealm).getPin();
        CameraProfileModelRealm cameraProfileModelRealm = profileRealm
                .where(CameraProfileModelRealm.class)
                .equalTo("pin", selectedPin)
                .findFirst();
        int profileType = ChooseCameraProfileDialogFragment.CameraProfileType.HOME.getBackEndType();
        if (cameraProfileModelRealm != null) {
            profileType = cameraProfileModelRealm.getCameraProfileType();
        }
        profileRealm.close();
        profileDialog = ChooseCameraProfileDialogFragment.newInstance(ChooseCameraProfileDialogFragment.CameraProfileType.getTypeFromBack(profileType));
        profileDialog.show(getChildFragmentManager(), ChooseCameraProfileDialogFragment.class.getName());
    }

    /**
     * Returning true marks the item as handled; any item other than remove or rename is left to
     * the menu.
     */
    private boolean onMenuItemClick(CameraItemResponse camera, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.remove_item:
                showRemoveDialog(camera);
                return true;
            case R.id.rename_item:
                openRenameDialog(camera);
                return true;
        }
        return false;
    }

    private void onProfileUpdateError(Throwable throwable) {
        showProfileError();
    }

    /**
     * Runs from doOnSuccess, so it fires for any HTTP response, even an unsuccessful one, before
     * onProfileUpdated checks the body. A network error skips it, and the chooser stays open.
     */
    private void dismissProfileDialog(Response<NewRequestResult<String>> responce) {
        profileDialog.dismiss();
    }

    /**
     * Must run inside a transaction. copyToRealmOrUpdate replaces a stored row that has the same
     * primary key, then the chip is redrawn from the stored value.
     */
    private void saveProfile(String pin, ChooseCameraProfileDialogFragment.CameraProfileType type, Realm realm) {
        CameraProfileModelRealm cameraProfileModelRealm = new CameraProfileModelRealm();
        cameraProfileModelRealm.setPin(pin);
        cameraProfileModelRealm.setCameraProfileType(type.getBackEndType());
        realm.copyToRealmOrUpdate(cameraProfileModelRealm);
        updateProfileChip();
    }

    private void onProfileUpdated(String pin,
                                  ChooseCameraProfileDialogFragment.CameraProfileType type,
                                  Response<NewRequestResult<String>> responce) {
        // Saves and confirms only when all three hold: an HTTP success code, a non-null body and a
        // success flag in the body. Any other response changes nothing and shows no error.
        if (responce.isSuccessful() && responce.body() != null && responce.body().isSuccess()) {
            ToastUtil.showSuccess(getString(R.string.successfully_update_camera_profile), getContext());
            try (Realm profileRealm = Realm.getDefaultInstance()) {
                profileRealm.executeTransaction(realm -> saveProfile(pin, type, realm));
            }
        }
    }

    /**
     * Stores the server's mode as the profile type of this pin, so the chip follows the server
     * after every list load.
     */
    private void saveProfileFromResponse(String pin, Response<NewRequestResult<GetCameraProfileDataResponce>> responce, Realm realm) {
        CameraProfileModelRealm cameraProfileModelRealm = new CameraProfileModelRealm();
        cameraProfileModelRealm.setPin(pin);
        cameraProfileModelRealm.setCameraProfileType(responce.body().getData().getMode());
        realm.copyToRealmOrUpdate(cameraProfileModelRealm);
        updateProfileChip();
    }

    /**
     * Uses the same three-part success check as onProfileUpdated; a failed mode response leaves
     * the stored profile and the chip unchanged.
     */
    private void onProfileResponse(String pin, Response<NewRequestResult<GetCameraProfileDataResponce>> responce) {
        if (responce.isSuccessful() && responce.body() != null && responce.body().isSuccess()) {
            try (Realm profileRealm = Realm.getDefaultInstance()) {
                profileRealm.executeTransaction(realm -> saveProfileFromResponse(pin, responce, realm));
            }
        }
    }

    /**
     * The dialog and button index are ignored; a confirmed removal always goes to removeCamera.
     */
    private void onRemoveConfirmed(CameraItemResponse camera, DialogInterface dialog,
                                   int which) {
        removeCamera(camera);
    }

    /**
     * Adding a camera from the list goes through the camera permission check first.
     */
    @Override
    public void onAddCameraClick() {
        checkCameraPermission();
    }

    @Override
    public void setPreviewImage(ImageView imageView) {
        // A newly attached icon starts idle and enabled, and a tap reloads the list. The hub hands
        // the icon over whenever it shows this tab, so the list is loaded right away.
        refreshIcon = imageView;
        refreshIcon.clearAnimation();
        refreshIcon.setEnabled(true);
        refreshIcon.setOnClickListener(this::onPreviewClick);
        loadCameras();
    }

    @Override
    public void refreshContent() {
        ((MainTabScreen) getActivity()).setTitleForTab(9);
        if (adapter != null) {
            loadCameras();
        }
    }

    @Override
    public void stopUpdates() {
        // An item count of 0 or 1 counts as empty here: with 1 item, 1 - 1 = 0 < 1, so the empty
        // view is shown, while with 2 items it is not.
        if (!initialLoading && adapter != null && adapter.getItemCount() - 1 < 1) {
            showEmptyList();
        }
    }

    @Override
    public void onNext(NewRequestResult<CameraListResponse> cameraListResponse) {
        errorText.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        if (cameraListResponse.isSuccess() && cameraListResponse.getData() != null &&
                cameraListResponse.getData().getCameraItems() != null &&
                !cameraListResponse.getData().getCameraItems().isEmpty()) {
            // One Realm instance stays open across the loop because the pending-name models are
            // live objects that are read and deleted inside it; it is closed only after the loop.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            List<CameraNameRealmModel> list = realm.where(CameraNameRealmModel.class).findAll();
            realm.commitTransaction();
            for (CameraItemResponse item: cameraListResponse.getData().getCameraItems()) {
                // Each camera is checked against every pending name. The check is a substring
                // match, so a pending name "Garage" also matches a camera named "Garage 2".
                for(CameraNameRealmModel model: list) {
                    // The register time is read before any deletion, because a live model that was
                    // deleted just above can no longer be read.
                    final long currentTime = model.getRegisterTime();
                    if (item.getNameUser() != null && item.getNameUser().contains(model.getCameraName())) {
                        pendingCamera = item;
                        // Only when the add-camera screen under tag 15 exists is it told that the
                        // check is complete, the pending name deleted and polling stopped; without
                        // that screen, only pendingCamera is set.
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(FragmentTagUtil.fragmentTag(15));
                        if (fragment != null) {
                            if(fragment instanceof IParentAddCameraContract) {
                                ((IParentAddCameraContract) fragment).setToolbarState(CameraAddFragment.ToolbarState.CAMERA_CHECK_COMPLETE);
                            }
                            if(fragment instanceof StreetCameraAddView) {
                                ((StreetCameraAddView) fragment).showSuccess();
                            }
                            realm.executeTransaction(it -> {
                                model.deleteFromRealm();
                            });
                            pendingSubscriptions.clear();
                        }
                    }
                    // Pending camera names expire after 190 seconds
                    if(System.currentTimeMillis()-currentTime > 190000L) {
                        if(model.isValid()) {
                            realm.executeTransaction(it -> {
                                model.deleteFromRealm();
                            });
                        }
                        // Polling stops on expiry even when the model was already deleted.
                        pendingSubscriptions.clear();
                    }
                }
            }
            realm.close();
            // Pending states are applied after setCameras so they are not overwritten by the new
            // list.
            adapter.setCameras(cameraListResponse.getData().getCameraItems());
            showCameraList();
            applyPendingStates();
        } else {
            adapter.setCameras(new ArrayList<CameraItemResponse>());
            showEmptyList();
        }
    }

    /**
     * The dialog is added to the activity's dialog_box container on the back stack, so Back
     * removes it. Through the contract, a finished rename calls renameCamera, which reloads the
     * list.
     */
    public final void openRenameDialog(final CameraItemResponse editedCamera) {
        ChangeNameDialogFragment dialogFragment = ChangeNameDialogFragment.newInstance(editedCamera);
        dialogFragment.setContract(this);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.dialog_box, dialogFragment)
                .addToBackStack("cchn")
                .commit();
    }

    /**
     * Asks for the CAMERA permission through Dexter. When granted, the list view is restored and
     * the activity opens the add-camera flow; when denied, the activity is asked to refresh its
     * cameras; when a rationale is due, a dialog decides whether the request goes on.
     */
    public final void checkCameraPermission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                showCameraList();
                openAddCamera();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                refreshCameras();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                PermissionToken token) {
                showPermissionRationale(token);
            }
        };

        Dexter.withActivity(requireActivity())
            .withPermission(android.Manifest.permission.CAMERA)
            .withListener(permissionListener)
            .check();
    }

    @Override
    public void renameCamera() {
        loadCameras();
    }

    /**
     * Starts two requests for the current pin at once, each run on the io scheduler with results
     * on the main thread. The list goes to this fragment's observer methods; the mode goes to
     * onProfileResponse, and a mode error also reaches onError and shows the error view. Earlier
     * requests are not cancelled here; reloadCameras does that.
     */
    public void loadCameras() {
        startRefreshAnimation();
        Realm pinRealm = Realm.getDefaultInstance();
        String pin = ArgsWorker.extractPin(pinRealm).getPin();
        pinRealm.close();
        Subscription subscription = restService.getCameraListWithScreenshot(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
        subscriptions.add(subscription);
        subscriptions.add(restService.getCameraMode(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mode -> onProfileResponse(pin, mode), this::onError));
    }

    /**
     * Differs from trackVideoEvent only in the screen name the event is logged under.
     */
    public final void trackCameraEvent(int actionId,
        int categoryId, int labelId) {
        FirebaseTrackerModel model = new FirebaseTrackerModel(getString(actionId),
            getString(categoryId), getString(labelId));
        Injectors.getInjector(requireContext()).getFirebaseTracker()
            .trackEvent(getString(R.string.analytics_screen_name_video_camera), model);
    }

    public final void trackVideoEvent(int actionId,
        int categoryId, int labelId) {
        FirebaseTrackerModel model = new FirebaseTrackerModel(getString(actionId),
            getString(categoryId), getString(labelId));
        Injectors.getInjector(requireContext()).getFirebaseTracker()
            .trackEvent(getString(R.string.analytics_screen_name_video), model);
    }

    /**
     * Does nothing unless the hosting activity implements MainParentScreenContract.
     */
    public final void openAddCamera() {
        if (getActivity() != null && getActivity() instanceof MainParentScreenContract) {
           ((MainParentScreenContract) getActivity()).openAddCamera();
        }
    }

    public final void showRemoveDialog(final CameraItemResponse camera) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The question, title and body strings are joined with newlines into a single message;
            // the No button does nothing beyond closing the dialog.
            builder.setMessage(getString(R.string.remove_camera_ask) + "\n" +
                    getString(R.string.camera_list_remove_dialog_title) + "\n" +
                    getString(R.string.camera_list_remove_dialog_body));
            builder.setPositiveButton(R.string.dialog_btn_yes,
                    (dialog, which) -> onRemoveConfirmed(camera, dialog, which));
            builder.setNegativeButton(R.string.btn_no, (dialog, which) -> {
            });
            builder.create().show();
        }
    }

    /**
     * A no-op until onCreateView has created the adapter.
     */
    public final void updateCameraState(String cameraId, int state) {
        if (adapter != null) {
            adapter.updateCameraState(cameraId, state);
        }
    }

    /**
     * Removal takes two steps: cameraRemove, then, only if that succeeded, cameraDataAdd with the
     * camera's id, its display name and 0. A failure of either step, reported or thrown, shows the
     * could-not-remove toast and brings the list back. The pin comes from ArgsWorker.getRawPin
     * rather than from Realm.
     */
    public final void removeCamera(final CameraItemResponse camera) {
        IRestService restService = Injectors.getInjector(getActivity()).getRestService();
        String pin = ArgsWorker.getRawPin();
        recyclerView.setVisibility(View.GONE);
        startRefreshAnimation();
        Subscription subscription = restService.cameraRemove(pin, camera.getCameraId())
                .flatMap(result -> {
                            if (result.isSuccess()) {
                                return restService.cameraDataAdd(pin, camera.getCameraId(), camera.getDisplayName(), 0);
                            }
                            return Observable.error(new Throwable("CameraRemove response is not success"));
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewRequestResult<String>>() {
                    @Override
                    public void onCompleted() {
                        stopRefreshing();
                        showCameraList();
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(R.string.could_not_remove_camera);
                        stopRefreshing();
                        showCameraList();
                    }

                    @Override
                    public void onNext(NewRequestResult<String> requestResult) {
                        if (requestResult.isSuccess()) {
                            showToast(R.string.camera_removed);
                            // reloadCameras clears subscriptions, and this removal subscription is
                            // part of that composite.
                            reloadCameras();
                        } else onError(new Throwable("CameraDataAdd response is not success"));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * With no hub parent, neither the field nor the hub is updated.
     */
    public final void setLoading(boolean loading) {
        if (getParentFragment() != null && getParentFragment() instanceof HubFragmentContract) {
            this.loading = loading;
            ((HubFragmentContract) getParentFragment()).setLoading(this.loading);
        }
    }

    public final void applyPendingStates() {
        // Each entry goes through updateCameraState, keyed by camera id.
        if (pendingStates != null && !pendingStates.isEmpty()) {
            for (Map.Entry<String, Integer> entry : pendingStates.entrySet()) {
                updateCameraState(entry.getKey(), entry.getValue());
            }
        }
    }

    public final void showProfileError() {
        ToastUtil.showError(getString(R.string.error_while_update_camera_profile), getContext());
    }

    public final void showEmptyList() {
        // Applies only while the fragment is visible. Pull-to-refresh is turned off here because
        // there is no list to refresh.
        if (isVisible()) {
            loading = true;
            setLoading(true);
            errorText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            swipeRefresh.setEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears every running request, including repeating checks and a removal in progress, before
     * loading again, so a response from an older request cannot arrive after a newer one. Does
     * nothing before onCreateView.
     */
    public void reloadCameras() {
        if (adapter != null) {
            subscriptions.clear();
            loadCameras();
        }
    }

    public final void showCameraList() {
        emptyView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        loading = true;
        setLoading(true);
        recyclerView.setVisibility(View.VISIBLE);
        swipeRefresh.setEnabled(true);
    }

    /**
     * Clearing first keeps items from piling up when the same menu is reused. State 1 gets the
     * "off" menu, and any other state gets the "on" menu.
     */
    public final void inflateEditMenu(int state) {
        if (popupMenu == null) return;
        popupMenu.getMenu().clear();
        if (state == 1) {
            popupMenu.inflate(R.menu.camera_edit_menu_off);
        } else {
            popupMenu.inflate(R.menu.camera_edit_menu_on);
        }
    }

    /**
     * Pull-to-refresh stays enabled so the user can retry; tapping the error text reloads as well.
     */
    public final void showError() {
        emptyView.setVisibility(View.GONE);
        loading = true;
        setLoading(true);
        recyclerView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        swipeRefresh.setEnabled(true);
    }

    /**
     * Both 403 and 404 count as not found, which checkResult treats as a reason to keep polling
     * rather than to fail.
     */
    public final boolean isNotFound(NewRequestResult<CameraListResponse> result) {
        return result.getStatus() == 404 || result.getStatus() == 403;
    }

    public final void refreshCameras() {
        if (getActivity() != null && getActivity() instanceof MainParentScreenContract) {
            ((MainParentScreenContract) getActivity()).refreshCameras();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void showPermissionRationale(final PermissionToken token) {
        // Cancel cancels the request and OK continues it. The dismiss listener also runs after
        // either button, because each button dismisses the dialog.
        new AlertDialog.Builder(requireContext())
            .setTitle(R.string.permission_rationale_title)
            .setMessage(R.string.camera_permission_rationale_message)
            .setNegativeButton(android.R.string.cancel,
                (dialog, which) -> {
                    token.cancelPermissionRequest();
                    dialog.dismiss();
                })
            .setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    token.continuePermissionRequest();
                    dialog.dismiss();
                })
            .setOnDismissListener(dialog -> token.cancelPermissionRequest())
            .show();
    }

    /**
     * The rotating icon and the swipe spinner are started together, and only when a refresh icon
     * is attached; the rotation repeats until stopRefreshing clears it.
     */
    public void startRefreshAnimation() {
        if (refreshIcon != null) {
            refreshIcon.setEnabled(false);
            Animation clockRotation = AnimationUtils.loadAnimation(getActivity(),
            R.anim.clock_rotation);
            clockRotation.setRepeatCount(Animation.INFINITE);
            refreshIcon.startAnimation(clockRotation);
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onProfileSelected(@NotNull ChooseCameraProfileDialogFragment.CameraProfileType type) {
        trackCameraEvent(R.string.analytics_action_name_video_camera_change_camera_profile,
                R.string.analytics_category_name_video_camera_change_camera_profile,
                R.string.analytics_label_name_video_camera_change_camera_profile);
        Realm pinRealm = Realm.getDefaultInstance();
        final String selectedPin = PinUtils.getSelectedPin(pinRealm).getPin();
        pinRealm.close();
        subscriptions.add(Injectors.getInjector(getContext())
                .getRestService()
                .changeCameraMode(selectedPin, type.getBackEndType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(responce -> dismissProfileDialog(responce))
                .subscribe(responce -> onProfileUpdated(selectedPin, type, responce), throwable -> onProfileUpdateError(throwable)));
    }

    /**
     * Polls the camera list for the current pin. Each completed request is resubscribed after a 5
     * second delay, and each result passes through checkResult before reaching onNext. Polling
     * goes on, even after success results, until onNext clears pendingSubscriptions, checkResult
     * raises an error, or onStop clears subscriptions.
     */
    public void startRepeatingCheck() {
        final long startTime = System.currentTimeMillis();
        final Calendar calendar = Calendar.getInstance();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyFromRealm gives detached copies that stay readable after the instance is closed.
        List<CameraNameRealmModel> list = realm.copyFromRealm(realm.where(CameraNameRealmModel.class).findAll());
        realm.commitTransaction();
        String pin = ArgsWorker.extractPin(realm).getPin();
        realm.close();

        // Emits once for each completion seen by repeatWhen, so each completion leads to exactly
        // one delayed resubscribe.
        Observable start = Observable.just(startTime);

        Subscription subscription = restService.getCameraListWithScreenshot(pin)
                .repeatWhen(obs -> obs
                            .flatMap(ignoreThis -> start.asObservable())
                            .delay(5L, TimeUnit.SECONDS))
                .flatMap(result -> checkResult(calendar, result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewRequestResult<CameraListResponse>>() {
                    @Override
                    public void onCompleted() {
                        // Both endings unsubscribe and show nothing; a failed poll leaves the view
                        // as it was.
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                    }

                    @Override
                    public void onNext(NewRequestResult<CameraListResponse> cameraListResponse) {
                        CameraListFragment.this.onNext(cameraListResponse);
                    }
                });

        subscriptions.add(subscription);
        pendingSubscriptions.add(subscription);
    }

    /**
     * Like startRefreshAnimation, it does nothing without a refresh icon, so the swipe spinner
     * then keeps running.
     */
    public final void stopRefreshing() {
        if (refreshIcon != null) {
            refreshIcon.clearAnimation();
            refreshIcon.setEnabled(true);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Reads the profile stored for the selected pin, defaulting to HOME, and sets the chip's text
     * and icon to match. A type outside these four cases leaves the chip as it was, apart from the
     * relayout.
     */
    public void updateProfileChip() {
        int type = ChooseCameraProfileDialogFragment.CameraProfileType.HOME.getBackEndType();
        Realm realm = Realm.getDefaultInstance();
        CameraProfileModelRealm model = realm.where(CameraProfileModelRealm.class)
                .equalTo("pin", PinUtils.getSelectedPin(realm).getPin()).findFirst();
        if (model != null) {
            type = model.getCameraProfileType();
        }
        realm.close();

        switch (ChooseCameraProfileDialogFragment.CameraProfileType.getTypeFromBack(type)) {
            case OFF:
                profileChip.setText(R.string.camera_profile_turn_off_title);
                profileChip.setChipIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_shield_inactive));
                break;
            case HOME:
                profileChip.setText(R.string.camera_profile_home_title);
                profileChip.setChipIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_home_inactive));
                break;
            case OBSERVER:
                profileChip.setText(R.string.camera_profile_observer_title);
                profileChip.setChipIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_camera_inactive));
                break;
            case SHIELD:
                profileChip.setText(R.string.camera_profile_security_title);
                profileChip.setChipIcon(ContextCompat.getDrawable(requireContext(),R.drawable.ic_shield_correct_inactive));
                break;
        }
        profileChip.requestLayout();
    }

    /**
     * Reloads the list and, if a pending camera was matched earlier, opens it directly.
     */
    public void onCameraAdded() {
        reloadCameras();
        if (pendingCamera != null) {
            onCameraClick(pendingCamera);
        }
    }

    @Override
    public void onCameraClick(CameraItemResponse camera) {
        trackVideoEvent(R.string.analytics_action_name_camera_online_view,
                R.string.analytics_category_name_camera_online_view,
                R.string.analytics_label_name_camera_online_view);
        // Opening the camera only works when the activity implements MainParentScreenContract.
        if (getActivity() != null && getActivity() instanceof MainParentScreenContract) {
            ((MainParentScreenContract) getActivity()).openCamera(camera);
        }
    }

    /**
     * Fires when the list request completes. onNext never stops the spinner; this method and
     * onError do.
     */
    @Override
    public void onCompleted() {
        initialLoading = false;
        stopRefreshing();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent. The REST service is resolved here, so loadCameras depends on
        // this having run.
        View contentView = inflater.inflate(R.layout.camera_list_fragment, null);
        restService = Injectors.getInjector(getActivity()).getRestService();
        errorText = contentView.findViewById(R.id.tv_videoError);
        changeProfileLayout = contentView.findViewById(R.id.changeCameraProfile);
        profileChip = contentView.findViewById(R.id.profile_camera_chip);
        recyclerView = contentView.findViewById(R.id.videoListView);
        emptyView = contentView.findViewById(R.id.cup_new);
        connectButton = contentView.findViewById(R.id.btn_connect_camera);
        learnMoreButton = contentView.findViewById(R.id.btn_learn_more);
        orderButton = contentView.findViewById(R.id.btn_order_camera);
        adapter = new CamerasAdapter(this);
        int spacing = 30;
        // The arguments 2, 30 and false go to GridSpacingItemDecoration; 2 matches the two-column
        // grid.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, false));
        recyclerView.setAdapter(adapter);

        swipeRefresh = contentView.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh and a tap on the error text both restart the animation and reload.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefreshAnimation();
                loadCameras();
            }
        });

        errorText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRefreshAnimation();
                loadCameras();
            }
        });

        // The "more" link opens a web page and the "call" link starts a phone dial; neither is
        // logged.
        contentView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openWebPage(getActivity(), "https://www.vendor.example/flat/video/");
            }
        });
        contentView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.dialPhoneNumber(getActivity(), "+7 800 555 01 00");
            }
        });

        orderButton.setOnClickListener(this::onOrderClick);
        learnMoreButton.setOnClickListener(this::onLearnMoreClick);
        connectButton.setOnClickListener(this::onConnectClick);
        changeProfileLayout.setOnClickListener(this::onProfileClick);
        // The chip shows the stored profile before any network response arrives.
        updateProfileChip();
        changeProfileLayout.requestFocus();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check covers a view destroyed before onStart ever created the composite.
        if (subscriptions != null) subscriptions.clear();
    }

    @Override
    public void onError(Throwable e) {
        // Only an IllegalStateException puts its message into the error text; for any other error
        // the previous text stays. An exception raised while updating the views is swallowed.
        try {
            if (e instanceof IllegalStateException) {
                errorText.setText(e.getMessage());
            }
            showError();
            stopRefreshing();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // New composites are created on each start, because the load methods add to them.
        subscriptions = new CompositeSubscription();
        pendingSubscriptions = new CompositeSubscription();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels every request, repeating checks included; pendingSubscriptions itself
        // is not cleared here.
        subscriptions.clear();
    }


    @Override
    public void startUpdates() {
        // Detaches the icon so refresh animations stop touching it until the hub calls
        // setPreviewImage again.
        refreshIcon = null;
    }

    @Override
    public void onCameraEditClick(View view, CameraItemResponse camera) {
        // A new popup is built for each tap, and its menu follows the camera's state. When editing
        // is not allowed, the second item, index 1, is disabled.
        popupMenu = new PopupMenu(getActivity(), view);
        inflateEditMenu(camera.getState());
        if (!editAllowed) {
            popupMenu.getMenu().getItem(1).setEnabled(false);
        }
        popupMenu.setOnMenuItemClickListener(item -> onMenuItemClick(camera, item));
        popupMenu.show();
    }
}
