/*
 * The login screen. onCreate fills the login field from stored preferences and may show a
 * session-expired toast. onStart registers the model's receiver and, once per activity instance,
 * logs in with the stored credentials when the intent and settings allow it; onStop unregisters
 * the receiver. Clicks start a login, a demo login, the news page, the password reminder or a
 * support call. The view model's error, loading and success streams drive red toasts, the progress
 * text and the move to the main screen, which also finishes this activity.
 */
package ru.priridex.cesar.home.ui.login;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravera.android.androidframework.ui.base.ViewActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.ui.Main.MainTabScreen;
import ru.priridex.cesar.home.util.NotifyUtils;
import ru.priridex.cesar.home.util.SharedPrefsWorker;
import ru.priridex.cesar.home.view_model.LoginViewModel;
import ru.priridex.cesarcar_home.utils.Utils;

/**
 * The launcher: asks for login and password, or enters the demo. Results come back through the
 * three view model streams subscribed in bindToViewModel; success opens the main screen.
 */
public class LoginActivity extends ViewActivity<LoginViewModel> {

    /**
     * Set by the main screen when it is destroyed.
     */
    public static boolean mainScreenDestroyed;

    @BindView(R.id.let_login_login)
    public EditText mLoginView;
    @BindView(R.id.et_login_password)
    public EditText mPasswordView;
    @BindView(R.id.ls_news)
    public TextView mNewsView;
    @BindView(R.id.tv_remind_password)
    public TextView mRemindPasswordView;
    @BindView(R.id.buttonLoginCall)
    public AppCompatButton mCallButton;
    @BindView(R.id.ivImageArrow)
    public ImageView logoImageView;
    @BindView(R.id.sigInFingerprint)
    public TextView fingerPrintTextView;
    @BindView(R.id.fingerprintEnter)
    public ImageView fingerprintIcon;
    @BindView(R.id.enterLayout)
    public View enterLayout;

    /**
     * The stored login is used without asking only once per screen, and never after a logout.
     */
    private boolean autoLoginChecked;

    private void updateLoadingMessage(String message) {
        // The choice rests on the stream's current value rather than on the emitted message: a
        // null current value hides the progress, and any other value updates its text.
        if (mViewModel.getLoading2().getValue() == null) {
            hideProgress();
        } else {
            updateMessage(message);
        }
    }

    private void showErrorToast(String error) {
        NotifyUtils notifyUtils = new NotifyUtils(this);
        notifyUtils.showRedToast(error);
    }

    /**
     * The success value is not read, so any emission opens the main screen with the view model's
     * isCameraWithoutOPS flag.
     */
    private void openMainScreen(Boolean success) {
        startActivity(MainTabScreen.newIntent(this, mViewModel.isCameraWithoutOPS()));
        // Finishing removes the login screen from the back stack, so back from the main screen
        // does not return here.
        finish();
    }

    @Override
    public void bindToViewModel() {
        addSubscription(mViewModel.getError2().subscribe(error -> showErrorToast(error)));
        addSubscription(
                mViewModel.getLoading2().subscribe(message -> updateLoadingMessage(message)));
        addSubscription(mViewModel.getSuccess2().subscribe(success -> openMainScreen(success)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Only the login is prefilled here. The password field stays empty unless the automatic
        // login in onStart fills it.
        mLoginView.setText(Injectors.getInjector(this).getSharedPrefsWorker().getLogin());
        // The server refused the session (401/403): the user has to log in again.
        if (getIntent().getBooleanExtra("show_toast", false)) {
            new NotifyUtils(this).showRedToast(R.string.session_expired);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mViewModel.setPreferences(this);
        // Registers the receiver that sends the login request once the FCM token is there.
        mViewModel.getModel().onStart(this);

        // The flag is an instance field, so a recreated activity runs the check again. Later
        // onStart calls on the same instance skip it.
        if (!autoLoginChecked) {
            autoLoginChecked = true;
            SharedPrefsWorker prefs = Injectors.getInjector(this).getSharedPrefsWorker();
            // Without the "request password" setting the stored login and password are used at once.
            if (!getIntent().getBooleanExtra("is_logout", false) && !prefs.getRequestPassword()
                    && !TextUtils.isEmpty(prefs.getLogin()) && !TextUtils.isEmpty(prefs.getPassword())) {
                // The password field is filled as well, so both fields hold the credentials being
                // sent.
                mPasswordView.setText(prefs.getPassword());
                mViewModel.login(this, prefs.getLogin(), prefs.getPassword());
            }
        }
    }

    @Override
    public void onStop() {
        // The model's receiver is unregistered before super.onStop, which mirrors its registration
        // after super.onStart.
        mViewModel.getModel().onStop(this);
        super.onStop();
    }

    @OnClick(R.id.ls_news)
    public void openNews() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.news_url))));
    }

    @OnClick(R.id.tv_remind_password)
    public void onRemindPasswordClick() {
        startActivity(new Intent(this, RemindPasswordActivity.class));
    }

    /**
     * Dialling needs the CALL_PHONE permission, so it is asked for first.
     */
    @OnClick(R.id.buttonLoginCall)
    public void onCallClick() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Utils.callPhone(LoginActivity.this, getString(R.string.support_phone));
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        new NotifyUtils(LoginActivity.this).showRedToast(R.string.call_permission_denied_feedback);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                            PermissionToken token) {
                        // Continuing the request shows the system permission dialog at once, with
                        // no explanation screen before it.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    @OnClick(R.id.btnLoginEnter)
    public void onEnterClick() {
        // The fields are sent as typed. Empty values are not checked here.
        mViewModel.login(this, mLoginView.getText().toString(), mPasswordView.getText().toString());
    }

    @OnClick(R.id.demo_button)
    public void onDemoClick(View view) {
        // The demo login sends no credentials from the fields. The result comes back through the
        // same three streams.
        mViewModel.loginAsDemo(this);
    }
}
