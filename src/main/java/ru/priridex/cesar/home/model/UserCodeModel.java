/*
 * Loads and changes the user code attached to a pin, publishing progress, errors and success
 * through three ValueObservable fields that start as null, an empty string and false. getUserCode
 * keeps the last successful reply, which getUserCodeResponse returns, so callers read it after
 * mSuccess turns true. setUserCode also forwards its outcome to a callback supplied by the caller,
 * and sends a server refusal down the same error path as a transport failure. Both methods send
 * their calls through the inherited executeRequestToServer with a wrapper that runs each call
 * directly.
 */
package ru.priridex.cesar.home.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.OperationResult;
import ru.priridex.cesar.home.model.response.SetUserCode;
import ru.priridex.cesar.home.model.response.UserCodeResponse;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.util.ValueObservable;

public class UserCodeModel extends AbstractModel {


    private final String TAG = UserCodeModel.class.getSimpleName();

    /**
     * Null means no operation is in progress; each method sets its loading text first, and every
     * completion path sets it back to null.
     */
    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    /**
     * Starts empty; each failure stores a localized message.
     */
    private ValueObservable<String> mError = new ValueObservable<>("");
    /**
     * Starts false and is set to true on each successful load or change; nothing here resets it to
     * false.
     */
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);
    /**
     * Last user code reply; stays null until getUserCode succeeds and is replaced by each later
     * success.
     */
    private UserCodeResponse userCodeResponse;

    public ValueObservable<String> getError() {
        return mError;
    }

    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }

    /**
     * Requests the user code for the pin. Any 2xx reply is stored and reported as success without
     * checking fields in its body; a network failure or non-2xx status clears loading and shows
     * the loading-usercode error.
     */
    public void getUserCode(Context context, String pin) {

        String errorMessage = context.getString(R.string.settings_error_loading_usercode);
        mLoading.setValue(context.getString(R.string.load_data));

        IRestService restService = Injectors.getInjector(context).getRestService();

        IRequestWrapper requestWrapper = new IRequestWrapper() {
            @Override
            public <T> Response<T> execute(@NonNull Callable<Response<T>> secureRequest) throws Exception {
                return secureRequest.call();
            }
        };

        Call<UserCodeResponse> doorAndGateResponseCall = restService.getUserId(pin);
        executeRequestToServer(requestWrapper,
                doorAndGateResponseCall, new ISubscriberCallback<Response<UserCodeResponse>>() {
                    @Override
                    public void onError(Throwable error) {
                        mLoading.setValue(null);
                        mError.setValue(errorMessage.toString());
                        app.tools.Logger.e(TAG, "Error loading usercode with " + error.toString());
                    }

                    @Override
                    public void onNext(Response<UserCodeResponse> response) {

                        if (response.isSuccessful()) {

                            userCodeResponse = response.body();
                            mLoading.setValue(null);
                            mSuccess.setValue(true);
                        } else {
                            mLoading.setValue(null);
                            mError.setValue(errorMessage.toString());
                            app.tools.Logger.e(TAG, "Ошибка пришла");
                        }
                    }
                });
    }



    /**
     * Returns null before the first successful getUserCode, so callers read it only after mSuccess
     * reports true.
     */
    public UserCodeResponse getUserCodeResponse() {
        return userCodeResponse;
    }

    /**
     * Sends the pin, current user id and new user id. Success needs a 2xx status and a true result
     * in the body; then loading clears, mSuccess turns true, and the caller's callback receives
     * the full response.
     */
    public void setUserCode(Context context, SetUserCode setUserCode, ISubscriberCallback callback) {

        String errorMessage = context.getString(R.string.settings_error_setting_usercode);
        mLoading.setValue(context.getString(R.string.load_data));

        IRestService restService = Injectors.getInjector(context).getRestService();

        IRequestWrapper requestWrapper = new IRequestWrapper() {
            @Override
            public <T> Response<T> execute(@NonNull Callable<Response<T>> secureRequest) throws Exception {
                return secureRequest.call();
            }
        };

        Call<OperationResult> doorAndGateResponseCall = restService.setUserId(setUserCode.getPin(), setUserCode.getUserId(), setUserCode.getNewUserId());
        executeRequestToServer(requestWrapper,
                doorAndGateResponseCall, new ISubscriberCallback<Response<OperationResult>>() {
                    @Override
                    public void onError(Throwable error) {
                        mLoading.setValue(null);
                        mError.setValue(errorMessage.toString());
                        app.tools.Logger.e(TAG, "Error setting usercode with " + error.toString());
                        callback.onError(error);
                    }

                    @Override
                    public void onNext(Response<OperationResult> response) {

                        if (response.isSuccessful()) {

                            if (response.body().getResult()) {
                                mLoading.setValue(null);
                                mSuccess.setValue(true);
                                callback.onNext(response);
                            } else {
                                // A false server result is wrapped in an IllegalArgumentException
                                // and routed through onError, so loading clears, the setting error
                                // is shown, and the caller's callback.onError sees the refusal
                                // just as it would a network failure.
                                IllegalArgumentException argumentException = new IllegalArgumentException("Server result is not OK");
                                onError(argumentException);
                            }
                        } else {
                            // Non-2xx replies take the same route; for example, a 500 status
                            // produces the same IllegalArgumentException message as a false
                            // result.
                            IllegalArgumentException argumentException = new IllegalArgumentException("Server result is not OK");
                            onError(argumentException);
                        }
                    }
                });
    }
}
