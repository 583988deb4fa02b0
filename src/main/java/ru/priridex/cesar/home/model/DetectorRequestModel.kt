/*
 * Stores in Realm a success flag and a message string, which is either plain text or JSON that
 * getMessageObject parses with Gson into a DetectorMessage on every call.
 */
package ru.priridex.cesar.home.model

import com.google.gson.Gson
import io.realm.RealmObject

open class DetectorRequestModel : RealmObject() {

    private var isSuccess: Boolean = false

    private var message: String? = null

    open fun getMessage(): String? {
        return message
    }

    open fun setMessage(message: String?) {
        this.message = message
    }

    open fun isSuccess(): Boolean {
        return isSuccess
    }

    open fun setSuccess(success: Boolean) {
        isSuccess = success
    }

    // The message holds a JSON-encoded DetectorMessage
    fun getMessageObject(): DetectorMessage = Gson().fromJson<DetectorMessage>(getMessage(), DetectorMessage::class.java)

    /**
     * Returns the raw stored string, the same one getMessageObject parses, without any JSON
     * decoding.
     */
    fun getErrorMessage() = getMessage()

    companion object {
        const val SUCCESS_FIELD_NAME = "success"
        const val MESSAGE_FIELD_NAME = "message"
    }
}
