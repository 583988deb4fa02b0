/*
 * Hosts the signed-in main screen: a drawer whose ListView of sidebar rows chooses which fragment
 * fills content_frame. A row click runs showScreenForItem, which stores the chosen fragment and
 * its title in current_fragment and currentTitle and then closes the drawer.
 * drawerListener.onDrawerClosed then adds pin data for the personal-cabinet screens and commits
 * the replace. The location row instead waits for a Dexter permission check, and the logout row
 * opens a confirmation dialog that clears the stored session and returns to LoginScreen.
 * MainTabScreenController is created in onCreate; it supplies the trinket list that most screens
 * receive as STATES_EXTRA, and it also handles state saving and broadcast receivers. Both onCreate
 * and onResume route to LoginScreen while the user is not marked logged in or the stored
 * credential lacks a login or password.
 */
package ru.priridex.cesarcar_home.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.controller.MainTabScreenController;
import ru.priridex.cesarcar_home.data.adapter.SideBarAdapter;
import ru.priridex.cesarcar_home.data.adapter.items.ItemSideBar;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.TimerDialog;
import ru.priridex.cesarcar_home.model.action.Executable;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinForLKWrapper;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.PushActivityHelper;
import ru.priridex.cesarcar_home.view.fragment.MockFragment;
import ru.priridex.cesarcar_home.view.fragment.MockNoDataAvailableFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlHistoryFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlLocationFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlManagementFragment;
import ru.priridex.cesarcar_home.view.fragment.management.ScreenControlPinFragment;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.ScreenControlContactFacesFragment;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.ScreenControlFillUpBalanceFragment;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.ScreenControlFinInformationFragment;
import ru.priridex.cesarcar_home.view.fragment.personalcabinet.ScreenControlTariffsFragment;
import ru.priridex.cesarcar_home.view.fragment.settings.SettingsFragment;

public class MainTabScreen2 extends AppCompatActivity {

    public Toolbar mToolbar;
    public DrawerLayout mDrawerLayout;
    public NavigationView mNavigationView;
    public ListView mListView;
    public TextView mTitle;
    public SideBarAdapter mSideBarAdapter;
    public final PushActivityHelper activityHelper = new PushActivityHelper(this);
    /**
     * Becomes true when onCreate sees LOGIN_OK true, when setLogged(true) is called, or when a
     * saved "islogged" value is restored. While it is false, onResume sends the user to
     * LoginScreen.
     */
    public boolean isLogged = false;
    /**
     * Filled once by initSideBarItems during onCreate. Each item's list index equals its position
     * value, and that index is what showScreenForItem receives as the clicked row.
     */
    public final ArrayList<ItemSideBar> sideBarItems = new ArrayList<>();
    public RemoteService remoteService;
    /**
     * Holds the screen to show next, or the one already shown. showScreenForItem,
     * onLocationPermissionGranted and the restore, resume and save fallbacks write it, and it is
     * committed to content_frame only while it is not yet added.
     */
    public Fragment current_fragment;
    /**
     * Title of current_fragment. It is used as the tag of each replace transaction, while the
     * toolbar text is set separately through mTitle.
     */
    public String currentTitle = "";
    /**
     * Looked up by the same view id as mDrawerLayout, so both fields point at one view. This one
     * is the anchor for the location-denied Snackbar.
     */
    public DrawerLayout rootDrawerLayout;
    /**
     * Holds the most recently created activity and is reset to null in onDestroy. The logout
     * action reads it to finish the screen.
     */
    public static MainTabScreen2 instance;
    /**
     * Created once in onCreate and set to null in onDestroy. Most screen-building paths call
     * controller.getTrinkets(), so they need it non-null.
     */
    public MainTabScreenController controller;

    /**
     * These static accessors take the activity explicitly. The anonymous drawer listener, the
     * row-click listener and the logout action go through them rather than touching the fields
     * directly.
     */
    public static Fragment getCurrentFragment(MainTabScreen2 instance) {
        return instance.current_fragment;
    }

    /**
     * Returns the fragment it stores, so a caller can assign and use it in one expression.
     */
    public static Fragment setCurrentFragment(MainTabScreen2 instance, Fragment fragment) {
        instance.current_fragment = fragment;
        return fragment;
    }

