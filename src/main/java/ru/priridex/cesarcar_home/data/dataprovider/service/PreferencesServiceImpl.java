/*
 * Stores each setting in SharedPreferencesHelper under a fixed key. A value kept per entity uses a
 * key prefix joined to the entity id or name. Getters give a default when a key is absent. A
 * getter and its setter must build the same key string, or stored values can no longer be read.
 */
package ru.priridex.cesarcar_home.data.dataprovider.service;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import ru.priridex.cesarcar_home.model.request.Credential;
import ru.priridex.cesarcar_home.utils.SharedPreferencesHelper;

public class PreferencesServiceImpl implements PreferencesService {
    public SharedPreferencesHelper preferencesHelper;

    public PreferencesServiceImpl(Context context) {
        this.preferencesHelper = new SharedPreferencesHelper(context);
    }

    public void setAutoLogin(boolean autologin) {
        preferencesHelper.putBoolean("auto_login", autologin);
    }

    /**
     * Returns null when no login was ever saved; a saved login with no password gives an empty
     * password.
     */
    public Credential getCredential() {
        String login = preferencesHelper.getString("login", null);
        String password = "";
        if (login == null) return null;
        Credential credential = new Credential();
        credential.setLogin(login);
        password = preferencesHelper.getString("password", "");
        credential.setPassword(password);
        return credential;
    }

    @Override
    public void saveCredential(Credential credential) {
        preferencesHelper.putString("login", credential.getLogin());
        preferencesHelper.putString("password", credential.getPassword());

    }

    @Override
    public Set<String> getCookies() {
        // An empty set is passed as the default for when no cookies are stored.
        Set<String> cookies = new HashSet<>();
        cookies = preferencesHelper.getStringSet("COOKIES", cookies);
        return cookies;
    }

    @Override
    public long getContactCenter() {
        // -1 means none chosen; LocalServiceImpl.saveOffices tests for this value.
        return preferencesHelper.getLong("contact_center", -1);
    }

    @Override
    public int getLastViewed(String changesList) {
        // The list name is appended to the prefix, e.g. "news" gives the key "last_viewednews".
        return preferencesHelper.getInt("last_viewed" + changesList, 0);
    }

    @Override
    public void setLastViewed(String changesList, int count) {
        preferencesHelper.putInt("last_viewed" + changesList, count);
    }

    @Override
    public void setLocationUpdate(long vehicleId, long locationUpdateId) {
        // The vehicle id is appended, e.g. id 42 gives "location_update42"; reads default to -1.
        preferencesHelper.putLong("location_update" + vehicleId, locationUpdateId);
    }

    @Override
    public String getLastNewsLink() {
        return preferencesHelper.getString("LAST_NEWS_LINK", null);
    }

    @Override
    public String getCurrentPin() {
        return preferencesHelper.getString("current_pin", "");
    }

    @Override
    public boolean isAutoLogin() {
        // Auto-login is on until it is set to false.
        return preferencesHelper.getBoolean("auto_login", true);
    }

    @Override
    public void setContactCenter(long value) {
        preferencesHelper.putLong("contact_center", value);
    }

    @Override
    public long getLocationUpdate(long vehicleId) {
        return preferencesHelper.getLong("location_update" + vehicleId, -1);
    }

    @Override
    public void setRecentlyUpdate(boolean recentlyUpdate) {
        preferencesHelper.putBoolean("recently_update", recentlyUpdate);
    }

    @Override
    public void setCarLocationUpdateId(long updateTime, String trinketId) {
        // Shares its key text with getCarLocationUpdateId, so the two strings must stay identical.
        preferencesHelper.putLong("car_location_udate_id=" + trinketId, updateTime);
    }

    @Override
    public String getUserNumber() {
        return preferencesHelper.getString("user_number", null);
    }

    @Override
    public boolean isTipsEnabled() {
        // Tips are on until turned off.
        return preferencesHelper.getBoolean("tips", true);
    }

    @Override
    public void setTipsEnabled(boolean tipsEnabled) {
        preferencesHelper.putBoolean("tips", tipsEnabled);
    }

    @Override
    public void setTrinketSkin(long id, String skin) {
        // Long.toString(id) gives the same text as "+ id", e.g. id 7 gives "TRINKET_SKIN7".
        preferencesHelper.putString("TRINKET_SKIN" + Long.toString(id), skin);
    }

    @Override
    public String getLastNewsText() {
        return preferencesHelper.getString("LAST_NEWS_TEXT", null);
    }

    @Override
    public void setLastNews(String text, String link) {
        // Text and link are written by two separate puts under their own keys.
        preferencesHelper.putString("LAST_NEWS_TEXT", text);
        preferencesHelper.putString("LAST_NEWS_LINK", link);
    }

    @Override
    public void setTrinketName(long tsId, String name) {
        preferencesHelper.putString("TRINKET_NAME" + Long.toString(tsId), name);
    }

    @Override
    public long getCarLocationUpdateId(String trinketId) {
        return preferencesHelper.getLong("car_location_udate_id=" + trinketId, -1);
    }

    @Override
    public int getListChanges()
    {
        // Defaults to 0 when never set.
        return preferencesHelper.getInt("list_changes", 0);
    }

    @Override
    public void setListChanges(int listChanges)
    {
        preferencesHelper.putInt("list_changes", listChanges);
    }

    @Override
    public void setHistoryDate(long id, String date) {
        preferencesHelper.putString("history_date" + id, date);
    }

    @Override
    public void setUserNumber(String phone) {
        preferencesHelper.putString("user_number", phone);
    }

    @Override
    public void setCookies(Set<String> cookies) {
        preferencesHelper.putStringSet("COOKIES", cookies);
    }

    @Override
    public void setCurrentPin(String pin) {
        preferencesHelper.putString("current_pin", pin);
    }

    @Override
    public String getHistoryDate(long id) {
        // Returns null when no date was stored for the id.
        return preferencesHelper.getString("history_date" + id, null);
    }

    @Override
    public String getTrinketName(long id) {
        // A missing name gives "", while a missing skin gives null, so callers must check each
        // differently.
        return preferencesHelper.getString("TRINKET_NAME" + Long.toString(id), "");
    }

    @Override
    public String getTrinketSkin(long id) {
        return preferencesHelper.getString("TRINKET_SKIN" + Long.toString(id), null);
    }
}
