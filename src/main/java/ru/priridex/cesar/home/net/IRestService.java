/*
 * Declares the HTTP endpoints that Retrofit turns into a client implementation. Each method pairs
 * an HTTP verb with a path relative to the Retrofit base URL, and its parameters become form
 * fields in the body (with @FormUrlEncoded) or query parameters on the URL. The return type
 * decides how a call runs. A Call sends nothing until execute or enqueue is called; an rx Single
 * or Observable sends on each subscription. Several paths are declared twice with different return
 * types, so both callback and reactive callers can reach the same server operation.
 */
package ru.priridex.cesar.home.net;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.priridex.cesar.home.model.AccountSettingsResponse;
import ru.priridex.cesar.home.model.DetectorRequestModel;
import ru.priridex.cesar.home.model.detectors.GeneralDetectors;
import ru.priridex.cesar.home.model.detectors.SmartDetectors;
import ru.priridex.cesar.home.model.response.AlarmResponse;
import ru.priridex.cesar.home.model.response.AllStateResponce;
import ru.priridex.cesar.home.model.response.ChangeCameraNameResult;
import ru.priridex.cesar.home.model.response.GetmpndvResponce;
import ru.priridex.cesar.home.model.response.LogoutResult;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.OperationResult;
import ru.priridex.cesar.home.model.response.OperationResultState;
import ru.priridex.cesar.home.model.response.PinBalanceModel;
import ru.priridex.cesar.home.model.response.PinResponse;
import ru.priridex.cesar.home.model.response.RemindPasswordResponse;
import ru.priridex.cesar.home.model.response.RequestResult;
import ru.priridex.cesar.home.model.response.StoryResponse;
import ru.priridex.cesar.home.model.response.UserCodeResponse;
import ru.priridex.cesar.home.model.response.video.CalendarResponse;
import ru.priridex.cesar.home.model.response.video.CameraAddDataResponse;
import ru.priridex.cesar.home.model.response.video.CameraListResponse;
import ru.priridex.cesar.home.model.response.video.GetCameraProfileDataResponce;
import ru.priridex.cesar.home.model.response.video.SuccessResponse;
import ru.priridex.cesar.home.model.response.video.TimeLineItemResponse;
import ru.priridex.cesar.home.model.response.video.TokenWithArchiveVideoResponse;
import ru.priridex.cesar.home.ui.camera.addcamera.ResponceCameraModel;
import ru.priridex.cesar.home.ui.payment.model.PromisedResponse;
import ru.priridex.cesar.home.ui.settings.notification.PushNotyficationModel;
import ru.priridex.cesar.home.ui.updater.WhatsNewResponce;
import ru.priridex.cesarcar_home.model.response.LoginStatus;
import ru.priridex.cesarcar_home.model.response.NewCodeResponse;
import ru.priridex.cesarcar_home.model.response.PhoneNumber;

import rx.Observable;
import rx.Single;

/**
 * Only the annotations, parameter types and return types shape a request and its decoding; Java
 * method names are free, and two getScreenshot overloads share one name.
 */
public interface IRestService {

    /**
     * The four values go as application/x-www-form-urlencoded fields in the POST body. deviceType
     * is a primitive int, so it is always sent, while Retrofit leaves out any field whose value is
     * null.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/LoginSSO")
    Call<LoginStatus> login(@Field("login") String login, @Field("password") String password,
                  @Field("deviceType") int deviceType, @Field("deviceToken") String token);

    @POST("MPNDV/Account/logoutSSO")
    Call<LogoutResult> logout();

    @FormUrlEncoded
    @POST("MPNDV/Account/retrievePass")
    Call<RemindPasswordResponse> remindPassword(@Field("login") String login,
                                        @Field("email") String email);

    @FormUrlEncoded
    @POST("MPNDV/Account/getconfig_mp_ndv")
    Call<GetmpndvResponce> getMpNdv(@Field("pin") String pin);

    /**
     * GET calls put pin into the URL rather than a body; for example, pin "123" produces
     * MPNDV/Main/GetPushSettings?pin=123.
     */
    @GET("MPNDV/Main/GetPushSettings")
    Single<PushNotyficationModel> getPushSettings(@Query("pin") String pin);

