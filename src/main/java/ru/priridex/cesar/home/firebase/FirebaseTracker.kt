/*
 * Sends one Firebase Analytics event per call, named by the given screen name and carrying pin,
 * login and the model's action, category and label as string parameters. The analytics instance is
 * fetched once when the tracker is built, while pin and login are read afresh on every call.
 */
package ru.priridex.cesar.home.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import ru.priridex.cesar.home.util.ArgsWorker
import ru.priridex.cesar.home.util.SharedPrefsWorker

class FirebaseTracker(val context: Context) {

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun trackEvent(screenName: String, firebaseTrackerModel: FirebaseTrackerModel) {

        val pin: String = ArgsWorker.getRawPin()
        val login: String = SharedPrefsWorker(context).login

        val params = Bundle()
        params.putString("pin", pin)
        params.putString("login", login)
        params.putString("action", firebaseTrackerModel.action)
        params.putString("category", firebaseTrackerModel.category)
        params.putString("label", firebaseTrackerModel.label)

        analytics.logEvent(screenName, params)
    }

}
