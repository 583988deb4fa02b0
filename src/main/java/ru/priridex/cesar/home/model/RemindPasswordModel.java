/*
 * Asks the server to send a password reminder for a login and e-mail pair, and reports progress,
 * failure and success through three actions. The request goes through the inherited
 * executeRequestToServer with a wrapper that calls it directly, and an anonymous callback turns
 * the reply into action updates.
 */
package ru.priridex.cesar.home.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;
import com.dravera.android.androidframework.util.Action;

import java.io.IOException;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.RemindPasswordResponse;
import ru.priridex.cesar.home.net.IRestService;

public class RemindPasswordModel extends AbstractModel {

    private Action<String> mLoading = new Action<>();
    private Action<String> mError = new Action<>();
    private Action<Boolean> mSuccess = new Action<>();
    /**
     * Uses LoginModel's simple name, so log entries from this class appear under the LoginModel
     * tag.
     */
    private final String TAG = LoginModel.class.getSimpleName();

    public Action<String> getError() {
        return mError;
    }

    public Action<String> getLoading() {
        return mLoading;
    }

    public Action<Boolean> getSuccess() {
        return mSuccess;
    }

    /**
     * Sets the loading text, then sends the login and email. A reply whose body reports success
     * sets mSuccess to true. A refused request shows the server's own message, while network
     * failures and non-2xx replies show the generic error string; each failure clears mLoading.
     */
    public void remindPassword(Context context, String login, String email) {
        String error = context.getString(R.string.error);
        mLoading.setValue(context.getString(R.string.remind_password_loading));

        IRestService restService = Injectors.getInjector(context).getRestService();
        Call<RemindPasswordResponse> call = restService.remindPassword(login, email);

        IRequestWrapper requestWrapper = new IRequestWrapper() {
            @Override
            public <T> Response<T> execute(@NonNull Callable<Response<T>> secureRequest) throws Exception {
                return secureRequest.call();
            }
        };

        executeRequestToServer(requestWrapper, call, new ISubscriberCallback<Response<RemindPasswordResponse>>() {
            @Override
            public void onError(Throwable throwable) {
                app.tools.Logger.e(TAG, "Exception while reminding password " + throwable.toString());
                mError.setValue(error.toString());
                mLoading.setValue(null);
            }

            @Override
            public void onNext(Response<RemindPasswordResponse> response) {
                if (response.isSuccessful()) {
                    RemindPasswordResponse restResponse = response.body();
                    if (restResponse.isSuccess()) {
                        mSuccess.setValue(true);
                    } else {
                        // The server's message is passed through unchanged, so the user reads
                        // whatever text the server returned.
                        mError.setValue(restResponse.getMessage());
                        mLoading.setValue(null);
                    }
                } else {
                    app.tools.Logger.e(TAG, "Error response code");
                    mLoading.setValue(null);
                    // mError is set before the error body is read, so an IOException during the
                    // read only affects logging.
                    try {
                        mError.setValue(error.toString());
                        app.tools.Logger.e(TAG, "Error with call" + response.errorBody().string());
                    } catch (IOException e) {
                        app.tools.Logger.e(TAG, "Error with mError-Action. Result is null " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Maps any error to the literal "Error" and any value to success; the private constructor
     * limits creation to this class's code.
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
