/*
 * Realm history entry whose properties Gson fills from the JSON keys in each SerializedName
 * annotation.
 */
package ru.priridex.cesar.home.db.realm.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.Ignore

import java.util.Date

import kotlin.jvm.JvmField

@Keep
open class HistoryModelRealm : RealmObject() {
    @SerializedName("datetime")
    var datetime: Date? = null

    @SerializedName("pin")
    var pin: String? = null

    @SerializedName("section")
    var section: String? = null

    @SerializedName("storyType")
    var storyType: Int = 0

    @SerializedName("text")
    var text: String?  = null

    @SerializedName("title")
    var title: String? = null

    companion object {
        @JvmField
        @Ignore
        val PIN_FIELD = "pin"

        const val DATE_FIELD = "datetime"
    }
}
