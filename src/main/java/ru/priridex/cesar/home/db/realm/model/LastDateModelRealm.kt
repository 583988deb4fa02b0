package ru.priridex.cesar.home.db.realm.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

/**
 * The moment of the last history request, one row per pin, which is the primary key.
 */
open class LastDateModelRealm : RealmObject() {
    @PrimaryKey
    open var pin: String? = null

    open var lastRequest: Date? = null
}