    @GET("MPNDV/Main/GetSensorList")
    Single<List<GeneralDetectors>> getSensorList(@Query("pin") String pin);

    /**
     * The whole settings payload travels as one query parameter of a POST. Retrofit
     * percent-encodes it into the URL, so a longer value makes a longer URL instead of a larger
     * body.
     */
    @POST("MPNDV/Main/SavePushSettings")
    Single<NewRequestResult<String>> savePushSettings(@Query("params") String params);

    @FormUrlEncoded
    @POST("MPNDV/Account/getUserId")
    Call<UserCodeResponse> getUserId(@Field("pin") String pin);

    @FormUrlEncoded
    @POST("MPNDV/Account/editUserId")
    Call<OperationResult> setUserId(@Field("pin") String pin, @Field("UserId") String pass,
                                    @Field("NewUserId") String passNew);

    /**
     * getPins and getPinsSingle hit the same path with the same field. The first returns a Call,
     * which can be executed only once; the second returns a Single that sends a fresh request for
     * every subscriber.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/GetCustPins")
    Call<PinResponse> getPins(@Field("login") String login);

    @FormUrlEncoded
    @POST("MPNDV/Account/GetCustPins")
    Single<PinResponse> getPinsSingle(@Field("login") String login);

    /**
     * The long values for imei and typeback are written as decimal text in the form body. The
     * reply is decoded into DetectorRequestModel by whichever converter the Retrofit instance uses
     * for that type.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/getTempSensors")
    Call<DetectorRequestModel> getSensors(@Field("pin") String pin, @Field("imei") long id,
                                     @Field("typeback") long typeBack);

    @FormUrlEncoded
    @POST("MPNDV/Account/getStory")
    Call<StoryResponse> getStory(@Field("pin") String pin, @Field("dateFrom") String dateFrom,
                                 @Field("dateTo") String dateTo);

    /**
     * This shares its fields and StoryResponse type with getStory and differs only in path. The
     * date strings are sent exactly as the caller formatted them.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/getStory_V2")
    Call<StoryResponse> getStory_v2(@Field("pin") String pin, @Field("dateFrom") String dateFrom,
                                    @Field("dateTo") String dateTo);

    @FormUrlEncoded
    @POST("MPNDV/Account/objects/stateAll")
    Call<RequestResult<AllStateResponce>> getAllState(@Field("pin") String pin, @Field("imei") long id);

    /**
     * This is the same request as getAllState, returned as an rx Observable that performs the POST
     * again for each subscription and emits its decoded result.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/objects/stateAll")
    Observable<RequestResult<AllStateResponce>> getAllStateSingle(@Field("pin") String pin, @Field("imei") long id);

    @FormUrlEncoded
    @POST("MPNDV/Account/objects/armAll")
    Call<RequestResult<String>> armAll(@Field("pin") String pin);

    /**
     * Wrapping the result in retrofit2.Response means a non-2xx reply arrives as a value whose
     * code() can be checked, rather than failing the Single with an HttpException. The same holds
     * for disarmAllSingle.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/objects/armAll")
    Single<Response<RequestResult<String>>> armAllSingle(@Field("pin") String pin);

    @FormUrlEncoded
    @POST("MPNDV/Account/objects/disarmAll")
    Call<RequestResult<String>> disarmAll(@Field("pin") String pin);

    @FormUrlEncoded
    @POST("MPNDV/Account/objects/disarmAll")
    Single<Response<RequestResult<String>>> disarmAllSingle(@Field("pin") String pin);

    /**
     * Unlike armAll, arm_new and disarm_new address one object and area, both sent as long fields;
     * for example, pin p, imei 5 and area 1 give the body pin=p&imei=5&area=1.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/objects/arm_new")
    Call<RequestResult<String>> armObject(@Field("pin") String pin, @Field("imei") long id,
                                     @Field("area") long area);

    @FormUrlEncoded
    @POST("MPNDV/Account/objects/disarm_new")
    Call<RequestResult<String>> disarmObject(@Field("pin") String pin, @Field("imei") long id,
                                        @Field("area") long area);
    /**
     * The reply is wrapped in NewRequestResult rather than RequestResult, so callers must unwrap
     * the envelope that matches each endpoint.
     */
    @GET("MPNDV/Account/settings")
    Single<NewRequestResult<AccountSettingsResponse>> getUserSettings(@Query("pin") String pin);


