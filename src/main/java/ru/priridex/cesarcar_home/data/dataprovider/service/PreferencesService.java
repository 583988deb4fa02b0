/*
 * Contract for small persisted settings: login credentials and the auto-login flag, cookies, the
 * chosen contact center, the PIN, the tips flag, the last news, change counters, and values kept
 * per vehicle, trinket or history id. Each value has a getter and a setter that share one storage
 * key.
 */
package ru.priridex.cesarcar_home.data.dataprovider.service;

import java.util.Set;

import ru.priridex.cesarcar_home.model.request.Credential;

public interface PreferencesService {
    void setAutoLogin(boolean autoLogin);
    Credential getCredential();
    void saveCredential(Credential credential);
    Set<String> getCookies();
    /**
     * In PreferencesServiceImpl, -1 means no contact center is set.
     */
    long getContactCenter();
    int getLastViewed(String changesList);
    void setLastViewed(String changesList, int count);
    void setLocationUpdate(long vehicleId, long locationUpdateId);
    String getLastNewsLink();
    String getCurrentPin();
    boolean isAutoLogin();
    void setContactCenter(long value);
    /**
     * Returns -1 when no update was stored for that vehicle.
     */
    long getLocationUpdate(long vehicleId);
    void setRecentlyUpdate(boolean recentlyUpdate);
    void setCarLocationUpdateId(long updateTime, String trinketId);
    String getUserNumber();
    boolean isTipsEnabled();
    void setTipsEnabled(boolean tipsEnabled);
    void setTrinketSkin(long id, String skin);
    String getLastNewsText();
    void setLastNews(String text, String link);
    void setTrinketName(long tsId, String name);
    long getCarLocationUpdateId(String trinketId);
    int getListChanges();

    void setListChanges(int listChanges);

    void setHistoryDate(long id, String date);

    void setUserNumber(String phone);

    void setCookies(Set<String> cookies);

    void setCurrentPin(String pin);

    String getHistoryDate(long id);

    String getTrinketName(long id);

    String getTrinketSkin(long id);
}
