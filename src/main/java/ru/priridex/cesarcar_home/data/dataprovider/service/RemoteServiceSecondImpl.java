/*
 * Implements RemoteService over HTTP. Most calls go through a Retrofit adapter rooted at the
 * configured server URL plus "cshome/". Its OkHttp client carries the cookies kept in
 * PreferencesService, and on a 401 or 403 reply it logs in again with the stored credential and
 * replays the request once. A second adapter serves route and address lookups, and plain OkHttp
 * clients fetch the office and news RSS pages for the SAX parsers. Most blocking methods run on
 * the caller's thread and turn failures into null or into a result with a false state and the
 * server_error text. Feedback is sent through RxJava and reported by local broadcast.
 */
package ru.priridex.cesarcar_home.data.dataprovider.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.parser.rss.NewsRssParser;
import ru.priridex.cesarcar_home.data.dataprovider.parser.rss.NewsRssSaxParserImpl;
import ru.priridex.cesarcar_home.data.dataprovider.parser.rss.OfficesRssParser;
import ru.priridex.cesarcar_home.data.dataprovider.parser.rss.OfficesRssSaxParserImpl;
import ru.priridex.cesar.home.net.AddCookiesInterceptor;
import ru.priridex.cesar.home.net.ReceivedCookiesInterceptor;
import ru.priridex.cesarcar_home.http.GoogleMapsAdapter;
import ru.priridex.cesarcar_home.http.RemoteServiceAdapter;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.FeedBack;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.RssNewsItem;
import ru.priridex.cesarcar_home.model.request.AddAutoStartScheduleInfo;
import ru.priridex.cesarcar_home.model.request.ChangePasswordInfo;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.request.EditAutoStartScheduleInfo;
import ru.priridex.cesarcar_home.model.request.ExecuteCommandInfo;
import ru.priridex.cesarcar_home.model.request.GetObjectInfo;
import ru.priridex.cesarcar_home.model.request.PushOkInfo;
import ru.priridex.cesarcar_home.model.request.RemoveAutoStartScheduleInfo;
import ru.priridex.cesarcar_home.model.request.UpdateAutoStartActiveStateInfo;
import ru.priridex.cesarcar_home.model.request.UserInfo;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.GetSummaryEP;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.SammaryEP;
import ru.priridex.cesarcar_home.model.request.personalcabinet.DeleteCustContact;
import ru.priridex.cesarcar_home.model.request.personalcabinet.GetPaymentsByContract;
import ru.priridex.cesarcar_home.model.request.personalcabinet.InsertCustContact;
import ru.priridex.cesarcar_home.model.request.personalcabinet.UpdateCustContact;
import ru.priridex.cesarcar_home.model.response.Address;
import ru.priridex.cesarcar_home.model.response.AutoStartEngineScheduleResponse;
import ru.priridex.cesarcar_home.model.response.EditScheduleOperationResult;
import ru.priridex.cesarcar_home.model.response.FeedbackResponceModel;
import ru.priridex.cesarcar_home.model.response.Legs;
import ru.priridex.cesarcar_home.model.response.LoginStatus;
import ru.priridex.cesarcar_home.model.response.NotifyResult;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.PhoneNumber;
import ru.priridex.cesarcar_home.model.response.ResultStatusCustContact;
import ru.priridex.cesarcar_home.model.response.Route;
import ru.priridex.cesarcar_home.model.response.RoutePoints;
import ru.priridex.cesarcar_home.model.response.Status;
import ru.priridex.cesarcar_home.model.response.Step;
import ru.priridex.cesarcar_home.model.response.Vehicle;
import ru.priridex.cesarcar_home.model.response.VehicleState;
import ru.priridex.cesarcar_home.model.response.accidenttraffic.ResultGetSammaryEP;
import ru.priridex.cesarcar_home.model.response.accidenttraffic.ResultSammaryEP;
import ru.priridex.cesarcar_home.model.response.personalcabinet.GetPayments;
import ru.priridex.cesarcar_home.model.response.personalcabinet.MobileTariff;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Options;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Tariff;
import ru.priridex.cesarcar_home.view.custom.map.Polyline;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Built once per Context; the constructor wires every collaborator, so the public fields are
 * non-null after construction unless a subclass factory returns null.
 */
