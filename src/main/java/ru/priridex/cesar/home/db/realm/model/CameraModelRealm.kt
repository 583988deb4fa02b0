/*
 * Realm camera record keyed by cameraId, with Gson mapping each property from the named JSON key.
 */
package ru.priridex.cesar.home.db.realm.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class CameraModelRealm : RealmObject() {
    @SerializedName("cameraId")
    @PrimaryKey
    open var cameraId: String? = null

    @SerializedName("nameUser")
    open var nameUser: String? = null

    @SerializedName("nameVendor")
    open var nameVendor: String? = null

    @SerializedName("pin")
    open var pin: String? = null

    @SerializedName("cameraType")
    open var cameraType: String? = null

    /**
     * The JSON key "systemVendor" fills the property sysVednor.
     */
    @SerializedName("systemVendor")
    open var sysVednor: String? = null

    @SerializedName("screenshot")
    open var screenshot: String? = null

    /**
     * These strings equal the nameVendor and pin property names, so they can name those fields in
     * queries.
     */
    companion object {
        @Ignore
        const val NAME_VENDOR = "nameVendor"

        @Ignore
        const val PIN_FIELD = "pin"
    }
}
