/*
 * Realm record keyed by a required, unique camera name, with a registration time defaulting to -1.
 */
package ru.priridex.cesar.home.db.realm.model

import androidx.annotation.Keep

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

@Keep
open class CameraNameRealmModel : RealmObject() {
    @PrimaryKey
    @Required
    lateinit var cameraName: String

    var registerTime: Long = -1L
}