    /**
     * This is a bodyless POST with no parameters. Both phone-number calls return Observables,
     * which repeat the request on each new subscription.
     */
    @POST("MPNDV/Account/GetPhoneNumber")
    Observable<PhoneNumber> getPhoneNumber();

    @FormUrlEncoded
    @POST("MPNDV/Account/SetPhoneNumber")
    Observable<OperationResultState> setPhoneNumber(@Field("NewPhoneNumber") String newPhoneNumber);

    /**
     * These are query parameters on a POST without a body. A pinName with spaces or non-ASCII
     * letters is percent-encoded into the URL.
     */
    @POST("MPNDV/Account/SaveCustPinName")
    Single<Response<OperationResultState>> updatePinName(@Query("pin") String pin,
                                                         @Query("pinName") String pinName);

    /**
     * All eight values are strings, including the byEmail, byPhone and byPush switches, so the
     * caller decides their textual form. Any null value is dropped from the body.
     */
    @FormUrlEncoded
    @POST("MPNDV/Account/SetNotificationContacts")
    Call<OperationResult> setNotificationContacts(@Field("pin") String pin, @Field("name") String name,
                                                  @Field("Email") String login, @Field("Phone") String phone,
                                                  @Field("byEmail") String byEmail, @Field("byPhone") String byPhone,
                                                  @Field("byPush") String byPush, @Field("signals_options") String signals_options);

    /**
     * These two use a v2/ path prefix instead of MPNDV/, and both are resolved against the base
     * URL of the Retrofit instance that creates this interface.
     */
    @POST("v2/Main/SetPromisedState")
    Single<NewRequestResult<String>> setPromisedState(@Query("pin") String pin);

    @GET("v2/Main/GetPromisedState")
    Single<PromisedResponse> getPromisedState(@Query("pin") String pin);

    @FormUrlEncoded
    @POST("MPNDV/Account/alarm")
    Call<AlarmResponse> alarm(@Field("pin") String pin, @Field("timestamp") String timestamp);

    /**
     * clientUniqNumber is passed through as caller-supplied text, alongside pin, in the form body.
     */
    @FormUrlEncoded
    @POST("MPNDV/panels/deactivation_code/new")
    Single<NewRequestResult<NewCodeResponse>> getNewDeactivationCode(@Field("pin") String pin,
                                                                     @Field("clientUniqNumber") String clientUniqNumber);

    /**
     * The Response wrapper keeps the HTTP status and headers available next to the decoded
     * PinBalanceModel.
     */
    @GET("MPNDV/Main/GetBalanceByPin")
    Single<Response<PinBalanceModel>> getBalanceInfo(@Query("pin") String pin);

    /**
     * The setInOut, saveInOutName and deleteInOutName calls name their target with the same pin,
     * decodedCode and outNumber trio, all as query parameters on bodyless POSTs.
     */
    @POST("MPNDV/Account/setInOut")
    Single<NewRequestResult<String>> sendActivatatedDetector(@Query("pin") String pin, @Query("decodedCode") String decodedCode,
                                                             @Query("outNumber") String outNumber, @Query("state") String state);

    /**
     * controllerType is a boxed Boolean. Passing null leaves it out of the URL, while true or
     * false is sent as that text.
     */
    @POST("MPNDV/Account/saveInOutName")
    Single<NewRequestResult<String>> saveNameActivatatedDetector(@Query("pin") String pin, @Query("decodedCode") String decodedCode,
                                                                 @Query("outNumber") String outNumber, @Query("clientName") String clientName,
                                                                 @Query("controllerType") Boolean controllerType);

    @POST("MPNDV/Account/deleteInOutName")
    Single<NewRequestResult<String>> deleteActivatatedDetector(@Query("pin") String pin, @Query("decodedCode") String decodedCode,
                                                               @Query("outNumber") String outNumber);

    @GET("MPNDV/Account/getInOuts")
    Single<NewRequestResult<SmartDetectors>> getActivationDetectors(@Query("pin") String pin,
                                                                    @Query("decodedCode") String decodedCode);

