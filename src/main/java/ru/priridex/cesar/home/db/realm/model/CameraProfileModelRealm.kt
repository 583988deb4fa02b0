/*
 * Realm record keyed by a required, unique pin, with a camera profile type that defaults to 1.
 */
package ru.priridex.cesar.home.db.realm.model

import androidx.annotation.Keep

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

@Keep
open class CameraProfileModelRealm : RealmObject() {
    var cameraProfileType: Int = 1

    @PrimaryKey
    @Required
    lateinit var pin: String
}
