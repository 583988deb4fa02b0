/*
 * Deletes all area, panel and PIN objects from the default Realm in one transaction and then
 * closes that instance; other model types are left in place.
 */
package ru.priridex.cesar.home.util;

import io.realm.Realm;

import ru.priridex.cesar.home.db.realm.model.AreaModelRealm;
import ru.priridex.cesar.home.db.realm.model.PanelModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;

public class RealmUtil {
    public void clearRealm() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(AreaModelRealm.class);
        realm.delete(PanelModelRealm.class);
        realm.delete(PinModelRealm.class);
        realm.commitTransaction();
        realm.close();
    }
}
