/*
 * Requests a token-bearing archive video link for a camera and reports the request's progress
 * through three observables. getToken posts a loading message and sends the request through the
 * inherited executeRequestToServer, using a wrapper that simply invokes the call. The callback
 * then either stores the returned URL in archiveLink and raises the success flag, or clears
 * loading and posts a generic error text. Callers should observe getSuccess and read
 * getArchiveLink only after it turns true, because the link is null until a successful response
 * arrives.
 */
package ru.priridex.cesar.home.model.camera;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;

import java.util.concurrent.Callable;

import retrofit2.Response;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.model.response.video.TokenWithArchiveVideoResponse;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.util.ValueObservable;

public class ArchiveVideoModel extends AbstractModel {

    /**
     * A non-null value means a request is in flight and holds the message to show; null means
     * idle.
     */
    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    /**
     * This starts as an empty string, so observers must tell this initial value apart from a real
     * error message.
     */
    private ValueObservable<String> mError = new ValueObservable<>("");
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);
    private String archiveLink;


    public static String TAG = "ArchiveVideoModel";


    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<String> getError() {
        return mError;
    }


    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }


    public String getArchiveLink() {
        return archiveLink;
    }

    /**
     * The context is used only to find the injector; text resources come from the application
     * instance. Each successful call overwrites archiveLink.
     */
    public void getToken(Context context, String cameraId, String token) {
        final String error = MyApp.instance.getApplicationContext().getString(R.string.cameras_error_loading_data);
        mLoading.setValue(MyApp.instance.getApplicationContext().getString(R.string.load_data));
        IRestService service = Injectors.getInjector(context).getRestService();
        // The wrapper runs the request as is
        executeRequestToServer(new IRequestWrapper() {
                    @Override
                    public <T> Response<T> execute(@NonNull Callable<Response<T>> call) throws Exception {
                        return call.call();
                    }
                }, service.getVideoTokenWithArchiveVideo(token, cameraId),
                new ISubscriberCallback<Response<NewRequestResult<TokenWithArchiveVideoResponse>>>() {
                    @Override
                    public void onNext(Response<NewRequestResult<TokenWithArchiveVideoResponse>> response) {
                        // Only the HTTP status is checked before the body and its data are read.
                        if (response.isSuccessful()) {
                            TokenWithArchiveVideoResponse body = response.body().getData();
                            archiveLink = body.getTokenUrl();
                            // Loading is cleared before success is set, so an observer reacting to
                            // success already sees the idle state.
                            mLoading.setValue(null);
                            mSuccess.setValue(true);
                        } else {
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





}
