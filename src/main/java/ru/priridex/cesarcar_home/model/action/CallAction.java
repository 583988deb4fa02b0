/*
 * Executable whose execute() hands the stored Activity and phone string to Utils.callPhone.
 * additionalExtra and execute(Activity) have empty bodies, so neither extras nor a supplied
 * Activity change what happens.
 */
package ru.priridex.cesarcar_home.model.action;

import android.app.Activity;

import java.util.HashMap;

import ru.priridex.cesarcar_home.utils.Utils;

public class CallAction implements Executable {
    private String tag = "CallAction";
    private Activity activity;
    private String phone;

    public CallAction(Activity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void execute() {
        Utils.callPhone(activity, phone);
    }

    @Override
    public void additionalExtra(HashMap<String, String> extras) {

    }

    @Override
    public void execute(Activity activity) {

    }
}
