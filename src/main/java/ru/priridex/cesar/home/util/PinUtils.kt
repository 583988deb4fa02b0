/*
 * Reads PIN records from Realm. One method turns every record into a name wrapper. The other
 * resolves the current PIN from the PIN saved in shared preferences, falling back to the first
 * record.
 */
package ru.priridex.cesar.home.util

import android.text.TextUtils
import io.realm.Realm
import ru.priridex.cesar.home.MyApp
import ru.priridex.cesar.home.db.realm.model.PinModelRealm
import ru.priridex.cesarcar_home.model.response.personalcabinet.PinWithNameWrapper

object PinUtils {
    @JvmStatic
    fun getPinWrappedNames(realm: Realm): ArrayList<PinWithNameWrapper>? {
        val pinWithNameWrapper = ArrayList<PinWithNameWrapper>()
        val pinModelsRealm = realm.where(PinModelRealm::class.java).findAll()

        // copyFromRealm detaches the results into unmanaged copies before the wrappers are read.
        // An empty table gives an empty list.
        for (pinModelRealm in realm.copyFromRealm(pinModelsRealm)) {
            pinWithNameWrapper.add(pinModelRealm.pinNameWrapper)
        }

        return pinWithNameWrapper
    }

    @JvmStatic
    fun getSelectedPin(realm: Realm): PinModelRealm? {
        var selectedModemRealm: PinModelRealm? = null
        val sharedPrefsWorker = SharedPrefsWorker(MyApp.instance)
        val selectedModemPin = sharedPrefsWorker.selectedPin

        // With no saved PIN, the first record becomes the selection and its PIN is saved, so later
        // calls take the lookup branch.
        if (TextUtils.isEmpty(selectedModemPin)) {
            selectedModemRealm = realm.where(PinModelRealm::class.java).findFirst()

            sharedPrefsWorker.selectedPin = selectedModemRealm!!.pin
        } else {
            selectedModemRealm = realm.where(PinModelRealm::class.java).equalTo("pin", selectedModemPin).findFirst()

            if (selectedModemRealm == null) {
                // A saved PIN that matches no record falls back to the first record and leaves the
                // saved preference unchanged.
                return realm.where(PinModelRealm::class.java).findFirst()
            } else {
                sharedPrefsWorker.selectedPin = selectedModemRealm.pin
            }

        }
        return selectedModemRealm
    }
}
