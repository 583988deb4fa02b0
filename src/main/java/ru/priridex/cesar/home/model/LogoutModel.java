/*
 * Signs the user out: logout stops NetService, clears the stored pin, then sends the logout
 * request synchronously and reports the outcome through the mError and mSuccess actions.
 */
package ru.priridex.cesar.home.model;

import android.content.Context;
import android.content.Intent;

import com.dravera.android.androidframework.model.base.AbstractModel;
import com.dravera.android.androidframework.util.Action;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.response.LogoutResult;
import ru.priridex.cesar.home.net.IRestService;
import ru.priridex.cesar.home.net.NetService;
import ru.priridex.cesar.home.util.ArgsWorker;

public class LogoutModel extends AbstractModel {

    private Action<String> mLoading = new Action<>();
    private Action<String> mError = new Action<>();
    private Action<Boolean> mSuccess = new Action<>();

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
     * Call.execute blocks the calling thread until the server answers, so this has to run off the
     * main thread, where Android rejects network access.
     */
    public void logout(Context context) {
        String error = context.getString(R.string.settings_error_logout);
        context.stopService(new Intent(context, NetService.class));
        mLoading.setValue(context.getString(R.string.notifications_update_contacts));

        IRestService restService = Injectors.getInjector(context).getRestService();

        Call<LogoutResult> call = restService.logout();
        // The pin is cleared before the request runs, so it is gone even when the server call
        // fails.
        ArgsWorker.clearPin();
        try {
            Response<LogoutResult> response = call.execute();
            if (response.isSuccessful()) {
                // A 2xx reply with a false success flag, a non-2xx reply and an IOException all
                // end in the same logout error message.
                if (response.body().isSuccess()) {
                    mSuccess.setValue(true);
                } else {
                    mError.setValue(error.toString());
                }
            } else {
                mError.setValue(error.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            mError.setValue(error.toString());
        }
    }

}
