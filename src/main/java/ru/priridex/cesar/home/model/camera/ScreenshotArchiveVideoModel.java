/*
 * Fetches a screenshot URL for a camera at a given moment and saves the image under the public
 * Pictures/Screenshots folder. takeScreenshot first checks the write-storage permission. Without
 * it, the method requests the permission and reports an error at once instead of waiting for the
 * user's answer. With it, an Rx observable runs the Retrofit call on the IO scheduler and delivers
 * the response on a new thread. There onNext downloads the returned URL through DownloadFromUrl
 * and shows a notification for the saved file. The three observables report progress in the same
 * way as the other camera models.
 */
package ru.priridex.cesar.home.model.camera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.NewRequestResult;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.util.NotificationUtils;
import ru.priridex.cesar.home.util.ValueObservable;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ScreenshotArchiveVideoModel extends AbstractModel {

    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    private ValueObservable<String> mError = new ValueObservable<>("");
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);


    public static String TAG = "ScreenshotArchiveVideoModel";


    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<String> getError() {
        return mError;
    }


    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }


    /**
     * The permission request is asynchronous, so this call ends with an error, and the caller has
     * to call again once permission has been granted.
     */
    public void takeScreenshot(final Activity context, String cameraId, Calendar time, String token) {
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // 10002 is the request code handed back to the activity's permission-result callback.
            ActivityCompat.requestPermissions(context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10002);
            mLoading.setValue(null);
            mError.setValue("Error not WRITE_EXTERNAL_STORAGE permission");
        } else {
            final String error = MyApp.instance.getApplicationContext().getString(R.string.cameras_error_loading_data);
            mLoading.setValue(MyApp.instance.getApplicationContext().getString(R.string.load_data));
            IRestService service = Injectors.getInjector(context).getRestService();
            // The wrapper runs the request as is
            IRequestWrapper requestWrapper = new IRequestWrapper() {
                @Override
                public <T> Response<T> execute(@NonNull Callable<Response<T>> call) throws Exception {
                    return call.call();
                }
            };
            // A null time is sent as "0"; otherwise the moment is sent as epoch milliseconds, so a
            // Calendar set one second after the epoch sends "1000".
            String timeScreenshot = time == null ? "0" : String.valueOf(time.getTimeInMillis());
            // The call is only prepared here; execute runs it later, on the subscription thread.
            Call<NewRequestResult<String>> callTime = service.getVideoScreenshot(token, cameraId, timeScreenshot);

            // Wrapping the blocking execute in an Observable keeps the network call off the
            // calling thread.
            rx.Observable.create(new rx.Observable.OnSubscribe<Response<NewRequestResult<String>>>() {
                @Override
                public void call(Subscriber<? super Response<NewRequestResult<String>>> e) {
                    try {
                        final Callable<Response<NewRequestResult<String>>> callWrapper =
                                new Callable<Response<NewRequestResult<String>>>() {
                                    @Override
                                    public Response<NewRequestResult<String>> call() throws Exception {
                                        return callTime.execute();
                                    }
                                };

                        // The wrapper only invokes the callable, so any exception thrown by
                        // execute reaches the catch below and becomes onError.
                        final Response<NewRequestResult<String>> response = requestWrapper.execute(callWrapper);
                        e.onNext(response);
                    } catch (Exception ex) {
                        e.onError(ex);
                    } finally {
                        // Because it sits in finally, onCompleted is emitted even after onError;
                        // the subscriber's onCompleted only unsubscribes.
                        e.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Subscriber<Response<NewRequestResult<String>>>() {
                        @Override
                        public void onCompleted() {
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            mLoading.setValue(null);
                            mError.setValue(error.toString());
                        }

                        @Override
                        public void onNext(Response<NewRequestResult<String>> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String body = response.body().getData();
                                    // A successful status with null data is treated the same as a
                                    // failed request.
                                    if (body == null) {
                                        mLoading.setValue(null);
                                        mError.setValue(error.toString());
                                    } else {
                                        // A random UUID names each file, so repeated screenshots
                                        // do not overwrite one another; the name has no extension.
                                        String timeNow = UUID.randomUUID().toString();
                                        String nameFile = "Acme_Screenshot_" +timeNow;
                                        File nowFile = DownloadFromUrl(body, nameFile);
                                        NotificationUtils.showSaveScreenshot(context, nowFile);
                                        mLoading.setValue(null);
                                        mSuccess.setValue(true);
                                    }

                                } else {
                                    mLoading.setValue(null);
                                    mError.setValue(error.toString());
                                }
                            } catch (Exception e) {
                                mLoading.setValue(null);
                                mError.setValue(error.toString());
                            }
                        }
                    });

        }
    }




    /**
     * Creates the folder and an empty target file before connecting, then streams the HTTP
     * response body into that file and returns it. Any exception, from a non-200 status or from
     * I/O, propagates to the caller after the streams are closed and the connection is
     * disconnected.
     */
    public File DownloadFromUrl(final String DownloadUrl, final String nameFile) throws Exception {

        File screenshotsDir = null;

        // Writing to the shared Pictures directory is why takeScreenshot checks the write-storage
        // permission before doing anything.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        screenshotsDir = new File(folder, "Screenshots");
        if (!screenshotsDir.exists()) {
            screenshotsDir.mkdirs();
        }
        File file = new File(screenshotsDir, nameFile);
        if (!file.exists()) {
            file.createNewFile();
        }

        URL url = null;
        HttpURLConnection c = null;
        InputStream inputStream = null;
        FileOutputStream fileOutput = null;
        try {
            url = new URL(DownloadUrl);
            c = (HttpURLConnection) url.openConnection();
            c.connect();
            // Only 200 counts as success; any other code, such as 404, throws with the status code
            // and message, and onNext then reports the generic error.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
            }
            inputStream = c.getInputStream();
            fileOutput = new FileOutputStream(file);

            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            // read returns -1 at end of stream. Only bytesRead bytes are written each time, so a
            // short final read does not copy stale bytes left in the 4096-byte buffer.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, bytesRead);
            }
        } finally {
            // A failure while closing is swallowed, so disconnect still runs and the downloaded
            // file is still returned.
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            if (c != null) c.disconnect();
        }
        return file;
    }




}
