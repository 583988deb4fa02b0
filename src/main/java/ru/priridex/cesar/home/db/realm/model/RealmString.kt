package ru.priridex.cesar.home.db.realm.model

import io.realm.RealmObject

/**
 * A single string stored as a Realm object, for lists of strings.
 */
open class RealmString : RealmObject() {
    open var `val`: String? = null
}
