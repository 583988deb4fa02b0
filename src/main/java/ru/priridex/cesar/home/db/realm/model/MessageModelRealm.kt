package ru.priridex.cesar.home.db.realm.model

import io.realm.RealmObject

/**
 * A message banner: the text and its type, "1" for an alarm (red) and any other for a notice (green).
 */
open class MessageModelRealm : RealmObject() {
    open var message: String? = null

    open var type: String? = null
}
