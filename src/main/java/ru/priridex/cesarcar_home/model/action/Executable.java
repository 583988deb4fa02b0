/*
 * Command contract: run, accept string extras, or run with an Activity.
 */
package ru.priridex.cesarcar_home.model.action;

import android.app.Activity;

import java.util.HashMap;

public interface Executable {
    void execute();
    void additionalExtra(HashMap<String, String> extras);
    void execute(Activity activity);
}