    /**
     * The Video/getScreenshot path is declared three times: this form POST with a string
     * timestamp, plus two GET overloads below that take a quality and, optionally, a long time.
     */
    @FormUrlEncoded
    @POST("MPNDV/Video/getScreenshot")
    Call<NewRequestResult<String>> getVideoScreenshot(@Field("pin") String pin,
                                                      @Field("camera_id") String cameraId,
                                                      @Field("timestamp") String timestamp);


    /**
     * Java picks the overload by argument count: (pin, cameraId, quality) calls this one, and
     * (pin, cameraId, time, quality) calls the next.
     */
    @GET("MPNDV/Video/getScreenshot")
    Observable<NewRequestResult<String>> getScreenshot(@Query("pin") String pin,
                                                       @Query("camera_id") String cameraId,
                                                       @Query("q") int quality);


    @GET("MPNDV/Video/getScreenshot")
    Observable<NewRequestResult<String>> getScreenshot(@Query("pin") String pin,
                                                       @Query("camera_id") String cameraId,
                                                       @Query("time") long timestamp,
                                                       @Query("q") int quality);

    @GET("MPNDV/Video/getVideoFromCamera")
    Observable<NewRequestResult<String>> getVideoFromCamera(@Query("pin") String pin,
                                                            @Query("camera_id") String cameraId,
                                                            @Query("format") String format,
                                                            @Query("q") int quality);

    /**
     * getVideoCalendar POSTs only pin and expects a list, while getCalendar further down GETs the
     * same path per camera_id and month and expects a single CalendarResponse.
     */
    @FormUrlEncoded
    @POST("MPNDV/Video/getCalendar")
    Call<NewRequestResult<List<CalendarResponse>>> getVideoCalendar(@Field("pin") String pin);

    @FormUrlEncoded
    @POST("MPNDV/Video/getTokenWithArchiveVideo")
    Call<NewRequestResult<TokenWithArchiveVideoResponse>> getVideoTokenWithArchiveVideo(@Field("pin") String pin,
                                                                                        @Field("camera_id") String cameraId);

    /**
     * start, stop and speed are all strings here, so their format is entirely up to the caller;
     * the token field sits next to them in the same form body.
     */
    @FormUrlEncoded
    @POST("MPNDV/Video/startArchiveVideo")
    Call<NewRequestResult<SuccessResponse>> getVideoStartArchiveVideo(@Field("pin") String pin,
                                                                      @Field("token") String token,
                                                                      @Field("start") String start,
                                                                      @Field("stop") String stop,
                                                                      @Field("speed") String speed);

    /**
     * start_time and end_time are strings in this call, whereas getArchiveVideo sends the same
     * query keys as long numbers.
     */
    @GET("MPNDV/Video/getTimeLine")
    Observable<NewRequestResult<List<TimeLineItemResponse>>> getVideoTimeLine(@Query("pin") String pin,
                                                                              @Query("camera_id") String cameraId,
                                                                              @Query("start_time") String startTime,
                                                                              @Query("end_time") String endTime);

    @GET("MPNDV/Video/getCalendar")
    Observable<NewRequestResult<CalendarResponse>> getCalendar(@Query("pin") String pin,
                                                               @Query("camera_id") String cameraId,
                                                               @Query("month") String month);

    /**
     * The long times and the int speed are always sent, while a null eventId is omitted from the
     * query string.
     */
    @GET("MPNDV/Video/getArhiveVideo")
    Observable<NewRequestResult<String>> getArchiveVideo(@Query("pin") String pin,
                                                                    @Query("camera_id") String cameraId,
                                                                    @Query("start_time") long startTime,
                                                                    @Query("end_time") long endTime,
                                                                    @Query("speed") int speed,
                                                                    @Query("event_id") String eventId);


    /**
     * Both camera-mode calls return Response-wrapped results so the HTTP status can be inspected,
     * and changeCameraMode sends the mode as a plain int.
     */
    @GET("MPNDV/Video/currentCameraMode")
    Single<Response<NewRequestResult<GetCameraProfileDataResponce>>> getCameraMode(@Query("pin") String pin);

