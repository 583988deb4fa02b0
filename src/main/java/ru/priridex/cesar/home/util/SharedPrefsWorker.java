/*
 * Wraps one private SharedPreferences file with typed getters and setters for login data, UI
 * state, dialog throttling, per-PIN phones, per-camera init vectors and Gson-serialized objects.
 * Every setter uses apply, so the in-memory value updates at once and the disk write happens
 * later. Some keys are constants and some are literals inside methods, and a key must match
 * exactly between its getter and setter, trailing spaces included.
 */
package ru.priridex.cesar.home.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Calendar;

import javax.inject.Inject;

public class SharedPrefsWorker {

    /**
     * Prefix joined directly to a camera id, giving one stored value per camera.
     */
    private static final String VECTOR_INIT = "VECTOR_INIT";

    public final String CORONA_VIRUS_KEY = "CORONA_VIRUS";
    public final String RATE_DIALOG_KEY = "RATE_DIALOG_KEY";
    public final String RATE_DIALOG_NOT_SHOW_AGAIN_KEY = "RATE_DIALOG_NOT_SHOW_AGAIN_KEY";
    public final String appPref = "ru.priridex.cesar.home.appPref";
    /**
     * The trailing space is part of the key: PIN 1234 is stored under PHONE FOR PIN 1234.
     */
    public final String PHONE_KEY = "PHONE FOR PIN ";
    public final String PUSH_SETTINGS_KEY = "check_push_settings";
    public final String PUSH_NOT_SHOW_AGAIN_SETTINGS_KEY = "not_show_push_settings";
    /**
     * The trailing space is part of the stored key, so removing it would orphan values that are
     * already saved.
     */
    public final String LAST_UPDATE = "UPDATE_TIME ";
    public final String BALANCE = "BALANCE";
    public final String SELECTED_TAB = "selected_tab";
    public SharedPreferences sharedPreferences;