public class RemoteServiceSecondImpl implements RemoteService {
    public RemoteServiceAdapter remoteAdapter;
    public GoogleMapsAdapter mapsAdapter;
    public NewsRssParser newsParser;
    public OfficesRssParser officesParser;
    /**
     * Source of the stored credential and cookies shared by the cookie interceptors and by
     * reLogin.
     */
    public PreferencesService preferencesService;
    /**
     * Holds the pending feedback subscriptions so logOut can cancel them in one call.
     */
    public CompositeSubscription subscriptions;

    /**
     * Used for the server URL, error strings, local broadcasts and the app restart.
     */
    public final Context context;

    /**
     * Per-thread flag that breaks re-login recursion. login runs through the same client, so a 401
     * on the login call re-enters reLogin on that thread and must return false instead of looping.
     */
    private final ThreadLocal<Boolean> reLoginInProgress = new ThreadLocal<>();

    public RemoteServiceSecondImpl(Context context){
        // Set first: createRemoteAdapter reads the server URL through it.
        this.context = context;
        // The preferences service must exist before the remote adapter, because the cookie
        // interceptors and the re-login callback capture it.
        preferencesService = createPreferencesService(context);
        remoteAdapter = createRemoteAdapter(preferencesService);
        mapsAdapter = createMapsAdapter();
        newsParser = new NewsRssSaxParserImpl();
        officesParser = new OfficesRssSaxParserImpl();
        subscriptions = new CompositeSubscription();
    }

    /**
     * Fire-and-forget: the push runs on a fresh thread, so this returns at once and any failure
     * inside the runnable is not reported here. Only a failure to start the thread is logged.
     */
    public final void sendReservePush(Context context, String vehicleId, String commandCode, long cmdId) {
        ReservePushRunnable runnable = new ReservePushRunnable(context, vehicleId, commandCode, cmdId, remoteAdapter);
        Thread thread = new Thread(runnable);
        try {
            thread.start();
        } catch (Exception ex){
            Log.e("RemoteServiceSecondImpl", String.format("Failed send reservePush: %s", ex.fillInStackTrace()));
        }
    }

    /**
     * Overridable factory; the constructor calls it before the adapters are built.
     */
    public PreferencesService createPreferencesService(Context context) {
        return new PreferencesServiceImpl(context);
    }

    /**
     * Builds the main adapter. Interceptors run in the order added: logging, then attaching stored
     * cookies, then saving received cookies, then the 401/403 re-login retry closest to the
     * network.
     */
    public final RemoteServiceAdapter createRemoteAdapter(PreferencesService preferencesService) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every Date field in responses is decoded by DateDeserializer instead of Gson's default
        // date parsing.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        Pair<SSLSocketFactory, X509TrustManager> pair = createTrustSslPair();
        // OkHttp needs the socket factory and its trust manager as a matching pair, which
        // createTrustSslPair supplies.
        okHttpBuilder.sslSocketFactory(pair.first, pair.second);
        okHttpBuilder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(15000, TimeUnit.MILLISECONDS);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        okHttpBuilder.interceptors().add(loggingInterceptor);
        okHttpBuilder.interceptors().add(new AddCookiesInterceptor(preferencesService));
        okHttpBuilder.interceptors().add(new ReceivedCookiesInterceptor(preferencesService));

        // The lambda captures this instance, so a re-login reuses this adapter and may restart the
        // app on failure.
        okHttpBuilder.interceptors().add(new UnAuthResolverInterceptor(() -> reLogin(preferencesService)));

        // Scalars is registered before Gson, so String and primitive bodies are read as plain text
        // and only other types go to JSON. The feedback call depends on this, because
        // parseStatusSingle receives a raw String.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url) + "cshome/")
                .client(okHttpBuilder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
        return retrofit.create(RemoteServiceAdapter.class);
    }

