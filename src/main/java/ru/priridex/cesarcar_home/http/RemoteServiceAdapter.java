package ru.priridex.cesarcar_home.http;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.priridex.cesarcar_home.model.request.AddAutoStartScheduleInfo;
import ru.priridex.cesarcar_home.model.request.EditAutoStartScheduleInfo;
import ru.priridex.cesarcar_home.model.request.GetObjectInfo;
import ru.priridex.cesarcar_home.model.request.PushInfo;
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
import ru.priridex.cesarcar_home.model.response.AutoStartEngineScheduleResponse;
import ru.priridex.cesarcar_home.model.response.EditScheduleOperationResult;
import ru.priridex.cesarcar_home.model.response.LoginStatus;
import ru.priridex.cesarcar_home.model.response.NotifyResult;
import ru.priridex.cesarcar_home.model.response.OperationResult;
import ru.priridex.cesarcar_home.model.response.PhoneNumber;
import ru.priridex.cesarcar_home.model.response.ResultStatusCustContact;
import ru.priridex.cesarcar_home.model.response.Status;
import ru.priridex.cesarcar_home.model.response.Vehicle;
import ru.priridex.cesarcar_home.model.response.VehicleState;
import ru.priridex.cesarcar_home.model.response.accidenttraffic.ResultGetSammaryEP;
import ru.priridex.cesarcar_home.model.response.accidenttraffic.ResultSammaryEP;
import ru.priridex.cesarcar_home.model.response.personalcabinet.GetPayments;
import ru.priridex.cesarcar_home.model.response.personalcabinet.MobileTariff;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Options;

import rx.Single;

/**
 * Retrofit interface of the car and personal-cabinet API, relative to the cshome/ base URL.
 * Login and the phone number calls share the home API's MPNDV/Account paths and reply types; the
 * other calls live under v2/Main. Request objects are sent as JSON bodies with their Gson keys.
 */
public interface RemoteServiceAdapter {

    /**
     * Same call as the home API's login. deviceType is a primitive int, so it is always sent.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/LoginSSO")
    Call<LoginStatus> login(@Field("login") String login, @Field("password") String password,
                            @Field("deviceType") int deviceType, @Field("deviceToken") String deviceToken);

    /**
     * No parameters; the session travels in the cookies.
     */
    @POST("v2/Main/LogOut")
    Call<Status> logOut();

    @POST("v2/Main/RemindPassword")
    Call<OperationResult> remindPassword(@Body UserInfo userInfo);

    @POST("MPNDV/Account/GetPhoneNumber")
    Call<PhoneNumber> getPhoneNumber();

    /**
     * Same path as the home API's SetPhoneNumber, but the number goes as a JSON body under
     * "newPhoneNumber". The reply carries Description and State.
     */
    @POST("MPNDV/Account/SetPhoneNumber")
    Call<OperationResult> setPhoneNumber(@Body PhoneNumber phoneNumber);

    /**
     * Field names are the ChangePasswordInfo keys.
     */
    @FormUrlEncoded
    @POST("v2/Main/ChangePassword")
    Call<OperationResult> changePassword(@Field("OldPassword") String oldPassword,
                                         @Field("NewPassword") String newPassword);

    @GET("v2/Main/GetVehicles")
    Call<List<Vehicle>> getVehicles();

    @POST("v2/Main/GetVehicleState")
    Call<VehicleState> getVehicleState(@Body GetObjectInfo getObjectInfo);

    /**
     * Field names are the ExecuteCommandInfo keys.
     */
    @FormUrlEncoded
    @POST("v2/Main/ExecuteCommand")
    Call<OperationResult> executeCommand(@Field("pin") String vehicleId, @Field("CmdCode") String commandCode,
                                         @Field("CmdOptions") String commandOptions);

    @POST("v2/Main/NotifyPushOk")
    Call<NotifyResult> notifyPushOk(@Body PushOkInfo pushOkInfo);

    /**
     * Asks the server to send the command result push again.
     */
    @POST("v2/Main/ReservePush")
    Call<NotifyResult> sendReservePush(@Body PushInfo pushInfo);

    /**
     * The reply's text (the scalars converter hands a String over unparsed) is parsed by the caller.
     */
    @POST("v2/Main/SendFeedBack")
    Single<String> sendFeedBackSingle(@Body HashMap<String, String> fields);

    /**
     * Same path and body as sendFeedBackSingle; the raw reply body is handed back unparsed.
     */
    @POST("v2/Main/SendFeedBack")
    Single<ResponseBody> sendFeedBackRateAppSingle(@Body HashMap<String, String> fields);

    @GET("v2/Main/GetMobileTariffs")
    Call<MobileTariff> getMobileTariffs();

    @POST("v2/Main/GetPaymentsByContract")
    Call<GetPayments> getPaymentsByContract(@Body GetPaymentsByContract getPaymentsByContract);

    @GET("v2/Main/GetOptions")
    Call<Options> getOptions(@Query("unitId") String unitId);

    @POST("v2/Main/InsertCustContact")
    Call<ResultStatusCustContact> insertCustContact(@Body InsertCustContact contact);

    @POST("v2/Main/UpdateCustContact")
    Call<ResultStatusCustContact> updateCustContact(@Body UpdateCustContact contact);

    @POST("v2/Main/DeleteCustContact")
    Call<ResultStatusCustContact> deleteCustContact(@Body DeleteCustContact contact);

    /**
     * The body is {"unitId": vehicle id}.
     */
    @POST("v2/Main/GetAutoStartSchedule")
    Call<List<AutoStartEngineScheduleResponse>> getAutoStartSchedule(@Body JsonObject unitId);

    @POST("v2/Main/AddAutoStartSchedule")
    Call<EditScheduleOperationResult> addAutoStartSchedule(@Body AddAutoStartScheduleInfo info);

    @POST("v2/Main/RemoveAutoStartSchedule")
    Call<EditScheduleOperationResult> removeAutoStartSchedule(@Body RemoveAutoStartScheduleInfo info);

    @POST("v2/Main/EditAutoStartSchedule")
    Call<EditScheduleOperationResult> editAutoStartSchedule(@Body EditAutoStartScheduleInfo info);

    @POST("v2/Main/UpdateAutoStartActiveState")
    Call<EditScheduleOperationResult> updateAutoStartActiveState(@Body UpdateAutoStartActiveStateInfo info);

    @POST("v2/Main/GetSummary")
    Call<ResultGetSammaryEP> getSummary(@Body GetSummaryEP getSummaryEP);

    @POST("v2/Main/SaveSummary")
    Call<ResultSammaryEP> saveSummary(@Body SammaryEP sammaryEP);
}
