/*
 * Runs the new-deactivation-code request and reports its progress through one LiveData of
 * AppState. requestNewCode subscribes to the REST call on the IO scheduler and posts Loading when
 * subscribed. It then posts Success with the response data or Error with the throwable. Every
 * subscription is kept in a CompositeSubscription that onCleared empties.
 */
package ru.priridex.cesar.home.ui.settings.panelcode

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData


import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.model.AppState
import ru.priridex.cesar.home.model.response.NewRequestResult
import ru.priridex.cesar.home.net.IRestService
import ru.priridex.cesarcar_home.model.response.NewCodeResponse

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ChangePanelCodeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the subscription of each request made. Repeated calls to requestNewCode add more
     * entries, and every one of them can post to newCodeState.
     */
    private val subscriptions = CompositeSubscription()
    private val restService: IRestService = Injectors.getInjector(application).restService
    /**
     * The only output of this class. It is written with postValue, so updates arrive on the main
     * thread regardless of which thread posts them.
     */
    val newCodeState: MutableLiveData<AppState<NewCodeResponse>> = MutableLiveData()

    fun requestNewCode(pin: String, userNumber: String) {

        subscriptions.add(
            restService.getNewDeactivationCode( pin, userNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Action0 {
                    // Posted on subscription, before the request result arrives, with no data.
                    newCodeState.postValue(AppState.Loading<NewCodeResponse>(null))
                }).subscribe(Action1<NewRequestResult<NewCodeResponse>> { newRequestResult ->

                     newCodeState.postValue(AppState.Success<NewCodeResponse>(newRequestResult.getData()))
                }) { throwable ->
                    throwable.printStackTrace()

                    // Every failure reaches the fragment as an Error state, including
                    // non-HTTP errors such as a network IOException.
                    newCodeState.postValue(AppState.Error<NewCodeResponse>(throwable))
                })
    }

    public override fun onCleared() {
        super.onCleared()
        // clear() unsubscribes pending requests, so their callbacks stop posting once the view
        // model is gone.
        subscriptions.clear()
    }
}
