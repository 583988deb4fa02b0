/*
 * Sends a user-code change to the REST service and reports progress through three observables that
 * views can watch: a loading message, an error text and a success flag. setUserCode sets the
 * loading text, builds the call from a SetUserCode and runs it through the inherited
 * executeRequestToServer. Each outcome first clears loading, then sets either success or the error
 * text.
 */
package ru.priridex.cesar.home.model.response;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.api.IRequestWrapper;
import com.dravera.android.androidframework.model.base.AbstractModel;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.util.ValueObservable;

public class SetUserCodeModel extends AbstractModel {
    private final String TAG = SetUserCodeModel.class.getSimpleName();

    /**
     * Null means not loading; while a request runs it holds the loading message shown to the user.
     */
    private ValueObservable<String> mLoading = new ValueObservable<>(null);
    /**
     * An empty string means no error has been reported yet.
     */
    private ValueObservable<String> mError = new ValueObservable<>("");
    /**
     * Starts false and becomes true only when the server confirms the change.
     */
    private ValueObservable<Boolean> mSuccess = new ValueObservable<>(false);

    public SetUserCodeModel() {
    }

    public ValueObservable<String> getError() {
        return mError;
    }

    public ValueObservable<String> getLoading() {
        return mLoading;
    }

    public ValueObservable<Boolean> getSuccess() {
        return mSuccess;
    }

    public void setUserCode(Context context, SetUserCode userCode) {

        // Resolved once before the call, so both callbacks can use it without holding the context.
        final CharSequence error = context.getString(R.string.settings_error_setting_usercode);

        mLoading.setValue(context.getString(R.string.load_data));
        Call<OperationResult> call = Injectors.getInjector(context).getRestService().setUserId(
                userCode.getPin(),
                userCode.getUserId(),
                userCode.getNewUserId());


        // Runs the callable directly on whatever thread executeRequestToServer uses, with no
        // retries or extra handling around it.
        final IRequestWrapper requestWrapper = new IRequestWrapper() {
            @Override
            public <T> Response<T> execute(@NonNull Callable<Response<T>> callable) throws Exception {
                return callable.call();
            }
        };


        executeRequestToServer(requestWrapper, call, new ISubscriberCallback<Response<OperationResult>>() {
            @Override
            public void onError(Throwable e) {
                // A transport or execution failure ends the same way as a rejected response:
                // loading cleared, error text set.
                mLoading.setValue(null);
                mError.setValue(error.toString());
            }

            @Override
            public void onNext(Response<OperationResult> response) {
                if (response.isSuccessful()) {
                    // A successful HTTP response whose body reports a false result still counts as
                    // a failure and shows the error text.
                    if (response.body().getResult()) {
                        mLoading.setValue(null);
                        mSuccess.setValue(true);
                    } else {
                        mLoading.setValue(null);
                        mError.setValue(error.toString());
                    }
                } else {
                    // Non-2xx responses also clear loading and show the same error text, so the
                    // user sees one message for every kind of failure.
                    mLoading.setValue(null);
                    mError.setValue(error.toString());
                }
            }
        });
    }

}
