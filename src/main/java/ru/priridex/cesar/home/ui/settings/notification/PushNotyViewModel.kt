/*
 * Loads push-notification settings for a pin from the rest service and saves edited per-event
 * switches back. loadPushSettings keeps a copy of the reply in settings and publishes it through
 * settingsData. saveNewPushSettings builds on that copy when it exists, so loading first keeps
 * byPush and pin from the server. Results come back on the main thread as successEvent, errorEvent
 * or a repost of the loaded settings, and subscriptions holds each request until the model is
 * cleared.
 */
package ru.priridex.cesar.home.ui.settings.notification

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import ru.priridex.cesar.home.adapters.ItemNotifications
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.util.SingleLiveEvent

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PushNotyViewModel(private val app: Application) : AndroidViewModel(app) {

    private var subscriptions = CompositeSubscription()
    /**
     * Snapshot of the last loaded settings. It stays null until a load succeeds, and a rejected
     * save resets the screen to it.
     */
    private var settings: PushNotyficationModel? = null

    var settingsData = MutableLiveData<PushNotyficationModel?>()
    var errorEvent = SingleLiveEvent<Throwable>()
    val successEvent = SingleLiveEvent<Boolean>()

    fun loadPushSettings(pin: String) {
        val sub = Injectors.getInjector(app)
            .restService
            .getPushSettings(pin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                settings = it.copy()
                settingsData.postValue(it)
            },
                {
                    errorEvent.postValue(it)
                })
        subscriptions.add(sub)
    }

    fun saveNewPushSettings(itemNotifications: List<ItemNotifications>, pin: String) {
        // Turns each item's title and enabled flag into one event setting. Both branches below use
        // it.
        val mappedData = { item: ItemNotifications ->
            PushNotyficationModel.EventSetting(
                eventName = item.title,
                sendPush = item.enabled
            )
        }

        // Reuse the loaded settings when present, otherwise build them from the items
        val settings = this.settings?.copy(eventSettings = itemNotifications.map(mappedData))
            ?: PushNotyficationModel(
                byPush = itemNotifications.all { it.enabled },
                eventSettings = itemNotifications.map(mappedData),
                pin = pin
            )

        val dataSetting = Gson().toJson(settings)

        val sub = Injectors.getInjector(app)
            .restService
            .savePushSettings(dataSetting)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A reply that is not a success counts as a server error and resets the screen
                    // to the loaded settings. A thrown error counts as a connection error and
                    // leaves the screen as it is.
                    if (it.isSuccess()) {
                        successEvent.postValue(true)
                    } else {
                        errorEvent.postValue(Throwable("Server error"))
                        settingsData.postValue(this.settings)
                    }
                }, {
                    errorEvent.postValue(Throwable("Connection error"))
                }
            )
        subscriptions.add(sub)
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
    }

}
