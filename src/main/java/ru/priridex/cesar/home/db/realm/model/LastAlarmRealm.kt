/*
 * Realm record holding one last-alarm value per pin, since pin is the primary key.
 */
package ru.priridex.cesar.home.db.realm.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LastAlarmRealm(
        @PrimaryKey
        var pin: String? = null,
        var lastAlarm: Long? = null
) : RealmObject() {
        companion object{
                /**
                 * These strings must stay equal to the property names.
                 */
                const val PIN_FIELD = "pin"
                const val LAST_ALARM_FIELD = "lastAlarm"
        }
}
