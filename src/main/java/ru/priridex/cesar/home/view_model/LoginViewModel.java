package ru.priridex.cesar.home.view_model;

import android.content.Context;
import android.text.TextUtils;

import com.dravera.android.androidframework.util.Action;
import com.dravera.android.androidframework.view_model.base.AbstractViewModel;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.injection.Injectors;
import ru.priridex.cesar.home.model.LoginModel;
import ru.priridex.cesar.home.util.ArgsWorker;
import ru.priridex.cesar.home.util.RealmUtil;

public class LoginViewModel extends AbstractViewModel<LoginModel> {

    public final Action<String> loading = new Action<>();
    public final Action<String> error = new Action<>();
    public final Action<Boolean> success = new Action<>();

    /**
     * Задает логин демо-режима и производит стандартный login-action
     * @param context
     */
    public void loginAsDemo(Context context){
        new RealmUtil().clearRealm();
        ArgsWorker.clearPin();
        MyApp.enableDemo();
        mModel.login(context, "demondv123", "demondv123");
    }



    public Action<String> getError2() {
        return error;
    }

    public Boolean isCameraWithoutOPS(){
        return getModel().isIsCameraWithoutOPS();
    }

    public Action<String> getLoading2() {
        return loading;
    }

    public Action<Boolean> getSuccess2() {
        return success;
    }

    /**
     * Производит вход по логину и паролю.
     * Если до этого был произведен вход другим логином - то сбрасывает пин
     * @param context
     * @param login
     * @param password
     */
    public void login(Context context, String login, String password) {

        // A saved PIN is dropped only when a different login was stored before. An empty stored
        // login keeps the PIN, so the first login never clears it.
        String lastLogin = Injectors.getInjector(context).getSharedPrefsWorker().getLogin();
        if (!TextUtils.isEmpty(lastLogin) && !login.equals(lastLogin))
            ArgsWorker.clearPin();

        // Local Realm data is cleared on every login, even a repeat login with the same account.
        new RealmUtil().clearRealm();

        //Если входим НЕ демо-логином
        if(!login.equals("demondv123")){
            //устанавливаем обычный режим
            MyApp.disableDemo();
        }
        else {
            //устанавливаем демо-режим
            MyApp.enableDemo();
        }

        // Demo mode is chosen by an exact, case-sensitive match with the demo login, and it is set
        // before the request is sent.
        mModel.login(context, login, password);
    }

    public void setPreferences(Context context){
        mModel.setPreferences(context);
    }


    /**
     * Создает подписки на обсервер после получения моделью ответа на запрос
     */
    @Override
    public void subscribeToModel(){
        // The actions below mirror the model's streams. The UI reads them through the getters
        // ending in 2.
        addSubscription(mModel.getError().subscribe(error::setValue));
        addSubscription(mModel.getLoading().subscribe(loading::setValue));
        addSubscription(mModel.getSuccess().subscribe(success::setValue));
    }

}