    /**
     * Returns true only after a successful fresh login; the interceptor then replays the failed
     * request. A nested call on the same thread, or a failed login, returns false and the original
     * error response passes through.
     */
    private boolean reLogin(PreferencesService preferencesService) {
        if (Boolean.TRUE.equals(reLoginInProgress.get())) {
            return false;
        }
        reLoginInProgress.set(true);
        LoginStatus loginStatus;
        try {
            // login never returns null, so the isLoginOk check below cannot hit a null status.
            loginStatus = login(preferencesService.getCredential());
        } finally {
            // Cleared in finally so a thrown exception cannot leave this thread permanently
            // blocked from re-login.
            reLoginInProgress.remove();
        }
        if (loginStatus.isLoginOk()) {
            return true;
        } else {
            //Повторный вход не удался — перезапускаем приложение
            restartApp(context);
            return false;
        }
    }

    /**
     * Starts the app's launcher activity again through the package manager's launch intent; the
     * existing task is not finished here.
     */
    public final void restartApp(Context context) {
        Intent restartIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(restartIntent);
    }

    /**
     * Separate client for map lookups: no custom SSL pair, no cookies, no re-login and no RxJava
     * adapter, so its calls are used only through execute.
     */
    public final GoogleMapsAdapter createMapsAdapter() {
        Gson gson = new GsonBuilder()
                .setDateFormat("MM/dd/yyyy HH:mm:ss")
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        httpClient.interceptors().add(loggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url) + "maps/api/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(GoogleMapsAdapter.class);
    }

