/*
 * Drives the login screen. It reads the login and password fields and sends login, trinket, news
 * and contact requests to TrinketStateService2 as queued intents, then reacts to the results that
 * come back as local broadcasts. A login result goes through processLoginStatus, which either
 * requests trinkets or posts a code to the handler, which shows an error or demo-mode dialog. The
 * trinkets reply then opens MainTabScreen2 and finishes the login screen. initViews must run
 * before the non-silent login paths and bindClickListeners, because they use the view fields it
 * fills, and the receivers only act between registerReceivers and unregisterReceivers. The dialog
 * field holds the most recently created dialog and is shared by the handler, the receivers and the
 * dialog helpers.
 */
package ru.priridex.cesarcar_home.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.LocalService;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.RssNewsItem;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.response.LoginStatus;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.service.TrinketStateService2;
import ru.priridex.cesarcar_home.utils.Utils;
import ru.priridex.cesarcar_home.view.DialogFactory;
import ru.priridex.cesarcar_home.view.activity.LoginScreen;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;
import ru.priridex.cesar.home.ui.login.RemindPasswordActivity;
import ru.priridex.cesarcar_home.view.custom.EllipsizingTextView;

/**
 * Every Android call goes through screen, which is fixed at construction; the other public fields
 * are filled later by initViews, the receivers and the login flow.
 */
