/*
 * Asks the server to start archive video playback for a camera between two times at a given speed,
 * and reports the outcome. startArchiveVideo takes the token, times and speed from a StartRequest,
 * whose getters format the times with getDateFormat, and sends them through the inherited
 * executeRequestToServer. On a successful response, the server's success value is stored in result
 * before the success flag is raised. A failed status, an exception while reading the body, or a
 * transport error each clear loading and post one generic error text.
 */
package ru.priridex.cesar.home.model.camera;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import retrofit2.Response;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.SuccessResponse;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.util.ValueObservable;

public class StartArchiveVideoModel extends AbstractModel {

    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    private ValueObservable<String> mError = new ValueObservable<>("");
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);
    private String result;


    public static String TAG = "StartArchiveVideoModel";




    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<String> getError() {
        return mError;
    }


    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }


    public String getResult(){
        return result;
    }


    /**
     * Produces a 15-character string: year, month and day, a dash, then 24-hour hours, minutes and
     * seconds, in the device's default time zone. A new SimpleDateFormat is built on each call, so
     * no instance of that non-thread-safe class is shared between threads.
     */
    private static String getDateFormat(Calendar time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

        return simpleDateFormat.format(time.getTime());
    }

    /**
     * The context is used only to find the injector. The speed is sent as its decimal string, so 4
     * becomes "4". Each successful call replaces result.
     */
    public void startArchiveVideo(Context context, StartRequest startRequest, String cameraId) {
        final String error = MyApp.instance.getApplicationContext().getString(R.string.cameras_error_loading_data);
        mLoading.setValue(MyApp.instance.getApplicationContext().getString(R.string.load_data));
        IRestService service = Injectors.getInjector(context).getRestService();
        // The wrapper runs the request as is
        executeRequestToServer(new IRequestWrapper() {
                    @Override
                    public <T> Response<T> execute(@NonNull Callable<Response<T>> call) throws Exception {
                        return call.call();
                    }
                }, service.getVideoStartArchiveVideo(cameraId,
                startRequest.getToken(), startRequest.getStartFormat(),
                startRequest.getStopFormat(), String.valueOf(startRequest.getSpeed())),
                new ISubscriberCallback<Response<NewRequestResult<SuccessResponse>>>() {
                    @Override
                    public void onNext(Response<NewRequestResult<SuccessResponse>> response) {
                        // The try turns an exception thrown while reading the body, for example a
                        // null body or null data, into the generic error rather than letting it
                        // escape the callback.
                        try {
                            if (response.isSuccessful()) {
                                SuccessResponse body = response.body().getData();
                                result = body.getSuccess();
                                mLoading.setValue(null);
                                mSuccess.setValue(true);
                            } else {
                                mLoading.setValue(null);
                                mError.setValue(error.toString());
                            }
                        }  catch (Exception e) {
                            mLoading.setValue(null);
                            mError.setValue(error.toString());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoading.setValue(null);
                        mError.setValue(error.toString());
                    }
                });
    }




    /**
     * Carries the request parameters. start and stop are kept as Calendar references and formatted
     * only when the getters run, so changes made to those Calendars after construction show up in
     * the request.
     */
    public static class StartRequest {
        private String token;
        private Calendar start;
        private Calendar stop;
        private int speed;

        public StartRequest(String token, Calendar start, Calendar stop, int speed){
            this.token = token;
            this.start = start;
            this.stop = stop;
            this.speed = speed;
        }

        public int getSpeed() {
            return speed;
        }

        public String getStartFormat() {
            // The nested static class can call the outer class's private static getDateFormat.
            return getDateFormat(start);
        }

        public String getStopFormat() {
            return getDateFormat(stop);
        }

        public String getToken() {
            return token;
        }
    }
}
