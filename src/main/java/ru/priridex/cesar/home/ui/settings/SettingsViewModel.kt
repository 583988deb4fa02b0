/*
 * Fetches account settings for one pin through the injected REST service and publishes the result
 * as an AppState in accountSettingsState. The request runs on the io scheduler and is delivered on
 * the main thread. The response is unwrapped from data, and observers then get either Success with
 * that pin's settings or Error.
 */
package ru.priridex.cesar.home.ui.settings

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.model.AccountSettings
import ru.priridex.cesar.home.model.AccountSettingsResponse
import ru.priridex.cesar.home.model.AppState
import ru.priridex.cesar.home.net.IRestService

import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingsViewModel(application: Application): AndroidViewModel(application) {

    var accountSettingsState: MutableLiveData<AppState<AccountSettings>> = MutableLiveData()
    private val restService: IRestService = Injectors.getInjector(application).restService

    fun loadUserSettings(pin: String) {

        restService.getUserSettings(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.data }
                .subscribe(object : SingleSubscriber<AccountSettingsResponse>() {
                    override fun onSuccess(response: AccountSettingsResponse?) {
                        // The settings map is keyed by pin. A null response, a missing map or an
                        // absent key all fall through to the Error branch.
                        val accountSettings = response?.accountSettings?.get(pin)
                        accountSettings?.let {
                            accountSettingsState.postValue(AppState.Success(it))
                        } ?: accountSettingsState.postValue(AppState.Error(Throwable("Нет такого пина")))
                    }

                    override fun onError(e: Throwable?) {
                        // Observers get only a generic message; the original cause is just
                        // printed.
                        accountSettingsState.postValue(AppState.Error(Throwable("Ошибка")))
                        e?.printStackTrace()
                    }

                })
    }
}
