/*
 * Drives sign-in. The three-argument login stores the credentials in mLoginInfo, checks Google
 * Play services and enqueues MyInstanceIDService. The receiver that onStart builds and registers
 * catches that service's local broadcast, reads the stored FCM token and calls the four-argument
 * login. That login posts the credentials to the REST service; on acceptance it saves a
 * Credential, stores the login unless in demo mode, and calls loadPins. Observers learn of
 * progress, failures and completion only through the mLoading, mError and mSuccess actions.
 * Callers run onStart before login, setPreferences before a non-demo login succeeds, and onStop to
 * unregister.
 */
package ru.priridex.cesar.home.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;
import com.dravera.android.androidframework.util.Action;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.AreaModelRealm;
import ru.priridex.cesar.home.db.realm.model.PanelModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.PinResponse;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.util.MyInstanceIDService;
import ru.priridex.cesar.home.util.PinUtils;
import ru.priridex.cesar.home.util.SharedPrefsWorker;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.response.LoginStatus;

public class LoginModel extends AbstractModel {

    private final String TAG = LoginModel.class.getSimpleName();
    /**
     * Request code handed to the Play services error dialog, so the hosting activity can match the
     * dialog's result.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public final boolean fakeMode = false;
    /**
     * Stays true because nothing in this class assigns it again; it is read through
     * isIsCameraWithoutOPS.
     */
    private boolean mCameraWithoutOps = true;

    /**
     * Holds the progress text shown while a step runs; each failure path sets it to null to clear
     * the indicator.
     */
    private Action<String> mLoading = new Action<>();

    /**
     * Receives a localized error message for each failed step of the flow.
     */
    private Action<String> mError = new Action<>();

    private Action<Boolean> mSuccess = new Action<>();
    /**
     * Tracks whether mRegistrationBroadcastReceiver is registered so registerReceiver does not add
     * it twice; onStop resets it.
     */
    private boolean isReceiverRegistered;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Keeps the login and password between the three-argument login and the broadcast that
     * delivers the token; the receiver dereferences it, so a broadcast that arrives before any
     * login call finds it null.
     */
    private LoginInfo mLoginInfo;

    /**
     * Assigned only by setPreferences; the successful-login path writes to it outside demo mode,
     * so it has to be set first.
     */
    private SharedPrefsWorker mPref;


    public Action<String> getError() {
        return mError;
    }

    public Action<String> getLoading() {
        return mLoading;
    }

    public Action<Boolean> getSuccess() {
        return mSuccess;
    }

    public LoginModel() {
    }

    public boolean isIsCameraWithoutOPS() {
        return mCameraWithoutOps;
    }

    /**
     * Clears every cached DetectorRequestModel row, then asks the server for the sensors of the
     * selected pin, passing the pin, its panel's IMEI and its typeback value. The raw response
     * goes straight to the caller's callback, which handles success and failure itself.
     */
    public void loadDetectors(Context context, ISubscriberCallback<Response<DetectorRequestModel>> callback) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(DetectorRequestModel.class);
        realm.commitTransaction();
        IRestService restService = Injectors.getInjector(context).getRestService();
        // Runs each request by calling it directly, with nothing added around the call.
        IRequestWrapper requestWrapper = new IRequestWrapper() {
            @Override
            public <T> Response<T> execute(@NonNull Callable<Response<T>> secureRequest) throws Exception {
                return secureRequest.call();
            }
        };