    public static RemoteService getRemoteService(MainTabScreen2 instance) {
        return instance.remoteService;
    }

    public static RemoteService setRemoteService(MainTabScreen2 instance, RemoteService remoteService) {
        instance.remoteService = remoteService;
        return remoteService;
    }

    public static String getCurrentTitle(MainTabScreen2 instance) {
        return instance.currentTitle;
    }

    /**
     * Null before the first onCreate and after onDestroy; the logout action checks for null before
     * finishing the result.
     */
    public static MainTabScreen2 getInstance() {
        return instance;
    }

    public static SideBarAdapter getSideBarAdapter(MainTabScreen2 instance) {
        return instance.mSideBarAdapter;
    }

    /**
     * Equivalent to calling showScreenForItem on the given activity with a ListView row index.
     */
    public static void selectScreen(MainTabScreen2 instance, int position) {
        instance.showScreenForItem(position);
    }

    /** init sidebar items */
    public final void initSideBarItems() {
        // Builds 21 rows in order, so each row's list index matches its setPosition value from 0
        // to 20. Items are appended rather than replaced, which is why this is called only once,
        // from onCreate. Rows 0, 11, 17 and 20 get neither a title nor an icon, and rows 2 and 6
        // get a title without an icon.
        ItemSideBar managementItem = new ItemSideBar();
        managementItem.setPosition(0);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        // Row 1 carries a down-arrow icon. Like rows 0, 2 and 6, it has no case in
        // showScreenForItem, so clicking it only refreshes the list.
        managementItem.setTitle(getString(R.string.machine).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_car);
        managementItem.setDownArrowIcon(R.drawable.hist_arrow_small_down);
        managementItem.setPosition(1);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.personal_account).toUpperCase());
        managementItem.setPosition(2);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.contact_faces).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_contacts);
        managementItem.setSelectedIcon(R.drawable.menu_icon_contacts_selected);
        managementItem.setPosition(3);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.financial_information).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_finance);
        managementItem.setSelectedIcon(R.drawable.menu_icon_finance_selected);
        managementItem.setPosition(4);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.my_tariffs).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_tarifs);
        managementItem.setSelectedIcon(R.drawable.menu_icon_tarifs_selected);
        managementItem.setPosition(5);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.navigation_car).toUpperCase());
        managementItem.setPosition(6);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.navigation_management).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_auto);
        managementItem.setSelectedIcon(R.drawable.menu_icon_auto_selected);
        managementItem.setPosition(7);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.history_trips).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_history);
        managementItem.setSelectedIcon(R.drawable.menu_icon_history_selected);
        managementItem.setPosition(8);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.position).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_map);
        managementItem.setSelectedIcon(R.drawable.menu_icon_map_selected);
        managementItem.setPosition(9);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.pin).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_info);
        managementItem.setSelectedIcon(R.drawable.menu_icon_info_selected);
        managementItem.setPosition(10);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setPosition(11);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.driving_style).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_sensors);
        managementItem.setSelectedIcon(R.drawable.menu_icon_sensors_selected);
        managementItem.setPosition(12);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.navigation_fill_balance).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_balance);
        managementItem.setSelectedIcon(R.drawable.menu_icon_balance_selected);
        managementItem.setPosition(13);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.accident_history).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_dtp);
        managementItem.setSelectedIcon(R.drawable.menu_icon_dtp_selected);
        managementItem.setPosition(14);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.settings).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_settings);
        managementItem.setSelectedIcon(R.drawable.menu_icon_settings_selected);
        managementItem.setPosition(15);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.navigation_exit).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_logout);
        managementItem.setSelectedIcon(R.drawable.menu_icon_logout_selected);
        managementItem.setPosition(16);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setPosition(17);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.human).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_human);
        // Rows 18 and 19 carry a right-arrow icon. showScreenForItem opens MockFragment for both
        // and tells them apart with a "type" argument.
        managementItem.setRightArrowIcon(R.drawable.hist_arrow_small_right);
        managementItem.setPosition(18);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setTitle(getString(R.string.navigation_home).toUpperCase());
        managementItem.setIcon(R.drawable.menu_icon_home);
        managementItem.setRightArrowIcon(R.drawable.hist_arrow_small_right);
        managementItem.setPosition(19);
        sideBarItems.add(managementItem);
        managementItem = new ItemSideBar();
        managementItem.setPosition(20);
        sideBarItems.add(managementItem);
    }

    /**
     * Show dialog and logout if user click OK
     *
     * @param context ActivityContext
     */
    public final void showLogoutDialog(Activity context) {
        // The logout sequence below runs only when this action's no-argument execute() is invoked.
        // Building and showing the dialog performs none of it.
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setAction(new Executable() {
            @Override
            public void additionalExtra(HashMap<String, String> stringHashMap) {
            }

            @Override
            public void execute(Activity activity) {
            }

            @Override
            public void execute() {
                // Works through the application context throughout, because this activity is
                // finished partway through the sequence.
                Context applicationContext = MainTabScreen2.this.getApplicationContext();

                DataProvider instance = DataProvider.getInstance(applicationContext);
                PreferencesService preferencesService = instance.createPreferencesService(applicationContext);
                // Fetches remoteService again from DataProvider before logging out, so the logOut
                // call goes to the provider's current service.
                setRemoteService(MainTabScreen2.this, DataProvider.getInstance(applicationContext).getRemoteService());
                RemoteService remoteService = getRemoteService(MainTabScreen2.this);
                remoteService.logOut();

                // Saves an empty cookie set. The stored credential is then written back with an
                // empty password, while its login is left as it was.
                preferencesService.setCookies(new HashSet<String>());
                Credential credential = preferencesService.getCredential();
                credential.setPassword("");
                preferencesService.saveCredential(credential);

                // Finishes whichever activity the static instance holds; it is skipped when that
                // field is already null after onDestroy.
                MainTabScreen2 instance1 = MainTabScreen2.getInstance();
                if (instance1 != null) {
                    instance1.finish();
                }

                // FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from the
                // application context rather than from an Activity.
                Intent intent = new Intent(applicationContext, LoginScreen.class);
                intent.putExtra("LOGIN_OK", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(intent);
            }
        });

        Context appContext = getApplicationContext();
        DataProvider dataProvider = DataProvider.getInstance(appContext);
        PreferencesService pr = dataProvider.createPreferencesService(appContext);
        Credential cr = pr.getCredential();
        // The title is the logout message, a space, the stored login and a question mark.
        // getCredential is assumed to return non-null here, whereas onResume checks it for null.
        timerDialog.setTitleText(appContext.getString(R.string.logout_message) + " " + cr.getLogin() + "?");
        timerDialog.setOkButtonText(appContext.getString(R.string.btn_yes));
        // The dialog is built on the passed context, but its action activity is the static
        // instance; when called from showScreenForItem, both are this activity.
        timerDialog.setActivity(getInstance());
        DialogFactory.createTimerInfoDialog(timerDialog, context).show();
    }

    /**
     * show screen for selected item
     *
     * @param selectedItem int
     */
    public final void showScreenForItem(int selectedItem) {
        // Most cases only prepare current_fragment and currentTitle, and the commit happens later
        // in onDrawerClosed. For example, row 4 stores a new ScreenControlFinInformationFragment;
        // when the drawer closes, it receives PINS_EXTRA and is shown, tagged with the
        // financial-information title.
        switch (selectedItem) {
            case 3:
                // Rows 3, 4, 5 and 13 get no arguments here, because onDrawerClosed attaches their
                // PINS_EXTRA list at commit time.
                current_fragment = new ScreenControlContactFacesFragment();
                currentTitle = getString(R.string.contact_faces);

                mTitle.setText(getString(R.string.contact_faces));
                break;

            case 4:

                current_fragment = new ScreenControlFinInformationFragment();
                currentTitle = getString(R.string.financial_information);

                mTitle.setText(getString(R.string.financial_information));
                break;

            case 5:
                current_fragment = new ScreenControlTariffsFragment();
                currentTitle = getString(R.string.my_tariffs);

                mTitle.setText(getString(R.string.my_tariffs));
                break;

            case 7:
                current_fragment = new ScreenControlManagementFragment();
                // Rows 7 and 8 pass the controller's trinket list as STATES_EXTRA and leave the
                // toolbar text as it was, as rows 13 and 15 also do.
                Bundle bundle3 = new Bundle();
                bundle3.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
                current_fragment.setArguments(bundle3);
                currentTitle = getString(R.string.navigation_management);
                break;

            case 8:
                current_fragment = new ScreenControlHistoryFragment();
                Bundle bundle8 = new Bundle();
                bundle8.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
                current_fragment.setArguments(bundle8);
                currentTitle = getString(R.string.history_trips);
                break;

            case 9:
                // request location permission before showing the location fragment
                PermissionListener dialogPermissionListener =
                        new CompositePermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                MainTabScreen2.this.onLocationPermissionGranted(response.getPermissionName());

                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                MainTabScreen2.this.onLocationPermissionDenied(response.getPermissionName(),
                                        response.isPermanentlyDenied());
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                                // Dexter holds the request on this token until
                                // showPermissionRationale continues or cancels it.
                                MainTabScreen2.this.showPermissionRationale(token);
                            }
                        }, SnackbarOnDeniedPermissionListener.Builder
                                .with(rootDrawerLayout, R.string.location_permission_denied_feedback)
                                .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                                .build());

                // Row 9 stores no fragment here; onLocationPermissionGranted creates one once
                // access is granted. On denial, the previous screen stays and the composite
                // listener shows a Snackbar on rootDrawerLayout with a settings button.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(dialogPermissionListener)
                        .check();
                break;
            case 10:
                // Rows 10, 12, 14, 15, 18 and 19 also carry STATES_EXTRA. Rows 18 and 19 add
                // "type" values of "persone" and "home", while rows 12 and 14 use the same
                // MockFragment without a type.
                current_fragment = new ScreenControlPinFragment();
                Bundle bundle10 = new Bundle();
                bundle10.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
                current_fragment.setArguments(bundle10);
                currentTitle = getString(R.string.pin);

                mTitle.setText(getString(R.string.pin));
                break;

            case 12:
                current_fragment = new MockFragment();
                Bundle bundle12 = new Bundle();
                bundle12.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
                current_fragment.setArguments(bundle12);
                currentTitle = getString(R.string.driving_style);

                mTitle.setText(getString(R.string.driving_style));
                break;

            case 13:
                current_fragment = new ScreenControlFillUpBalanceFragment();
                currentTitle = getString(R.string.navigation_fill_balance);

                break;

            case 14:
                current_fragment = new MockFragment();
                Bundle bundle14 = new Bundle();
                bundle14.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
                current_fragment.setArguments(bundle14);
                currentTitle = getString(R.string.accident_history);

                mTitle.setText(getString(R.string.accident_history));
                break;

            case 15:
                current_fragment = new SettingsFragment();
                Bundle bundle15 = new Bundle();
                bundle15.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
                current_fragment.setArguments(bundle15);
                currentTitle = getString(R.string.settings);

                break;
            case 16:
                // Logout returns before the final steps, so the row is not checked and the drawer
                // stays open while the dialog shows.
                showLogoutDialog(MainTabScreen2.this);
                return;


            case 18:
                current_fragment = new MockFragment();
                Bundle bundle18 = new Bundle();
                bundle18.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
                bundle18.putString("type", "persone");
                current_fragment.setArguments(bundle18);
                currentTitle = getString(R.string.human);

                mTitle.setText(getString(R.string.human));
                break;

            case 19:
                current_fragment = new MockFragment();
                Bundle bundle19 = new Bundle();
                bundle19.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
                bundle19.putString("type", "home");
                current_fragment.setArguments(bundle19);
                currentTitle = getString(R.string.navigation_home);

                mTitle.setText(getString(R.string.navigation_home));
                break;
            // Unmapped rows (0, 1, 2, 6, 11, 17, 20 and any other value) return without checking a
            // row or closing the drawer.
            default:
                return;
        }

        // Closing the drawer is what lets drawerListener commit the fragment prepared above.
        mListView.setItemChecked(selectedItem, true);
        mDrawerLayout.closeDrawer(mNavigationView);
    }

    /**
     * isLogged decides in onResume whether LoginScreen is launched, and it is saved across
     * recreation under "islogged".
     */
    public void setLogged(boolean logged) {
        this.isLogged = logged;
    }

    @SuppressWarnings("UnusedParameters")
    public void onLocationPermissionGranted(String permissionName) {
        // Only called from the permission-granted callback for row 9. A grant while the drawer is
        // open is committed by onDrawerClosed; one that arrives after the drawer has closed is
        // committed here.
        current_fragment = new ScreenControlLocationFragment();
        // Like the other management screens, it receives the controller's trinkets under
        // STATES_EXTRA, and the position title becomes the transaction tag.
        Bundle bundleLoc = new Bundle();
        bundleLoc.putParcelableArrayList("STATES_EXTRA", controller.getTrinkets());
        current_fragment.setArguments(bundleLoc);
        currentTitle = getString(R.string.position);
        if (!mDrawerLayout.isDrawerOpen(mNavigationView)) {
            // The back-stack entry lets onBackPressed pop back to the screen shown before the
            // location view.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    current_fragment, currentTitle).addToBackStack(null).commit();
        }
    }

    @SuppressWarnings("EmptyMethod")
    public void onLocationPermissionDenied(String permissionName, boolean isPermanently) {
    }

    public void showPermissionRationale(final PermissionToken token) {
        // Cancel and OK each dismiss the dialog and then resolve the token. Closing the dialog any
        // other way, such as with the back key, fires the dismiss listener, which cancels the
        // request so Dexter is not left waiting on the token.
        new AlertDialog.Builder(MainTabScreen2.this)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    public void refresh() {
        // Only forwards to controller.stopRotating, so it needs the controller, which is null
        // after onDestroy.
        this.controller.stopRotating();
    }

    /**
     * The contact faces, financial information and tariffs screens read their pins as
     * PinForLKWrapper. Each pin is named after the trinket with the same pin, or by its own pin
     * string when no trinket has it.
     */
    public final ArrayList<PinForLKWrapper> wrapPins(ArrayList<Pin> pins) {
        PreferencesService preferences = DataProvider.getInstance(this).createPreferencesService(this);
        ArrayList<PinForLKWrapper> wrappers = new ArrayList<>();
        // An empty input gives an empty result, with one wrapper per pin in input order otherwise.
        for (Pin pin : pins) {
            PinForLKWrapper wrapper = new PinForLKWrapper();
            wrapper.setPin(pin);
            wrapper.setPinName(pin.getPin());
            // All trinkets are scanned with no early exit, so when several share a pin, the last
            // match's stored name wins. Example: pins "A" and "B" with one trinket of pin "B" and
            // id 5 give the names "A" and getTrinketName(5). Each pin string must be non-null,
            // since equals is called on it.
            for (TrinketState state : controller.getTrinkets()) {
                if (pin.getPin().equals(state.getPin())) {
                    wrapper.setPinName(preferences.getTrinketName(state.getId()));
                }
            }
            wrappers.add(wrapper);
        }
        return wrappers;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs after super.attachBaseContext, once the base context exists.
        MultiDex.install(this);
        Dexter.withActivity(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results include those from the LoginScreen that onResume starts with request code 0. The
        // controller is null after onDestroy, hence the check below.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the controller for handling
        if (this.controller != null) {
            this.controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // pop fragment stack if there is any
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Only transactions added with addToBackStack count toward the back stack. The default
            // screen committed by onResume is not one, so when only it is shown, back falls
            // through to the superclass and leaves the activity.
            super.onBackPressed();
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remoteService and the static instance are set before the "exit" check, so an activity
        // finished there still passes through onDestroy, which clears instance again.
        MainTabScreen2.this.remoteService = DataProvider.getInstance(this).getRemoteService();

        MainTabScreen2.instance = this;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "ru.priridex.cesarcar",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (Exception ignored) {
        }

        Intent intent = getIntent();

        // An "exit" extra finishes the activity before any view is set, so its view fields and
        // controller are never created.
        if (intent.hasExtra("exit")) {
            finish();
            return;
        }

        setContentView(R.layout.main_tab_screen);

        // Same view as mDrawerLayout below.
        rootDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        // The toggle ties the toolbar's navigation button to the drawer, and addDrawerListener
        // plus syncState keep its icon in step with the drawer's open state.
        ActionBarDrawerToggle mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mToolbar.setTitle("");
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();

        initSideBarItems();
        mSideBarAdapter = new SideBarAdapter(this, sideBarItems);

        mListView = (ListView) findViewById(R.id.lvMain);
        mListView.setAdapter(mSideBarAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Refreshes the sidebar rows first, then routes the clicked row index to
                // showScreenForItem.
                MainTabScreen2.getSideBarAdapter(MainTabScreen2.this).notifyDataSetChanged();
                MainTabScreen2.selectScreen(MainTabScreen2.this, position);
            }
        });

        // drawerListener already exists at this point because field initializers run at
        // construction. Its onDrawerClosed is what commits each chosen screen.
        mDrawerLayout.setDrawerListener(drawerListener);
        // When LOGIN_OK is not true, LoginScreen is launched with LOGIN_OK true and this
        // activity's own flag is set to false. isLogged then stays false, so onResume's login
        // check also applies, gated by LoginScreen.visible.
        boolean isLoginOK = intent.getBooleanExtra("LOGIN_OK", false);
        if (!isLoginOK) {
            intent = new Intent(this, LoginScreen.class);
            intent.putExtra("LOGIN_OK", true);
            getIntent().putExtra("LOGIN_OK", false);
            startActivity(intent);
        } else {
            isLogged = true;
        }
        // The null check keeps the controller and its receivers from being created twice;
        // registerReceivers here pairs with unregisterReceivers in onDestroy.
        if (this.controller == null){
            this.controller = new MainTabScreenController(this, savedInstanceState);
            this.controller.registerReceivers();
            this.controller.onStart();
        }
        mTitle.setText("");
    }

    @Override
    public void onDestroy() {
        // Unregisters the controller's receivers and drops the controller. Clearing instance makes
        // getInstance return null from then on.
        super.onDestroy();
        if (this.controller != null){
            this.controller.unregisterReceivers();
            this.controller = null;
        }
        MainTabScreen2.instance = null;
    }

    @Override
    public boolean onKeyDown(int harwareKeyCode, KeyEvent keyEvent) {

        return super.onKeyDown(harwareKeyCode, keyEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        activityHelper.onStart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the controller exists. It restores the controller's state, the
        // flag saved under "islogged" and the fragment saved under "myfragment".
        super.onRestoreInstanceState(savedInstanceState);
        this.controller.restoreState(savedInstanceState);
        this.isLogged = savedInstanceState.getBoolean("islogged");

        this.current_fragment = this.getSupportFragmentManager().getFragment(savedInstanceState,
                "myfragment");
        // When no fragment was saved, because none was added at save time, the default management
        // screen is rebuilt with the trinket list.
        if (current_fragment == null) {
            current_fragment = new ScreenControlManagementFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("STATES_EXTRA", this.controller.getTrinkets());
            current_fragment.setArguments(bundle);
            currentTitle = getString(R.string.navigation_management);
        }
        try {
            // a failed transaction is ignored
            //noinspection ConstantConditions
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame,
                            current_fragment, currentTitle).addToBackStack(null)
                    .commit();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityHelper.onStop();
        mToolbar.setTitle("");
        if (this.controller != null){
            this.controller.onStop();
        }

        Intent intent = getIntent();

        Context appContext = getApplicationContext();
        DataProvider dataProvider = DataProvider.getInstance(appContext);
        PreferencesService pr = dataProvider.createPreferencesService(appContext);
        Credential cr = pr.getCredential();
        // Login is required when isLogged is false or when the stored credential, its login or its
        // password is null. In that case this activity's intent is replaced by the login intent,
        // so later getIntent calls see LOGIN_OK true, and LoginScreen is started for result code 0
        // only while LoginScreen.visible is false.
        if (!isLogged || cr == null || cr.getLogin() == null || cr.getPassword() == null) {

            intent = new Intent(this, LoginScreen.class);
            getIntent().putExtra("LOGIN_OK", true);
            intent.putExtra("LOGIN_OK", true);
            setIntent(intent);
            if (!LoginScreen.visible) {
                startActivityForResult(intent, 0);
            }
        } else {
            if (isLogged) {
                // A logged-in resume sends the com.cesar.home.startLoading action through
                // LocalBroadcastManager, which delivers it within this app's process.
                Intent broadcast_intent = new Intent("com.cesar.home.startLoading");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast_intent);
            }
        }

        // On the first resume with nothing chosen, the management screen is shown. It is committed
        // without a back-stack entry, so it is the base screen that back never pops.
        if (current_fragment == null) {
            current_fragment = new ScreenControlManagementFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("STATES_EXTRA", this.controller.getTrinkets());
            current_fragment.setArguments(bundle);
            currentTitle = getString(R.string.navigation_management);

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    current_fragment, currentTitle).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.controller != null){
            this.controller.saveState(outState);
        }
        // Read back under the same key by onRestoreInstanceState.
        outState.putBoolean("islogged", this.isLogged);

        if (current_fragment == null) {
            current_fragment = new ScreenControlManagementFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("STATES_EXTRA", this.controller.getTrinkets());
            current_fragment.setArguments(bundle);
            currentTitle = getString(R.string.navigation_management);
        }
        // putFragment accepts only a fragment attached to the manager. A fragment that is not yet
        // added, such as the fallback just built above, is therefore not saved, and
        // onRestoreInstanceState rebuilds the default instead.
        if (current_fragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "myfragment", current_fragment);
        }
    }

    /**
     * Only onDrawerClosed does work; slide, open and state-change events are ignored.
     */
    public final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Refill the update pins
            try {
                // This runs on every drawer close. When current_fragment is not yet shown, it
                // commits a replace of content_frame with current_fragment, tagged with
                // currentTitle, and adds a back-stack entry. Any exception, including one from
                // setArguments or the commit, is swallowed and the transaction is skipped.
                if (getCurrentFragment(MainTabScreen2.this) != null
                        && !getCurrentFragment(MainTabScreen2.this).isAdded()) {
                    if (getCurrentFragment(MainTabScreen2.this) instanceof ScreenControlFillUpBalanceFragment) {
                        // The four personal-cabinet screens all get the same mobile tariff list
                        // under "PINS_EXTRA" (the fill-up screen as pins, the other three as named
                        // PinForLKWrapper, see wrapPins). A null list swaps in MockNoDataAvailableFragment
                        // instead, so only null triggers the fallback. An empty list is still
                        // passed on as data.
                        ArrayList<Pin> pins = getRemoteService(MainTabScreen2.this).getMobileTariffs();
                        if (pins == null) {
                            // setCurrentFragment replaces current_fragment, so the transaction
                            // below shows the placeholder instead of the chosen screen.
                            // currentTitle still holds the chosen screen's title and becomes the
                            // placeholder's tag.
                            MainTabScreen2.setCurrentFragment(MainTabScreen2.this, new MockNoDataAvailableFragment());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("PINS_EXTRA", pins);
                            current_fragment.setArguments(bundle);
                        }
                    } else if (getCurrentFragment(MainTabScreen2.this) instanceof ScreenControlFinInformationFragment) {
                        ArrayList<Pin> pins = getRemoteService(MainTabScreen2.this).getMobileTariffs();
                        if (pins == null) {
                            MainTabScreen2.setCurrentFragment(MainTabScreen2.this, new MockNoDataAvailableFragment());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("PINS_EXTRA", wrapPins(pins));
                            current_fragment.setArguments(bundle);
                        }
                    } else if (getCurrentFragment(MainTabScreen2.this) instanceof ScreenControlContactFacesFragment) {
                        ArrayList<Pin> pins = getRemoteService(MainTabScreen2.this).getMobileTariffs();
                        if (pins == null) {
                            MainTabScreen2.setCurrentFragment(MainTabScreen2.this, new MockNoDataAvailableFragment());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("PINS_EXTRA", wrapPins(pins));
                            current_fragment.setArguments(bundle);
                        }
                    } else if (getCurrentFragment(MainTabScreen2.this) instanceof ScreenControlTariffsFragment) {
                        ArrayList<Pin> pins = getRemoteService(MainTabScreen2.this).getMobileTariffs();
                        if (pins == null) {
                            MainTabScreen2.setCurrentFragment(MainTabScreen2.this, new MockNoDataAvailableFragment());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("PINS_EXTRA", wrapPins(pins));
                            current_fragment.setArguments(bundle);
                        }
                    }

                    //noinspection ConstantConditions
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame,
                                    getCurrentFragment(MainTabScreen2.this),
                                    getCurrentTitle(MainTabScreen2.this))
                            .addToBackStack(null).commit();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

}