    @Inject
    public SharedPrefsWorker(Context context) {
        sharedPreferences = context.getSharedPreferences(appPref, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in this file, including credentials, the token, vectors and stored
     * objects.
     */
    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }

    public void coronaSetShowing() {
        sharedPreferences.edit().putBoolean(CORONA_VIRUS_KEY, true).apply();
    }

    public Integer getBalance() {
        return sharedPreferences.getInt(BALANCE, 0);
    }

    /**
     * Returns true on a fresh install, since PUSH_SETTINGS_KEY defaults to true and the
     * not-show-again flag defaults to false.
     */
    public Boolean getCheckNeedSetPushSettings() {
        boolean setPushSettings = sharedPreferences.getBoolean(PUSH_SETTINGS_KEY, true);
        Boolean doNotShowAgain = getNotShowingAgainPushSettingsDialog();

        return setPushSettings && !doNotShowAgain;
    }

    public long getLastAlarmTime() {
        return sharedPreferences.getLong("last_alarm_time", 0);
    }


    public Long getLastUpdateTimeB() {
        return sharedPreferences.getLong(LAST_UPDATE, 0);
    }

    public String getLogin() {
        return sharedPreferences.getString("login", "");
    }

    public Boolean getNotShowingAgainPushSettingsDialog() {
        return sharedPreferences.getBoolean(PUSH_NOT_SHOW_AGAIN_SETTINGS_KEY, false);
    }

    /**
     * The key is the class name; with nothing stored, Gson parses {} into an instance with default
     * field values instead of returning null.
     */
    public <T> T getObject(Class<T> objType) {
        String str = sharedPreferences.getString(objType.getName(), "{}");
        Gson gson = new Gson();

        return gson.fromJson(str, objType);
    }

    public String getPassword() {
        return sharedPreferences.getString("password", "");
    }

    public String getPhone(String pin, String def) {
        return sharedPreferences.getString(PHONE_KEY + pin, def);
    }

    public boolean getRequestPassword() {
        return sharedPreferences.getBoolean("request_password", false);
    }

    public String getSelectedPin() {
        return sharedPreferences.getString("SELECTED_PIN", null);
    }

    public int getSelectedTab() {
        return sharedPreferences.getInt(SELECTED_TAB, 0);
    }

    public boolean getShowingCorona() {
        return sharedPreferences.getBoolean(CORONA_VIRUS_KEY, false);
    }

    public String getToken() {
        // A missing token comes back as the literal Error, not null.
        return sharedPreferences.getString("gcmToken", "Error");
    }

    public String getVectorInit(String cameraId) {
        return sharedPreferences.getString(VECTOR_INIT + cameraId, null);
    }

    /**
     * Compares and then overwrites the stored version, so only the first call after a version
     * change returns true; a fresh install compares against 0.00. A failed package lookup returns
     * false.
     */
    public boolean isUpdated(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;

            String getVersion =
                    sharedPreferences.getString("APP_VERSION", "0.00");
            sharedPreferences.edit()
                    .putString("APP_VERSION", version)
                    .apply();

            return !version.equals(getVersion);
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean needToShowRateDialog() {
        boolean needToShow =
                sharedPreferences.getBoolean(RATE_DIALOG_NOT_SHOW_AGAIN_KEY, false);
        long lastTime =
                sharedPreferences.getLong(RATE_DIALOG_KEY, 0);
        // 86400000 * 8 is 691,200,000 ms, eight days, which stays within int range; needToShow
        // holds the not-show-again flag. With a stored time of 1,000,000,000 the dialog becomes
        // due once now passes 1,691,200,000, and the default of 0 makes it due at once.
        return lastTime + 86400000 * 8
                < Calendar.getInstance().getTimeInMillis() && !needToShow;
    }

    public void putBalance(Integer value) {
        sharedPreferences.edit().putInt(BALANCE, value).apply();
    }

    /**
     * Stored under the runtime class name, so getObject must be called with that exact class; a
     * subclass instance lands under the subclass's name.
     */
    public void putObject(Object obj) {
        Gson gson = new Gson();
        String str = gson.toJson(obj);
        sharedPreferences.edit().putString(obj.getClass().getName(), str).apply();
    }

    public void saveVectorInit(String vectorInit, String cameraId) {
        sharedPreferences.edit().putString(VECTOR_INIT + cameraId, vectorInit).apply();
    }

    public void setCheckNeedSetPushSettings(Boolean value) {
        sharedPreferences.edit().putBoolean(PUSH_SETTINGS_KEY, value).apply();
    }

    public void setLastAlarmTime(long value) {
        sharedPreferences.edit().putLong("last_alarm_time", value).apply();
    }

    public void setLastUpdateTimeB(Long newLastUpdateTime) {
        sharedPreferences.edit().putLong(LAST_UPDATE, newLastUpdateTime).apply();
    }

    /**
     * Both values go in one edit, so a reader never sees the new login paired with the old
     * password.
     */
    public void setLogin(String login, String password) {
        sharedPreferences.edit()
                .putString("login", login)
                .putString("password", password)
                .apply();
    }

    public void setNotShowingAgainPushSettingsDialog(Boolean value) {
        sharedPreferences.edit().putBoolean(PUSH_NOT_SHOW_AGAIN_SETTINGS_KEY, value).apply();
    }

    public void setNotShowingAgainRateDialog() {
        sharedPreferences.edit().putBoolean(RATE_DIALOG_NOT_SHOW_AGAIN_KEY, true).apply();
    }

    public void setPhone(String phone, String pin) {
        sharedPreferences.edit().putString(PHONE_KEY + pin, phone).apply();
    }

    /**
     * Writes the time that needToShowRateDialog measures its eight-day window from.
     */
    public void setRateDialogLastDisarmTime(long value) {
        sharedPreferences.edit().putLong(RATE_DIALOG_KEY, value).apply();
    }

    public void setRequestPassword(boolean request) {
        sharedPreferences.edit().putBoolean("request_password", request).apply();
    }

    public void setSelectedPin(String pin) {
        sharedPreferences.edit().putString("SELECTED_PIN", pin).apply();
    }

    public void setSelectedTab(int index) {
        sharedPreferences.edit().putInt(SELECTED_TAB, index).apply();
    }

    /**
     * Flips the stored flag; an absent key reads as false, so the first call sets it to true.
     */
    public void switchRequestPassword() {
        if (getRequestPassword()) {
            sharedPreferences.edit().putBoolean("request_password", false).apply();
        } else {
            sharedPreferences.edit().putBoolean("request_password", true).apply();
        }
    }

}