    /**
     * Plain client for the RSS pages with the same 15 s timeouts and BASIC logging. A new instance
     * is built on each RSS fetch.
     */
    public final OkHttpClient createHttpClient() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        Pair<SSLSocketFactory, X509TrustManager> pair = createTrustSslPair();
        okHttpBuilder.sslSocketFactory(pair.first, pair.second);
        okHttpBuilder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(15000, TimeUnit.MILLISECONDS);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.level(HttpLoggingInterceptor.Level.BASIC);
        okHttpBuilder.interceptors().add(loggingInterceptor);
        return okHttpBuilder.build();
    }

    /**
     * Takes the platform's default trust store (a null KeyStore selects it) and wraps its single
     * X509 trust manager in an SSLContext.
     */
    public final Pair<SSLSocketFactory, X509TrustManager> createTrustSslPair() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp needs exactly one X509 trust manager to pair with the factory; any other
            // shape stops client creation with an IllegalStateException.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            return new Pair<>(sslSocketFactory, trustManager);
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean logOut() {
        // CompositeSubscription.clear unsubscribes pending feedback sends, so they broadcast
        // nothing after logout; the composite stays usable for later adds.
        subscriptions.clear();
        boolean result = false;
        try {
            retrofit2.Response<Status> response = remoteAdapter.logOut().execute();
            Status status = response.body();
            // Logout counts as done only when the server's Status result equals 1. A null body
            // throws here and is caught, so any failure yields false.
            result = status.getResult() == 1;
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to exit: %s", ex.fillInStackTrace()));
        } finally {
            return result;
        }
    }

    @Override
    public LoginStatus login(Credential credential) {
        LoginStatus status = null;
        try {
            // Stored cookies are reset before the request is made.
            preferencesService.setCookies(null);
            retrofit2.Response<LoginStatus> response = remoteAdapter.login(credential.getLogin(), credential.getPassword(), credential.getDeviceType(), credential.getDeviceToken()).execute();
            status = response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to enter the application: %s", ex.fillInStackTrace()));
        } finally {
            if (status == null) {
                status = new LoginStatus();
                status.setLoginOk(false);
            }
            return status;
        }
    }

    @Override
    public OperationResult registerUser(Context context, UserInfo userInfo) {
        OperationResult result = null;
        try {
            retrofit2.Response<OperationResult> response = remoteAdapter.remindPassword(userInfo).execute();
            result = response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to make the password reminder: %s", ex.fillInStackTrace()));
        } finally {
            if (result == null) {
                result = new OperationResult();
                result.setState(false);
                result.setDescription(context.getString(R.string.server_error));
            }
            return result;
        }
    }

    @Override
    public OperationResult executeCommand(Context context, ExecuteCommandInfo execCommInfo) {
        OperationResult operationResult = null;
        try {
            retrofit2.Response<OperationResult> response = remoteAdapter
                    .executeCommand(execCommInfo.getVehicleId(), execCommInfo.getCommandCode(), execCommInfo.getCommandOptions())
                    .execute();
            operationResult = response.body();
            operationResult.setState(response.isSuccessful());
            // The reserve push is sent only after a body was received, carrying the command id the
            // server assigned.
            sendReservePush(context, execCommInfo.getVehicleId(), execCommInfo.getCommandCode(), operationResult.getCmdId());
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed execute command: %s", ex.fillInStackTrace()));
        } finally {
            if (operationResult == null) {
                operationResult = new OperationResult();
                operationResult.setState(false);
                operationResult.setDescription(context.getString(R.string.server_error));
            }
            return operationResult;
        }
    }

    @Override
    public boolean sendFeedBack(FeedBack feedBack) {
        final Intent intent = new Intent();
        intent.setAction(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString());
        intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString());

        //Отправляем отзыв асинхронно
        subscriptions.add(remoteAdapter.sendFeedBackSingle(feedBack.getMapFromFields())
                .flatMap(this::parseStatusSingle)
                .subscribe(status -> {
                    broadcastStatus(intent, status);
                }, throwable -> {
                    broadcastError(intent, throwable);
                }));

        return false;
    }

    /**
     * The throwable is not inspected; any error reports RESULT false.
     */
    private void broadcastError(Intent intent, Throwable throwable) {
        intent.putExtra("RESULT", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastStatus(Intent intent, Status status) {
        // RESULT is true only when the parsed result is 1; parseStatus maps a "true" state to 1.
        intent.putExtra("RESULT", status.getResult() == 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public Single<Status> sendFeedBackSingle(HashMap<String, String> map) {
        return remoteAdapter.sendFeedBackRateAppSingle(map)
                .flatMap(this::parseBodySingle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<Status> parseStatusSingle(String responseBody) {
        return Single.just(parseStatus(responseBody));
    }

    /**
     * Accepts two reply shapes. Example: a body that parses to a FeedbackResponceModel with state
     * "true" and description "ok" gives result 1 and error "ok". A model with a null state falls
     * back to the body parsed directly as Status. Any state other than exactly "true" gives 0.
     */
    public final Status parseStatus(String responseBody) {
        FeedbackResponceModel responceModel = null;
        Status status = null;
        try {
            Gson gson = new Gson();
            // Malformed JSON is swallowed here and in the next attempt, leaving the model null; an
            // empty body also parses to null in Gson.
            responceModel = gson.fromJson(responseBody, FeedbackResponceModel.class);
        } catch (JsonSyntaxException ex) {
        }
        try {
            Gson gson = new Gson();
            status = gson.fromJson(responseBody, Status.class);
        } catch (JsonSyntaxException ex) {
        }

        if (responceModel == null || responceModel.getState() == null) {
            if (status != null) {
                return status;
            }
        } else {
            String responceString = responceModel.getState();
            // An empty state string is treated like an unparseable reply and reaches the default
            // below.
            if (!TextUtils.isEmpty(responceString)) {
                boolean responce = responceString.contentEquals("true");
                status = new Status();
                status.setError(responceModel.getDescription());
                status.setResult(responce ? 1 : 0);
                return status;
            }
        }

        // Reached when neither shape is usable, for example an empty or non-JSON body: result 0
        // with a fixed error text.
        status = new Status();
        status.setResult(0);
        status.setError("cannot parse responce");
        return status;
    }

    /**
     * string() reads and consumes the body, so it can be parsed only once. A read failure becomes
     * an error Single carrying a bare Throwable.
     */
    private Single parseBodySingle(ResponseBody responseBody) {
        try {
            return Single.just(parseStatus(responseBody.string()));
        } catch (IOException e) {
            e.printStackTrace();
            return Single.error(new Throwable());
        }
    }

    @Override
    public OperationResult setPhoneNumber(String phoneNumber) {
        OperationResult result = null;
        try {
            PhoneNumber pn = new PhoneNumber();
            pn.setNewPhone(phoneNumber);
            retrofit2.Response<OperationResult> response = remoteAdapter.setPhoneNumber(pn).execute();
            result = response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to change the phone number: %s", ex.fillInStackTrace()));
        } finally {
            if (result == null) {
                result = new OperationResult();
                result.setState(false);
                result.setDescription(context.getString(R.string.server_error));
            }
            return result;
        }
    }

    @Override
    public VehicleState getVehicleState(long vehicleId) {
        try {
            GetObjectInfo getObjectInfo = new GetObjectInfo();
            getObjectInfo.setObjectId(String.valueOf(vehicleId));
            retrofit2.Response<VehicleState> response = remoteAdapter.getVehicleState(getObjectInfo).execute();
            return response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to get vehicle state: %s", ex.fillInStackTrace()));
            return null;
        }
    }

    @Override
    public ResultSammaryEP saveSummary(SammaryEP sammaryEP) {
        try {
            retrofit2.Response<ResultSammaryEP> response = remoteAdapter.saveSummary(sammaryEP).execute();
            return response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed saveSummary: %s", ex.fillInStackTrace()));
            return null;
        }
    }

    @Override
    public ResultGetSammaryEP getSummary(GetSummaryEP getSummaryEP) {
        try {
            retrofit2.Response<ResultGetSammaryEP> response = remoteAdapter.getSummary(getSummaryEP).execute();
            return response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed getSummary: %s", ex.fillInStackTrace()));
            return null;
        }
    }

    @Override
    public void getPaymentsByContract(GetPaymentsByContract contr, Callback<GetPayments> callback) {
        remoteAdapter.getPaymentsByContract(contr).enqueue(callback);
    }

    @Override
    public void getOptions(String unitId, Callback<Options> callback) {
        remoteAdapter.getOptions(unitId).enqueue(callback);
    }

    @Override
    public boolean checkVehicleOwnership(long vehicleId, String commandCode) {
        try {
            String cmdCode = commandCode;
            // Every door-related code collapses to a single code: for example "DoorsOpen" and
            // "DoorsClose" are both sent as "DoorsOpenClose".
            if (cmdCode.contains("Doors")) cmdCode = "DoorsOpenClose";

            PushOkInfo pushOkInfo = new PushOkInfo(Long.toString(vehicleId), cmdCode);
            retrofit2.Response<NotifyResult> response = remoteAdapter.notifyPushOk(pushOkInfo).execute();
            return response.isSuccessful();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public List<OfficeItem> getOffices() {
        OkHttpClient client = createHttpClient();
        Request request = new Request.Builder().url(context.getString(R.string.server_url) + "m/rss_ofisov.html").build();
        try {
            Response response = client.newCall(request).execute();
            return officesParser.parse(response.body().byteStream());
        } catch (IOException ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed get rss offices: %s", ex.fillInStackTrace()));
            ex.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<RssNewsItem> getNewsRss() throws IOException, SAXException {
        OkHttpClient client = createHttpClient();
        Request request = new Request.Builder().url(context.getString(R.string.server_url) + "m/press-czentr/novosti_rss.html").build();
        Response response = client.newCall(request).execute();
        return newsParser.parse(response.body().byteStream());
    }

    @Override
    public List<Polyline> getPolylines(double fromLat, double fromLng, double toLat, double toLng) {
        List<Polyline> lines = null;
        try {
            lines = new ArrayList<>();
            // Coordinates go as "lat,lng" strings built from Double.toString, for example 1.5 and
            // 2.25 give "1.5,2.25".
            retrofit2.Response<RoutePoints> response = mapsAdapter.getRoutePoints(fromLat + "," + fromLng, toLat + "," + toLng, "false").execute();
            RoutePoints routePoints = response.body();
            Route route = routePoints.getRoutesList().get(0);
            Legs legs = route.getLegsList().get(0);
            List<Step> steps = legs.getStepList();
            for (Step step : steps) {
                String line = step.getPolyline().getPoints();
                lines.add(new Polyline(line, 4));
            }
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed get route points: %s", ex.fillInStackTrace()));
        }
        return lines;
    }

    @Override
    public OperationResult changePassword(ChangePasswordInfo changePasswordInfo) {
        OperationResult operationResult = null;
        try {
            retrofit2.Response<OperationResult> response = remoteAdapter.changePassword(changePasswordInfo.getOldPassword(), changePasswordInfo.getNewPassword()).execute();
            operationResult = response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to change password: %s", ex.fillInStackTrace()));
        } finally {
            if (operationResult == null) {
                operationResult = new OperationResult();
                operationResult.setState(false);
                operationResult.setDescription(context.getString(R.string.server_error));
            }
            return operationResult;
        }
    }

    @Override
    public List<Vehicle> getVehicles() {
        try {
            retrofit2.Response<List<Vehicle>> response = remoteAdapter.getVehicles().execute();
            return response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to get vehicles: %s", ex.fillInStackTrace()));
            return null;
        }
    }

    @Override
    public String getPhoneNumber() {
        try {
            retrofit2.Response<PhoneNumber> response = remoteAdapter.getPhoneNumber().execute();
            return response.body().getPhone();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to get the phone number: %s", ex.fillInStackTrace()));
            return null;
        }
    }


    @Override
    public String reverseGeocode(double latitude, double longitude, String languageTag) {
        try {
            retrofit2.Response<Address> response = mapsAdapter.getPlaceAddress(latitude + "," + longitude, "true", languageTag).execute();
            return response.body().getResultList().get(0).getFormattedAddress();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed get place address: %s", ex.fillInStackTrace()));
            return null;
        }
    }

    /**
     * The three contact methods only queue the request; the callback gets the status or the
     * failure.
     */
    public void deleteCustContact(DeleteCustContact contact, Callback<ResultStatusCustContact> callback) {
        remoteAdapter.deleteCustContact(contact).enqueue(callback);
    }

    public void insertCustContact(InsertCustContact contact, Callback<ResultStatusCustContact> callback) {
        remoteAdapter.insertCustContact(contact).enqueue(callback);
    }

    public void updateCustContact(UpdateCustContact contact, Callback<ResultStatusCustContact> callback) {
        remoteAdapter.updateCustContact(contact).enqueue(callback);
    }

    @Override
    public void loadMobileTariff(Callback<MobileTariff> callback) {
        remoteAdapter.getMobileTariffs().enqueue(callback);
    }

    @Override
    public ArrayList<Pin> getMobileTariffs() {
        ArrayList<Pin> tariffs = null;
        try {
            retrofit2.Response<MobileTariff> response = remoteAdapter.getMobileTariffs().execute();
            MobileTariff tariff = response.body();
            // The list is assigned before the loop, so a failure inside the loop returns a partly
            // rewritten list, not null.
            tariffs = (ArrayList<Pin>) tariff.getTariff();
            for (Pin tarP : tariffs) {
                for (Tariff item : tarP.getTariff()) {
                    // Only the exact comma form matches: "0,00" becomes "3000.00", while "0.00" or
                    // "0" is left as is.
                    if ("0,00".equals(item.getSumPay())) {
                        item.setSumPay("3000.00");
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed to get mobile tariffs: %s", ex.fillInStackTrace()));
        }
        return tariffs;
    }

    @Override
    public List<AutoStartEngineScheduleResponse> getAutoStartSchedules(String vehicleId) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("unitId", vehicleId);
            retrofit2.Response<List<AutoStartEngineScheduleResponse>> response = remoteAdapter.getAutoStartSchedule(jsonObject).execute();
            return response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed get auto start schedule: %s", ex.fillInStackTrace()));
            return null;
        }
    }

    @Override
    public EditScheduleOperationResult addAutoStartSchedule(String vehicleId, AutoStartRecord startRecord) {
        EditScheduleOperationResult result = null;
        try {
            ArrayList<Integer> days = new ArrayList<>();
            List<String> numberOfDays = startRecord.getNumberOfDays();
            for (String day : numberOfDays) {
                // Zero entries are dropped and the rest parsed as integers: ["1","0","3"] gives
                // [1, 3]. A non-numeric entry throws NumberFormatException and ends in the
                // fallback.
                if (!day.equals("0")) {
                    days.add(Integer.parseInt(day));
                }
            }
            String active = startRecord.isEnabled() ? "true" : "false";
            AddAutoStartScheduleInfo info = new AddAutoStartScheduleInfo();
            info.setUnitId(vehicleId);
            info.setTime(startRecord.getTime());
            info.setDays(days);
            info.setActive(active);
            retrofit2.Response<EditScheduleOperationResult> response = remoteAdapter.addAutoStartSchedule(info).execute();
            result = response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed add auto start schedule: %s", ex.fillInStackTrace()));
        } finally {
            if (result == null) {
                result = new EditScheduleOperationResult();
                result.setStatus(false);
                result.setMessage(context.getString(R.string.server_error));
            }
            return result;
        }
    }

    @Override
    public EditScheduleOperationResult removeAutoStartSchedule(String vehicleId, AutoStartRecord startRecord) {
        EditScheduleOperationResult result = null;
        try {
            RemoveAutoStartScheduleInfo removeScheduleInfo = new RemoveAutoStartScheduleInfo();
            removeScheduleInfo.setUnitId(vehicleId);
            removeScheduleInfo.setTime(startRecord.getTime());
            retrofit2.Response<EditScheduleOperationResult> response = remoteAdapter.removeAutoStartSchedule(removeScheduleInfo).execute();
            result = response.body();
        } catch (IOException ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed remove auto start schedule: %s", ex.fillInStackTrace()));
        } finally {
            if (result == null) {
                result = new EditScheduleOperationResult();
                result.setStatus(false);
                result.setMessage(context.getString(R.string.server_error));
            }
            return result;
        }
    }

    @Override
    public EditScheduleOperationResult replaceAutoStartSchedule(String vehicleId, AutoStartRecord oldStartRecord, AutoStartRecord newStartRecord) {
        EditScheduleOperationResult result = null;
        try {
            ArrayList<Integer> days = new ArrayList<>();
            List<String> numberOfDays = newStartRecord.getNumberOfDays();
            for (String day : numberOfDays) {
                if (!day.equals("0")) {
                    days.add(Integer.parseInt(day));
                }
            }
            EditAutoStartScheduleInfo info = new EditAutoStartScheduleInfo();
            info.setDays(days);
            info.setUnitId(vehicleId);
            info.setTime(newStartRecord.getTime());
            info.setOldTime(oldStartRecord.getTime());
            retrofit2.Response<EditScheduleOperationResult> response = remoteAdapter.editAutoStartSchedule(info).execute();
            result = response.body();
        } catch (Exception ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed edit auto start schedule: %s", ex.fillInStackTrace()));
        } finally {
            if (result == null) {
                result = new EditScheduleOperationResult();
                result.setStatus(false);
                result.setMessage(context.getString(R.string.server_error));
            }
            return result;
        }
    }

    @Override
    public EditScheduleOperationResult toggleAutoStartSchedule(String vehicleId, AutoStartRecord startRecord, boolean enable) {
        EditScheduleOperationResult result = null;
        try {
            UpdateAutoStartActiveStateInfo info = new UpdateAutoStartActiveStateInfo();
            info.setUnitId(vehicleId);
            info.setActive(enable ? "true" : "false");
            info.setTime(startRecord.getTime());
            retrofit2.Response<EditScheduleOperationResult> response = remoteAdapter.updateAutoStartActiveState(info).execute();
            result = response.body();
        } catch (IOException ex) {
            Log.e("RemoteServiceSecondImpl", String.format("Failed update auto start active state: %s", ex.fillInStackTrace()));
        } finally {
            if (result == null) {
                result = new EditScheduleOperationResult();
                result.setStatus(false);
                result.setMessage(context.getString(R.string.server_error));
            }
            return result;
        }
    }


    /**
     * Hook the interceptor calls on a 401 or 403 reply, on the thread running that request.
     * createRemoteAdapter supplies reLogin as the implementation.
     */
    public interface UnAuthEventCallback {
        /**
         * @return true если события все же были обработаны и повторный вход прошел успешно.
         */
        boolean resolve();
    }

    /**
     * Inner class, so each instance holds a reference to the enclosing service.
     */
    public class UnAuthResolverInterceptor implements Interceptor {

        public UnAuthEventCallback callback;

        public UnAuthResolverInterceptor(UnAuthEventCallback callback){
            this.callback = callback;
        }

        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            final Request request = chain.request();
            Response resp = chain.proceed(chain.request());
            if (resp.code() == 401 || resp.code() == 403){
                boolean resolved = callback.resolve();
                if (resolved) {
                    // The first response is closed before proceeding again, which releases its
                    // connection before the retry.
                    resp.close();
                    // The retry keeps the original method and body; it proceeds from this
                    // interceptor onward, so earlier interceptors do not run again for it.
                    Request newReq = request.newBuilder().method(request.method(), request.body()).build();
                    Response newResp = chain.proceed(newReq);
                    return newResp;
                }
            }
            return resp;
        }
    }
}