        // The pin, IMEI and typeback are read while the call arguments are built, so they come
        // from the realm before it is closed below.
        PinModelRealm pinModel = PinUtils.getSelectedPin(realm);
        executeRequestToServer(requestWrapper,
                restService.getSensors(pinModel.getPin(), pinModel.getPanel().getImei(), pinModel.getTypeback()),
                callback);
        realm.close();
    }


    /**
     * Fetches the pins tied to the login. A reply whose body reports success sets mSuccess to
     * true. A network error, a false success flag or a non-2xx status each report the generic load
     * error and clear mLoading. The success path leaves mLoading as it is.
     */
    public void loadPins(Context context, String login) {
        String errorMessage = context.getString(R.string.error_load_data);
        mLoading.setValue(context.getString(R.string.load_data));

        IRequestWrapper requestWrapper = new IRequestWrapper() {
            @Override
            public <T> Response<T> execute(@NonNull Callable<Response<T>> secureRequest) throws Exception {
                return secureRequest.call();
            }
        };
        IRestService restService = Injectors.getInjector(context).getRestService();

        executeRequestToServer(requestWrapper, restService.getPins(login), new ISubscriberCallback<Response<PinResponse>>() {
            @Override
            public void onError(Throwable error) {
                app.tools.Logger.e(TAG, "Error while login " + error.toString());
                mError.setValue(errorMessage.toString());
                mLoading.setValue(null);
            }

            @Override
            public void onNext(Response<PinResponse> response) {
                if (response.isSuccessful()) {

                    app.tools.Logger.e(TAG, "Load data status : " + response.body().isSuccess());
                    PinResponse remoteResponse = response.body();
                    response.headers();



                    // An HTTP-success reply can still carry a failed flag in its body, and that
                    // case is reported like a transport error.
                    if (remoteResponse.isSuccess()) {
                        mSuccess.setValue(true);

                    } else {
                        mError.setValue(errorMessage.toString());
                        mLoading.setValue(null);
                    }
                } else {
                    // For non-2xx replies the error body is read only for logging; mError is set
                    // before the read, so an IOException there only changes what is logged.
                    mLoading.setValue(null);
                    app.tools.Logger.e(TAG, "Error response code");
                    try {
                        mError.setValue(errorMessage.toString());
                        app.tools.Logger.e(TAG, "Error with call" + response.errorBody().string());
                    } catch (IOException e) {
                        app.tools.Logger.e(TAG, "Error with mError-Action " + e.toString());
                    }
                }
            }
        });

    }


    /**
     * First step of sign-in: saves the credentials for the later broadcast, then starts token
     * registration. When Play services are missing, it reports the error at once and sends no
     * request.
     */
    public void login(Context context, String login, String password) {
        mLoading.setValue(context.getString(R.string.get_fcm_token));
        mLoginInfo = new LoginInfo();
        mLoginInfo.setLogin(login);
        mLoginInfo.setPassword(password);
        if (checkPlayServices(context)) {

            Intent registrationService = new Intent(context, MyInstanceIDService.class);
            // Token registration runs in the service, and its result arrives through the local
            // broadcast that the onStart receiver listens for.
            MyInstanceIDService.enqueueWorking(context, registrationService);
        } else {
            mLoading.setValue(null);
            mError.setValue(context.getString(R.string.google_service_not_found));
        }
    }

    /**
     * Builds a fresh receiver and registers it for the registration-complete broadcast. On each
     * broadcast the receiver reads the saved token and either continues to the server login or
     * reports a token error. Any exception thrown while starting that login is caught, logged and
     * shown as the sign-in error.
     */
    public void onStart(Context context) {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The token is read from the default shared preferences under the key gcmToken,
                // with "Error" as the fallback when the key is absent.
                String fcmToken = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("gcmToken", "Error");
                if (fcmToken != "Error") {
                    try {
                        login(context, mLoginInfo.getLogin(), mLoginInfo.getPassword(), fcmToken);

                    } catch (java.lang.Exception e) {
                        app.tools.Logger.e(TAG, "Error while login " + e.toString());
                        mLoading.setValue(null);
                        mError.setValue(context.getString(R.string.error_enter));
                    }
                } else {
                    mLoading.setValue(null);
                    mError.setValue(context.getString(R.string.error_get_fcm_token));
                }

            }
        };
        // The result is ignored here; the call is made for its side effect of showing the
        // resolution dialog or finishing the activity.
        checkPlayServices(context);
        registerReceiver(context);

    }

    /**
     * Unregisters the receiver built by onStart and clears the flag, so the next onStart registers
     * again.
     */
    public void onStop(Context context) {
        // unregister FCM registration complete receiver
        isReceiverRegistered = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(
                mRegistrationBroadcastReceiver);
    }

    public void setPreferences(Context context) {
        mPref = Injectors.getInjector(context).getSharedPrefsWorker();
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the resolution
     * dialog for user-fixable errors or finishes the activity, and it returns false in both cases.
     */
    private boolean checkPlayServices(Context ctx) {
        int resultCode;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        resultCode = googleApiAvailability.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                // Both branches cast the context to Activity, so callers pass an Activity whenever
                // services may be unavailable.
                googleApiAvailability.getErrorDialog((Activity) ctx, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                ((Activity) ctx).finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Replaces every stored PinModelRealm with four generated pins in one transaction, each with a
     * panel of six areas, then clears mLoading and reports success.
     */
    private void prepareFakePins() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(PinModelRealm.class);
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            PinModelRealm pinModelRealm = realm.createObject(PinModelRealm.class);
            // nextInt(900000) yields 0 to 899999, and adding 100000 gives a six-digit pin from
            // 100000 to 999999; for example, 234567 becomes 334567.
            pinModelRealm.setPin(String.valueOf(random.nextInt(900000) + 100000));
            pinModelRealm.setLastRequest(new Date());
            PanelModelRealm panelModelRealm = realm.createObject(PanelModelRealm.class);

            RealmList<AreaModelRealm> areaModelRealmList = new RealmList<>();
            for (int j = 0; j < 6; j++) {
                AreaModelRealm areaModelRealm = realm.createObject(AreaModelRealm.class);
                areaModelRealm.setName("Fake area " + j);
                areaModelRealm.setNumber(j);
                // Areas are inserted by index j, so each panel holds areas numbered 0 to 5 in
                // order, e.g. "Fake area 3" at index 3.
                areaModelRealmList.add(j, areaModelRealm);
            }

            panelModelRealm.setAreaModels(areaModelRealmList);
            pinModelRealm.setPanel(panelModelRealm);

            realm.copyToRealm(pinModelRealm);
        }
        realm.commitTransaction();
        mLoading.setValue(null);
        mSuccess.setValue(true);
    }

    /**
     * Registers the FCM registration complete receiver once.
     */
    private void registerReceiver(Context context) {
        // Only onStop clears the flag, so repeated onStart calls between stops leave the first
        // registered receiver in place.
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("com.cesar.home.registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Builds a Credential with device type 2 and the FCM token and persists it through the
     * preferences service obtained from DataProvider.
     */
    private void startAppService(Context context, String login, String password, String fcmToken) {
        Credential credential = new Credential();
        credential.setLogin(login);
        credential.setPassword(password);
        credential.setDeviceType(2);
        credential.setDeviceToken(fcmToken);

        DataProvider.getInstance(context).createPreferencesService(context).saveCredential(credential);
    }


    /**
     * Second step of sign-in, called from the broadcast receiver with the FCM token. A network
     * failure shows the network error; a rejected login or a non-2xx reply shows the sign-in
     * error; both clear mLoading. On acceptance it saves the credential, stores the login unless
     * in demo mode, then hands off to loadPins, which sends the final success.
     */
    public void login(Context context, String login, String password, String token) {
        IRequestWrapper requestWrapper = new IRequestWrapper() {
            @Override
            public <T> Response<T> execute(@NonNull Callable<Response<T>> secureRequest) throws Exception {
                return secureRequest.call();
            }
        };

        IRestService restService = Injectors.getInjector(context).getRestService();
        String errorMessage = context.getString(R.string.error_enter);
        String errorFailMsg = context.getString(R.string.network_error);

        String loadingMessage = context.getString(R.string.loading_enter);
        mLoading.setValue(loadingMessage.toString());
        app.tools.Logger.e(TAG, "Registered FCM ID");

        Call<LoginStatus> loginStatusCall = restService.login(login, password, 2, token);
        executeRequestToServer(requestWrapper, loginStatusCall, new ISubscriberCallback<Response<LoginStatus>>() {

            @Override
            public void onError(Throwable error) {
                app.tools.Logger.e(TAG, "Error while login " + error.toString());
                mError.setValue(errorFailMsg);
                mLoading.setValue(null);
            }

            @Override
            public void onNext(Response<LoginStatus> response) {

                if (response.isSuccessful()) {

                    app.tools.Logger.e(TAG, "Login status : " + response.body().isLoginOk());
                    if (response.body().isLoginOk()) {
                        // The credential is saved before loadPins starts, so it stays stored even
                        // if the pin load later fails.
                        startAppService(context, login, password, token);
                        if (!MyApp.isDemo()) {
                            mPref.setLogin(login, password);
                        }
                        loadPins(context, login);
                    } else {
                        mError.setValue(errorMessage);
                        mLoading.setValue(null);
                    }

                } else {
                    mError.setValue(errorMessage);
                    mLoading.setValue(null);
                }
            }

        });
    }

    /**
     * Generic callback that maps any error to the literal "Error" and any value to success; its
     * private constructor limits creation to LoginModel's own code.
     */
    public class SubscriberCallback implements ISubscriberCallback {

        private SubscriberCallback() {
        }

        @Override
        public void onError(Throwable error) {
            mError.setValue("Error");
        }

        @Override
        public void onNext(Object value) {
            mSuccess.setValue(true);
        }
    }
}