    /**
     * The audio payload goes as one form field, so it must already be text, and it is URL-encoded
     * inside the body.
     */
    @FormUrlEncoded
    @POST("MPNDV/Video/audio")
    Single<NewRequestResult<String>> sendMicrophoneData(@Field("pin") String pin,
                                                        @Field("cameraId") String cameraId,
                                                        @Field("audio") String audio);

    @POST("MPNDV/Video/cameraModeChange")
    Single<Response<NewRequestResult<String>>> changeCameraMode(@Query("pin") String pin,
                                                                @Query("mode") int mode);

    @GET("MPNDV/Video/getCameraListWithScreenshot")
    Observable<NewRequestResult<CameraListResponse>> getCameraListWithScreenshot(@Query("pin") String pin);

    /**
     * This is the only GET in the interface with no parameters, so every call yields the same URL.
     */
    @GET("MPNDV/Video/refCamera")
    Single<NewRequestResult<List<ResponceCameraModel>>> getRefCameraList();

    /**
     * Removal is requested with a GET carrying pin and camera_id as query parameters.
     */
    @GET("MPNDV/Video/cameraRemove")
    Observable<NewRequestResult<String>> cameraRemove(@Query("pin") String pin,
                                                                @Query("camera_id") String cameraId);

    /**
     * The parameter order here is cameraId, cameraName, pin, and the query key is cameraId rather
     * than camera_id, the key used by most video calls.
     */
    @GET("MPNDV/Video/changeCameraName")
    Observable<NewRequestResult<ChangeCameraNameResult>> changeCameraName(@Query("cameraId") String cameraId,
                                                                          @Query("cameraName") String cameraName,
                                                                          @Query("pin") String pin);

    @POST("MPNDV/Video/cameraAddCheck")
    Observable<NewRequestResult<CameraAddDataResponse>> checkAddCamera(@Query("pin") String pin,
                                                                           @Query("qr") String qr);

    /**
     * This matches checkAddCamera except for its path and the extra userName query parameter; both
     * send qr as URL text.
     */
    @POST("MPNDV/Video/cameraAddCheck_v2")
    Observable<NewRequestResult<CameraAddDataResponse>> checkAddCameraV2(@Query("pin") String pin,
                                                                       @Query("qr") String qr,
                                                                       @Query("userName") String userName);

    @GET("MPNDV/Video/cameraDataAdd")
    Observable<NewRequestResult<String>> cameraDataAdd(@Query("pin") String pin,
                                                       @Query("camera_id") String cameraId,
                                                       @Query("userName") String userName,
                                                       @Query("mode") int mode);

    /**
     * mode is a primitive int, so a value is always present in the query string.
     */
    @GET("MPNDV/Video/cameraSwitchOnOff")
    Observable<NewRequestResult<String>> cameraSwitchOnOff(@Query("pin") String pin,
                                                                   @Query("cameraId") String cameraId,
                                                                   @Query("mode") int mode);

    @POST("MPNDV/Video/cameraAdd")
    Observable<NewRequestResult<String>> addCamera(@Query("pin") String pin,
                                                               @Query("qr") String qr,
                                                               @Query("cameraName") String cameraName);


    /**
     * This matches addCamera parameter for parameter and differs only in path.
     */
    @POST("MPNDV/Video/cameraAdd_v2")
    Observable<NewRequestResult<String>> addCameraV2(@Query("pin") String pin,
                                                       @Query("qr") String qr,
                                                       @Query("cameraName") String cameraName);

    @POST("MPNDV/Video/registerClientEmpo")
    Observable<NewRequestResult<String>> registerClientEmpo(@Query("pin") String pin);

    /**
     * playVideo and pauseVideo send the same pin and token pair and differ only in path.
     */
    @GET("MPNDV/Video/playVideo")
    Observable<NewRequestResult<String>> playVideo(@Query("pin") String pin,
                                                   @Query("token") String token);

    @GET("MPNDV/Video/pauseVideo")
    Observable<NewRequestResult<String>> pauseVideo(@Query("pin") String pin,
                                                   @Query("token") String token);

    /**
     * The reply is decoded as a bare list, not wrapped in NewRequestResult like most calls in this
     * interface.
     */
    @GET("MPNDV/Main/GetReleaseItems")
    Single<List<WhatsNewResponce>> getWhatsNewList(@Query("releaseVersion") String releaseVersion);
}
