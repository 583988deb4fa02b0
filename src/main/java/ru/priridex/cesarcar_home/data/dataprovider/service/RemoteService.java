/*
 * Contract for all server calls: vehicles and their state, commands and ownership checks, login,
 * logout, registration, password change and phone number, feedback, office and news feeds,
 * geocoding and route polylines, accident summaries, personal-cabinet tariffs, payments and
 * options, and auto-start schedules. Most methods return their result directly. loadMobileTariff,
 * getPaymentsByContract and getOptions deliver it through a Retrofit Callback, and
 * sendFeedBackSingle returns an rx Single.
 */
package ru.priridex.cesarcar_home.data.dataprovider.service;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

import retrofit2.Callback;

import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.FeedBack;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.RssNewsItem;
import ru.priridex.cesarcar_home.model.request.ChangePasswordInfo;
import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.model.request.ExecuteCommandInfo;
import ru.priridex.cesarcar_home.model.request.UserInfo;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.GetSummaryEP;
import ru.priridex.cesarcar_home.model.request.accidenttraffic.SammaryEP;
import ru.priridex.cesarcar_home.model.request.personalcabinet.GetPaymentsByContract;
import ru.priridex.cesarcar_home.model.response.AutoStartEngineScheduleResponse;
import ru.priridex.cesarcar_home.model.response.EditScheduleOperationResult;
import ru.priridex.cesarcar_home.model.response.LoginStatus;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.Status;
import ru.priridex.cesarcar_home.model.response.Vehicle;
import ru.priridex.cesarcar_home.model.response.VehicleState;
import ru.priridex.cesarcar_home.model.response.accidenttraffic.ResultGetSammaryEP;
import ru.priridex.cesarcar_home.model.response.accidenttraffic.ResultSammaryEP;
import ru.priridex.cesarcar_home.model.response.personalcabinet.GetPayments;
import ru.priridex.cesarcar_home.model.response.personalcabinet.MobileTariff;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Options;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.view.custom.map.Polyline;

import rx.Single;

public interface RemoteService {
    List<Vehicle> getVehicles();
    boolean sendFeedBack(FeedBack feedBack);
    List<OfficeItem> getOffices();
    /**
     * Takes a coordinate pair and a language and returns the place as one String.
     */
    String reverseGeocode(double latitude, double longitude, String language);
    /**
     * Takes start and end coordinates and returns the route as Polyline pieces.
     */
    List<Polyline> getPolylines(double fromLat, double fromLng, double toLat, double toLng);
    ResultGetSammaryEP getSummary(GetSummaryEP getSummaryEP);
    ResultSammaryEP saveSummary(SammaryEP request);
    String getPhoneNumber();
    LoginStatus login(Credential credential);
    OperationResult setPhoneNumber(String number);
    boolean checkVehicleOwnership(long vehicleId, String commandCode);
    VehicleState getVehicleState(long vehicleId);
    /**
     * Declares the same checked exceptions as NewsRssParser.parse, so feed read and parse errors
     * can reach the caller.
     */
    List<RssNewsItem> getNewsRss() throws IOException, SAXException;
    OperationResult executeCommand(Context context, ExecuteCommandInfo executeCommandInfo);
    /**
     * Sends feedback as a string map and returns an rx Single, unlike sendFeedBack, which takes a
     * FeedBack object and returns a boolean.
     */
    Single<Status> sendFeedBackSingle(HashMap<String, String> m);
    boolean logOut();
    /**
     * Returns nothing; the tariff or the failure arrives through the callback.
     */
    void loadMobileTariff(Callback<MobileTariff> callback);

    void getPaymentsByContract(GetPaymentsByContract getPaymentsByContract, Callback<GetPayments> callback);

    void getOptions(String number, Callback<Options> callback);

    ArrayList<Pin> getMobileTariffs();

    OperationResult registerUser(Context context, UserInfo userInfo);

    List<AutoStartEngineScheduleResponse> getAutoStartSchedules(String vehicleId);

    /**
     * Schedule edits take the vehicle id as a String and return an EditScheduleOperationResult.
     */
    EditScheduleOperationResult addAutoStartSchedule(String vehicleId, AutoStartRecord autoStartRecord);

    OperationResult changePassword(ChangePasswordInfo passwordInfo);

    EditScheduleOperationResult removeAutoStartSchedule(String vehicleId, AutoStartRecord autoStartRecord);

    /**
     * Takes both the record being replaced and its replacement.
     */
    EditScheduleOperationResult replaceAutoStartSchedule(String vehicleId, AutoStartRecord deactivatedRecord, AutoStartRecord autoStartRecord);

    /**
     * The active flag sets the record's new state.
     */
    EditScheduleOperationResult toggleAutoStartSchedule(String vehicleId, AutoStartRecord autoStartRecord, boolean active);
}
