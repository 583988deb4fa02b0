/*
 * Realm record keyed by a required release version string, with an isShow flag; equality compares
 * both fields.
 */
package ru.priridex.cesar.home.db.realm.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class UpdaterWhatsNewModelRealm : RealmObject() {
    @PrimaryKey @Required var releaseVersion: String? = null
    var isShow: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdaterWhatsNewModelRealm) return false
        if (releaseVersion != other.releaseVersion) return false
        return isShow == other.isShow
    }

    override fun hashCode(): Int {
        // This hash matches equals by combining the same two fields, and a null version counts as
        // 0, so null with isShow true gives 0 * 31 + 1231 = 1231.
        return (releaseVersion?.hashCode() ?: 0) * 31 + isShow.hashCode()
    }

    companion object{
        const val releaseVersion = "releaseVersion"
        const val isShow = "isShow"
    }
}
