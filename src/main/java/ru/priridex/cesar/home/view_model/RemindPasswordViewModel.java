/*
 * Checks a password-reminder request before handing it to the model, and relays the model's error,
 * loading and success values into three Actions that the view reads through the getters.
 */
package ru.priridex.cesar.home.view_model;

import android.content.Context;

import com.dravera.android.androidframework.util.Action;
import com.dravera.android.androidframework.view_model.base.AbstractViewModel;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.model.RemindPasswordModel;

public class RemindPasswordViewModel extends AbstractViewModel<RemindPasswordModel> {

    //  Это вообще нужно?
    public final Action<String> loading = new Action<>();
    public final Action<String> error = new Action<>();
    public final Action<Boolean> success = new Action<>();

    public Action<String> getError4() {
        return error;
    }

    public Action<String> getLoading4() {
        return loading;
    }

    public Action<Boolean> getSuccess4() {
        return success;
    }

    /**
     * Запросить новый пароль
     * @param context
     * @param login
     * @param email
     */
    public void remindPassword(Context context, String login, String email){
        // Email is checked before login, so when both are blank only the email message is posted.
        // Because of trim, whitespace-only input counts as empty, and the model is called only
        // when both fields are non-blank. A null argument throws here.
        if (email.trim().isEmpty())
            error.setValue(context.getString(R.string.remind_incorrect_email));
        else if (login.trim().isEmpty())
            error.setValue(context.getString(R.string.remind_empty_login));
        else
            mModel.remindPassword(context, login, email);
    }

    /**
     * Создает подписки на обсервер после получения моделью ответа на запрос
     */
    @Override
    public void subscribeToModel(){
        addSubscription(mModel.getError().subscribe(error::setValue));
        addSubscription(mModel.getLoading().subscribe(loading::setValue));
        addSubscription(mModel.getSuccess().subscribe(success::setValue));
    }
}
