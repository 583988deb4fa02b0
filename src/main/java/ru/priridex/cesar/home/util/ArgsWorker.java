/*
 * Resolves which PinModelRealm the app works with. The pin string saved through SharedPrefsWorker
 * is used first, with the first pin stored in Realm as the fallback. clearPin empties that
 * selection, so later lookups fall back to the first stored pin.
 */
package ru.priridex.cesar.home.util;

import android.text.TextUtils;

import io.realm.Realm;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;

public class ArgsWorker {

    /**
     * Besides emptying the selected pin, it sets the request-password flag to true and resets last
     * update time B to 0.
     */
    public static void clearPin() {
        new SharedPrefsWorker(MyApp.instance.getApplicationContext()).setSelectedPin("");
        new SharedPrefsWorker(MyApp.instance.getApplicationContext()).setRequestPassword(true);
        new SharedPrefsWorker(MyApp.instance.getApplicationContext()).setLastUpdateTimeB(0l);
    }

    /**
     * A selected pin that no longer exists in Realm also falls back to the first one; null comes
     * back only when Realm holds no PinModelRealm.
     */
    public static PinModelRealm extractPin(Realm realm) {
        String selectedPin = new SharedPrefsWorker(MyApp.instance.getApplicationContext()).getSelectedPin();
        if (TextUtils.isEmpty(selectedPin)) {
            return getFirstPin(realm);
        } else {
            PinModelRealm pin = realm.where(PinModelRealm.class).equalTo("pin", selectedPin).findFirst();
            if (pin == null) {
                return getFirstPin(realm);
            }
            return pin;
        }
    }

    public static PinModelRealm getFirstPin(Realm realm) {
        return realm.where(PinModelRealm.class).findFirst();
    }

    public static String getRawPin() {
        String selectedPin = new SharedPrefsWorker(MyApp.instance.getApplicationContext()).getSelectedPin();
        if (!TextUtils.isEmpty(selectedPin)) {
            return selectedPin;
        } else {
            try (Realm realm = Realm.getDefaultInstance()) {
                // findFirst gives null on an empty table, so getPin throws; the catch turns that,
                // and any other failure, into an empty string.
                return realm.where(PinModelRealm.class).findFirst().getPin();
            } catch (Exception e) {
                return "";
            }
        }
    }
}