public class LoginScreenController {
    /**
     * Passes the office list from a broadcast on to MainTabScreenController. A missing or empty
     * list is ignored, so an office list already stored there is not replaced by nothing.
     */
    public final BroadcastReceiver officesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent _data) {
            ArrayList items = _data.getParcelableArrayListExtra("OFICES_EXTRA");

            if (items != null && items.size() > 0) {
                MainTabScreenController.setOfficeItems(items);
            }
        }
    };
    /**
     * Action filters for the fixed-name broadcasts. The trinkets filter is built in
     * registerReceivers instead, because its action depends on the package name.
     */
    public final IntentFilter officesFilter = new IntentFilter("com.cesar.home.offices.update");
    public final IntentFilter rssNewsFilter = new IntentFilter("com.cesar.home.loginscreen.rssnews");
    public final IntentFilter loginFilter = new IntentFilter("com.cesar.home.LoginScreen.login");
    public final IntentFilter credentialFilter = new IntentFilter("com.cesar.home.LoginScreen.credential");
    public final IntentFilter networkDisabledFilter = new IntentFilter("com.cesar.home.NetworkStateReceiver_DISABLED");
    public final LoginScreen screen;
    public LocalService localService;
    public PreferencesService preferencesService;
    public ActionProcessButton loginButton;
    public TextView remindPasswordView;
    public TextView passwordView;
    public TextView loginView;
    public RelativeLayout rootLayout;
    /**
     * Set to true whenever the controller starts another activity (remind password or a news
     * link), and reset to false in resume and initViews.
     */
    public boolean fromRemindPassword = false;

    public LoginScreenController(LoginScreen screen) {
        this.screen = screen;
    }

    /**
     * The View parameter lets this method serve as a click listener through a method reference in
     * bindClickListeners.
     */
    private void openRemindPassword(@SuppressWarnings("unused") View v) {
        Intent intent = new Intent(screen, RemindPasswordActivity.class);
        screen.startActivity(intent);
        fromRemindPassword = true;
    }

    /**
     * Hides the soft keyboard from whichever view has focus before starting a login; with no
     * focused view there is nothing to hide and the login goes ahead directly.
     */
    private void onLoginClick(@SuppressWarnings("unused") View v) {

        View view = screen.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) screen.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        login();
    }

    /**
     * Checks the CALL_PHONE permission before calling support. A grant calls callSupport, a denial
     * shows a snackbar with a settings button, and Dexter asks for a rationale through
     * showPermissionRationale.
     */
    private void requestCallPermission(@SuppressWarnings("unused") View v) {
        PermissionListener dialogPermissionListener =
                SnackbarOnDeniedPermissionListener.Builder
                        .with(rootLayout, R.string.call_permission_denied_feedback)
                        .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                        .build();

        PermissionListener permissionListener = new PermissionListener() {

            @Override
            public void onPermissionGranted(PermissionGrantedResponse _response) {
                callSupport(_response.getPermissionName());
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse _permissionDeniedResponse) {
                onCallPermissionDenied(_permissionDeniedResponse.getPermissionName(), _permissionDeniedResponse.isPermanentlyDenied());
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                showPermissionRationale(token);
            }
        };

        // The composite forwards every Dexter callback to both listeners, so a denial reaches
        // onCallPermissionDenied and also shows the snackbar.
        CompositePermissionListener compositePermissionListener =
                new CompositePermissionListener(permissionListener, dialogPermissionListener);
        Dexter.withActivity(screen)
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(
                        compositePermissionListener).check();
    }

    /**
     * Sends a visible login with the values currently typed in the fields, then stores an empty
     * cookie set in preferences, replacing any cookies saved before.
     */
    public final void login() {
        sendLoginRequest(buildCredential(), false);
        PreferencesService service = DataProvider.getInstance(screen).createPreferencesService(screen);
        Set<String> cookies = new HashSet<>();
        service.setCookies(cookies);
    }

    /**
     * If a trinkets reply arrived while the screen was paused (pendingLogin), navigation happens
     * now. Otherwise any existing main tab screen is marked as not logged in.
     */
    public void resume() {
        fromRemindPassword = false;

        if (pendingLogin) {
            openMainTabScreen();
        } else {
            if (MainTabScreen2.getInstance() != null) {
                MainTabScreen2.getInstance().setLogged(false);
            }
        }

    }

    public void onPause() {
    }

    /**
     * Maps a login result to an action. Login ok with message "true" requests trinkets. Login ok
     * with any other message posts 1, which shows the demo dialog. Login not ok posts 2, the
     * credential error. A null status posts 0, a server or connection error.
     */
    public final void processLoginStatus(LoginStatus status) {
        if (status != null) {
            if (status.isLoginOk()) {
                if (status.getMessage().contentEquals("true")) {
                    requestTrinkets();
                } else {
                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    public void onCallPermissionDenied(String permissionName, boolean permanentlyDenied) {
        // @TODO Not implemented

    }

    /**
     * Registers all six receivers with the app-local broadcast manager; unregisterReceivers
     * removes the same six.
     */
    public void registerReceivers() {

        if (screen != null) {
            String directPackageName = screen.getApplicationContext().getPackageName();
            // The trinkets reply action is the package name, a colon and the fixed action, giving
            // "<package>:com.cesar.home.dataprovider.getobjects".
            IntentFilter filter = new IntentFilter(directPackageName
                    + ':'
                    + "com.cesar.home.dataprovider.getobjects");
            LocalBroadcastManager.getInstance(screen).registerReceiver(officesReceiver, officesFilter);
            LocalBroadcastManager.getInstance(screen).registerReceiver(loginResultReceiver, loginFilter);
            LocalBroadcastManager.getInstance(screen).registerReceiver(trinketsReceiver, filter);
            LocalBroadcastManager.getInstance(screen).registerReceiver(credentialReceiver, credentialFilter);
            LocalBroadcastManager.getInstance(screen).registerReceiver(rssNewsReceiver, rssNewsFilter);
            LocalBroadcastManager.getInstance(screen).registerReceiver(connectionErrorReceiver, networkDisabledFilter);
        }
    }

    public void unregisterReceivers() {
        if (screen != null) {
            LocalBroadcastManager.getInstance(screen).unregisterReceiver(credentialReceiver);
            LocalBroadcastManager.getInstance(screen).unregisterReceiver(officesReceiver);
            LocalBroadcastManager.getInstance(screen).unregisterReceiver(loginResultReceiver);
            LocalBroadcastManager.getInstance(screen).unregisterReceiver(trinketsReceiver);
            LocalBroadcastManager.getInstance(screen).unregisterReceiver(rssNewsReceiver);
            LocalBroadcastManager.getInstance(screen).unregisterReceiver(connectionErrorReceiver);
        }
    }

    /**
     * Replaces this.credential with the one saved in preferences and fills the login field. It
     * returns true only when it also started a login. It needs preferencesService, which initViews
     * sets.
     */
    public boolean fillSavedCredentials() {
        this.credential = preferencesService.getCredential();

        if (this.credential == null) {
            return false;
        }

        ((EditText) screen.findViewById(R.id.let_login_login)).setText(this.credential.getLogin());

        // When isAutoLogin is true, only the login field is filled and no login starts.
        if (!preferencesService.isAutoLogin()) {
            ((EditText) screen.findViewById(R.id.et_login_password)).setText(this.credential.getPassword());
            // An empty saved password leaves the fields filled but starts no login.
            if (this.credential.getPassword().length() > 0) {
                login();
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before bindClickListeners and any non-silent login, since it assigns the view
     * fields those use.
     */
    public void initViews() {
        fromRemindPassword = false;
        preferencesService = DataProvider.getInstance(screen).createPreferencesService(screen);

        // A silent request touches no view, so it can run before the view fields below are
        // assigned. this.credential may still be null at this point. The call also sets
        // requestUuid, so only this request's reply is processed until the next login.
        sendLoginRequest(this.credential, true);

        // close the main tab screen if it is open
        Intent closeMainScreenBroadcastIntent = new Intent("ru.priridex.cesarcar.subaruconnect.view.activity.MainTabScreen.finish");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(closeMainScreenBroadcastIntent);

        localService = DataProvider.getInstance(screen).createLocalService(screen);
        loginButton = ((ActionProcessButton) screen.findViewById(R.id.btnLoginEnter));
        remindPasswordView = (TextView) screen.findViewById(R.id.tv_remind_password);
        passwordView = ((TextView) screen.findViewById(R.id.et_login_password));
        loginView = ((TextView) screen.findViewById(R.id.let_login_login));
        rootLayout = (RelativeLayout) screen.findViewById(R.id.ls_root);
    }

    /**
     * Each request is an intent to TrinketStateService2 carrying a command type; enqueueWorking
     * queues it as work for the service.
     */
    public void requestNews() {
        Intent intent = new Intent(screen, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_DATA_NEWS.toString());

        TrinketStateService2.enqueueWorking(screen, intent);
    }

    public void requestContacts() {
        Intent intent = new Intent(screen, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CONTACTS.toString());
        // Contacts ask for an update (true), while the trinkets request in requestTrinkets sends
        // false.
        intent.putExtra("NEED_UPDATE_EXTRA", true);

        TrinketStateService2.enqueueWorking(screen, intent);
    }

    public final void requestTrinkets() {
        Intent intent = new Intent(screen, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
        intent.putExtra("NEED_UPDATE_EXTRA", false);
        // trinketsReceiver reads a flag under this same key and opens the main screen only when it
        // is true.
        intent.putExtra("TRINKETS_DOWNLOADING_FROM_LOGIN", true);

        TrinketStateService2.enqueueWorking(screen, intent);
    }

    /**
     * Reads both fields by view id rather than through the view fields, so it does not depend on
     * initViews having run.
     */
    public final Credential buildCredential() {
        Credential credential = new Credential();
        credential.setLogin(((EditText) screen.findViewById(R.id.let_login_login)).getText().toString());
        credential.setPassword(((EditText) screen.findViewById(R.id.et_login_password)).getText().toString());

        // the device token is attached only if it is already available
        Task<InstanceIdResult> instanceId = FirebaseInstanceId.getInstance().getInstanceId();
        if (instanceId.isSuccessful()) {
            credential.setDeviceToken(instanceId.getResult().getToken());
        }
        return credential;
    }

    /**
     * Shows the demo-mode choice dialog and keeps it in the shared dialog field. Its OK button
     * goes to onDialogOk.
     */
    public final void showDemoModeDialog() {
        dialog = DialogFactory.createChoiceDialogFromResId(screen, R.string.ls_enter_demo_mode);
        if (dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
            }
            dialog = DialogFactory.createChoiceDialogFromResId(screen, R.string.ls_enter_demo_mode);

        }

        if (!dialog.isShowing()) {
            Dialog adialog = dialog; //use for lambda

            dialog.findViewById(R.id.scd_btnok).setOnClickListener((view) -> {
                onDialogOk(adialog, view);
            });
            dialog.show();
        }


    }

    /**
     * Closes the dialog, clears DialogFactory's current-dialog reference, then requests trinkets,
     * the same step processLoginStatus takes for a fully successful login.
     */
    private void onDialogOk(Dialog adialog, View view) {
        adialog.cancel();
        DialogFactory.clearCurrentDialogReference(null);
        requestTrinkets();
    }

    /**
     * Dials the number held in phoneNumber through Utils.callPhone.
     */
    public void callSupport(String number) {
        String phoneNumber = "+7 000 000 00 00";
        Utils.callPhone(screen, phoneNumber);
    }

    /**
     * Dexter waits until the token is continued or cancelled. OK continues, so the system
     * permission prompt appears; Cancel cancels the request, and so does any dismissal without a
     * button.
     */
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(screen).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.call_permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    token.cancelPermissionRequest();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    token.continuePermissionRequest();
                })
                .setOnDismissListener((dialog) -> token.cancelPermissionRequest())
                .show();
    }

    /**
     * The last credential loaded from preferences or received by broadcast; initViews sends it as
     * the silent login.
     */
    public Credential credential = null;
    /**
     * The latest trinket list from trinketsReceiver; openMainTabScreen passes it on to
     * MainTabScreen2.
     */
    public ArrayList<TrinketState> trinkets = null;

    /**
     * Takes a credential from the broadcast, then calls fillSavedCredentials, which replaces it
     * with the credential saved in preferences.
     */
    public final BroadcastReceiver credentialReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context _context, Intent _data) {
            credential = _data.getParcelableExtra("CREDENTIAL_EXTRA");
            fillSavedCredentials();
        }
    };

    /**
     * Always stores the received list. A missing local flag counts as local and a missing login
     * flag counts as false, so only a reply marked non-local and from-login navigates. For
     * example, with isLocal false and the flag true, a resumed screen opens the main screen on the
     * UI thread, while a paused one sets pendingLogin so resume opens it later.
     */
    public final BroadcastReceiver trinketsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context _context, Intent _data) {
            trinkets = _data.getParcelableArrayListExtra("TRINKETS_EXTRA");

            boolean isLocal = _data.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            boolean needLogin = _data.getBooleanExtra("TRINKETS_DOWNLOADING_FROM_LOGIN", false);
            if (!isLocal && needLogin) {
                if (screen.resumed) {
                    screen.runOnUiThread(() -> onTrinketsReady());
                } else {
                    pendingLogin = true;
                }
            }
        }

        private void onTrinketsReady() {
            openMainTabScreen();
        }
    };

    /**
     * A non-silent request shows progress 50 on the button and disables every input until a result
     * dialog's OK or navigation. A silent one leaves the views untouched and sends
     * NEED_UPDATE_EXTRA as false.
     */
    public final void sendLoginRequest(Credential credential, boolean isSilent) {

        if (!isSilent) {
            loginButton.setProgress(50);
            loginButton.setEnabled(false);
            loginView.setEnabled(false);
            passwordView.setEnabled(false);
            remindPasswordView.setEnabled(false);
        }

        Intent intent = new Intent(screen, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_DATA_LOGIN.toString());
        intent.putExtra("NEED_UPDATE_EXTRA", !isSilent);
        intent.putExtra("CREDENTIAL_EXTRA", credential);

        // Each request gets a new id, and loginResultReceiver ignores results carrying any other
        // id. A late reply to the silent request from initViews is therefore dropped once the user
        // has pressed login.
        requestUuid = UUID.randomUUID().toString();
        intent.putExtra("UUID_EXTRA", requestUuid);

        TrinketStateService2.enqueueWorking(screen, intent);
    }

    /**
     * Set when a login's trinkets arrive while the screen is not resumed; cleared when the main
     * screen opens.
     */
    public boolean pendingLogin = false;

    /**
     * Sets the button to 100, the finished state, clears pendingLogin and starts MainTabScreen2
     * with LOGIN_OK. A null or empty trinket list is not attached. The login screen is then
     * finished.
     */
    public final void openMainTabScreen() {
        loginButton.setProgress(100);
        pendingLogin = false;
        Intent intent = new Intent(screen, MainTabScreen2.class);
        intent.putExtra("LOGIN_OK", true);
        if (trinkets != null && trinkets.size() > 0) {
            intent.putParcelableArrayListExtra("TRINKETS_EXTRA", trinkets);
        }
        if (MainTabScreen2.getInstance() != null) {
            MainTabScreen2.getInstance().setLogged(true);
        }

        screen.startActivity(intent);
        screen.finish();
    }

    /**
     * Shows a received news item in the ls_news view on the UI thread; tapping the text opens the
     * item's link with an ACTION_VIEW intent.
     */
    public final BroadcastReceiver rssNewsReceiver = new BroadcastReceiver() {
        private void openNewsLink(RssNewsItem item, View v) {
            // The link goes through Utils.normalizeUrl before Uri.parse builds the view intent.
            String link = Utils.normalizeUrl(item.getLink());
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link));
            screen.startActivity(intent);
            fromRemindPassword = true;
        }

        private void showNews(EllipsizingTextView newsView, RssNewsItem item) {
            String description = item.getDescription().trim();

            newsView.setText(Utils.trimLeadingWhitespace(description));
            newsView.setOnClickListener(view -> openNewsLink(item, view));
        }

        @Override
        public void onReceive(Context _context, Intent _data) {
            RssNewsItem item = _data.getParcelableExtra("NEWS_EXTRA");
            if (item != null) {
                EllipsizingTextView newsView = ((EllipsizingTextView) screen.findViewById(R.id.ls_news));

                screen.runOnUiThread(() -> showNews(newsView, item));
            }
        }

    };

    /**
     * Starts as a random id, so no result is processed before a request sets its own. A result
     * with no id never matches, since equals(null) is false.
     */
    public String requestUuid = UUID.randomUUID().toString();

    /**
     * Passes a login result to processLoginStatus only if its UUID_EXTRA matches the current
     * requestUuid.
     */
    public final BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context _context, Intent _data) {
            LoginStatus status = _data.getParcelableExtra("LOGIN_RESULT_EXTRA");

            String uuid = _data.getStringExtra("UUID_EXTRA");

            if (requestUuid.equals(uuid)) {
                processLoginStatus(status);
            }
        }
    };

    public Dialog dialog = null;

    /**
     * Set as the on-dismiss listener of every message dialog, so the shared field lets go of a
     * dialog once it is dismissed.
     */
    private void clearDialog(DialogInterface dialogInterface) {
        dialog = null;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the controller. Every code first sets the button to progress -1, its error state, and any
     * exception thrown while showing a dialog is swallowed.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loginButton.setProgress(-1);
            try {
                if (msg.what == 0) {
                    // Code 0 (null status) chooses the server-error text when a network is
                    // available and the connection-error text otherwise.
                    if (Utils.isNetworkAvailable(screen)) {
                        dialog = createMessageDialog(screen,
                                screen.getString(R.string.server_error));
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        dialog = createMessageDialog(screen,
                                screen.getString(R.string.connection_error));
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                } else if (msg.what == 1) {
                    // If building or showing the demo dialog throws, it is tried once more; a
                    // second failure falls to the outer catch.
                    try {
                        showDemoModeDialog();
                    } catch (Exception exComeBack) {
                        showDemoModeDialog();
                    }
                } else if (msg.what == 2) {
                    // Kept in a local variable, but createMessageDialog still overwrites the
                    // shared dialog field.
                    Dialog dialog2 = createMessageDialog(screen,
                            screen.getString(R.string.ls_credential_error));
                    if (!dialog2.isShowing()) {
                        dialog2.show();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shows a connection-error message dialog whenever the network-disabled broadcast arrives.
     */
    public final BroadcastReceiver connectionErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context _context, Intent _data) {

            dialog = createMessageDialog(screen,
                    screen.getString(R.string.connection_error));
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    };

    /**
     * Builds a cancellable dialog with no title from simple_dialog, stores it in the shared dialog
     * field and also returns it. requestWindowFeature has to come before setContentView, because
     * Android rejects window features requested after content is set.
     */
    public final Dialog createMessageDialog(Context context, String message) {
        dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.simple_dialog);

        TextView textView = (TextView) dialog.findViewById(R.id.sd_message);
        textView.setText(message);

        dialog.findViewById(R.id.sd_btnok).setOnClickListener(new View.OnClickListener() {
            // Holds on to the dialog this listener was created for, since the shared field may
            // point to a newer dialog by the time OK is pressed.
            public Dialog clickedDialog = dialog;

            @Override
            public void onClick(View v) {

                // Undoes what a non-silent sendLoginRequest did: progress back to 0 and inputs
                // enabled again. The null check covers a dialog shown before initViews assigned
                // the views.
                if (loginButton != null) {
                    loginButton.setProgress(0);
                    loginButton.setEnabled(true);
                    loginView.setEnabled(true);
                    passwordView.setEnabled(true);
                    remindPasswordView.setEnabled(true);
                }

                clickedDialog.dismiss();
                // The shared field is cleared only while it still refers to this dialog, so a
                // newer dialog's reference is kept.
                if (clickedDialog == dialog) {
                    dialog = null;
                }
            }
        });

        dialog.setOnDismissListener(LoginScreenController.this::clearDialog);
        return dialog;
    }

    /**
     * Wires the remind-password text, the login button and the call button. It needs initViews
     * first, because loginButton is read from its field, while the other two are looked up by id.
     */
    public void bindClickListeners() {

        screen.findViewById(R.id.tv_remind_password).setOnClickListener(this::openRemindPassword);

        loginButton.setOnClickListener(this::onLoginClick);

        screen.findViewById(R.id.buttonLoginCall).setOnClickListener(this::requestCallPermission);
    }
}
