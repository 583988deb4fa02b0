/*
 * Exposes logout to the view: logout passes the context straight to the model, and
 * subscribeToModel forwards the model's error, loading and success values into the three public
 * Actions, which the getters return so the view can observe them.
 */
package ru.priridex.cesar.home.view_model;

import android.content.Context;

import com.dravera.android.androidframework.util.Action;
import com.dravera.android.androidframework.view_model.base.AbstractViewModel;

import ru.priridex.cesar.home.model.LogoutModel;

public class LogoutViewModel extends AbstractViewModel<LogoutModel> {

//  Это вообще нужно?
    public final Action<String> loading = new Action<>();
    public final Action<String> error = new Action<>();
    public final Action<Boolean> success = new Action<>();

    public Action<String> getError3() {
        return error;
    }

    public Action<String> getLoading3() {
        return loading;
    }

    public Action<Boolean> getSuccess3() {
        return success;
    }


    public void logout(Context context) {
        mModel.logout(context);
    }

    /**
     * Создает подписки на обсервер после получения моделью ответа на запрос
     */
    @Override
    public void subscribeToModel(){
        // Each model stream is relayed unchanged into the matching Action, and every subscription
        // is registered through addSubscription.
        addSubscription(mModel.getError().subscribe(error::setValue));
        addSubscription(mModel.getLoading().subscribe(loading::setValue));
        addSubscription(mModel.getSuccess().subscribe(success::setValue));
    }
}
