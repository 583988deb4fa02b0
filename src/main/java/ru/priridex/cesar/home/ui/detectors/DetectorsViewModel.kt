/*
 * Sends output-control, rename and delete requests for the panel of the pin currently selected in
 * Realm, and loads sensor and activation-output lists, publishing the results through LiveData and
 * SingleLiveEvent fields as AppState or Result values. Each request method opens the default
 * Realm, reads the selected pin and returns early when there is none or it is camera-only, and
 * closes the Realm right after subscribing. Requests run on the io scheduler with callbacks on the
 * main thread, and every subscription goes into one CompositeSubscription that onCleared clears.
 * Rename and delete both finish by calling updateDialogActivationData, which refetches the
 * activation outputs into smartDetectorsState.
 */
package ru.priridex.cesar.home.ui.detectors

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.realm.Realm
import retrofit2.HttpException
import ru.priridex.cesar.home.MyApp
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.model.AppState
import ru.priridex.cesar.home.model.detectors.GeneralDetectors
import ru.priridex.cesar.home.model.detectors.SectionDetectors
import ru.priridex.cesar.home.model.detectors.SmartDetectors
import ru.priridex.cesar.home.model.detectors.toLessGeneralDetectors
import ru.priridex.cesar.home.model.detectors.toSection
import ru.priridex.cesar.home.net.IRestService
import ru.priridex.cesar.home.ui.detectors.detectors.AdapterSmartHouse
import ru.priridex.cesar.home.ui.detectors.dialog.RowType
import ru.priridex.cesar.home.ui.detectors.model.ActivationItem
import ru.priridex.cesar.home.ui.detectors.model.ActivationState
import ru.priridex.cesar.home.ui.detectors.model.DetectorActivationEntity
import ru.priridex.cesar.home.ui.detectors.model.DetectorGroupEntity
import ru.priridex.cesar.home.util.PinUtils
import ru.priridex.cesar.home.util.SingleLiveEvent
import ru.priridex.cesarcar_home.utils.ToastUtil
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.io.StringReader
import java.util.Properties

class DetectorsViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Resolved once at construction; some methods below fetch the service from the injector again
     * instead of using this field.
     */
    private val restService: IRestService = Injectors.getInjector(getApplication()).restService

    val smartDetectorsState = MutableLiveData<AppState<SmartDetectors>>()
    val sectionDetectorsState = MutableLiveData<AppState<List<SectionDetectors>>>()
    var detectorGroupsEvent = SingleLiveEvent<Result<List<DetectorGroupEntity>>>()
    var detectorGroups: List<DetectorGroupEntity> = ArrayList()
    val detectorGroupState = MutableLiveData<Result<DetectorGroupEntity>>()
    val activationResultEvent = SingleLiveEvent<Result<ActivationItem>>()
    val activationItemEvent = SingleLiveEvent<ActivationItem>()
    /**
     * changeDetectorState reads and rewrites this group, so it must be assigned before that method
     * is called or the lateinit access throws.
     */
    lateinit var savedDetectorGroup: DetectorGroupEntity
    /**
     * Held here so postPendingActivationItem can re-emit it later; while null nothing is posted.
     */
    var pendingActivationItem: ActivationItem? = null
    /**
     * Set true when the changeDetectorState request is subscribed and back to false once it
     * succeeds or fails.
     */
    var busy = false

    /**
     * Holds every request started by this view model so onCleared can unsubscribe them together.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Toggles one output of savedDetectorGroup. It shows the whole group locked with this item
     * loading while the request runs, then either clears the loading state on success or puts back
     * the pre-change item on failure.
     */
    fun changeDetectorState(activationItem: DetectorActivationEntity) {
        // Copied before any state is changed, so it keeps the item's original state for
        // restoreSnapshot.
        val oldItem = activationItem.copy()

        val restService = Injectors.getInjector(getApplication()).restService
        val realm = Realm.getDefaultInstance()
        val pin = PinUtils.getSelectedPin(realm)
        if(pin == null || pin.isCameraOnly) { realm.close(); return }

        // A slider output flips between open and close, and pulse becomes close. For example, a
        // slider whose type is "open" sends "close". A non-slider always sends "pulse", and a
        // slider with any other type returns without sending anything.
        val type = activationItem.item!!.type
        val state = if (activationItem.item!!.isSlider) {
            when (type) {
                ACTIVATION_TYPE_OPEN -> ACTIVATION_TYPE_CLOSE
                ACTIVATION_TYPE_CLOSE -> ACTIVATION_TYPE_OPEN
                ACTIVATION_TYPE_PULSE -> ACTIVATION_TYPE_CLOSE
                else -> { realm.close(); return }
            }
        } else {
            ACTIVATION_TYPE_PULSE
        }

        // Lock every item and mark the toggled one as loading until the request finishes
        val temp = savedDetectorGroup.detectors.map { it as DetectorActivationEntity }.toMutableList()
        // The toggled item's outNumber must be present in savedDetectorGroup.detectors, because
        // itemPos is used directly as an index below.
        val itemPos = temp.indexOfFirst { it.item!!.outNumber == activationItem.item!!.outNumber }
        temp.forEach { it.state = ActivationState.LOCK }
        temp[itemPos].state = ActivationState.LOAD
        // A fresh list is assigned so the group carries the locked and loading states when it is
        // posted in doOnSubscribe.
        savedDetectorGroup.detectors = temp.toMutableList()

        // Shared by the unsuccessful-response and error paths. It resets every item to DEF, puts
        // the untouched copy back at itemPos and republishes the group.
        fun restoreSnapshot() {
            temp.forEach { it.state = ActivationState.DEF }
            temp[itemPos] = oldItem
            savedDetectorGroup.detectors = temp.toMutableList()
            detectorGroupState.postValue(Result.success(savedDetectorGroup))
        }

        subscriptions.add(restService.sendActivatatedDetector(
            pin.pin,
            pin.panel.decodedCode,
            activationItem.item!!.outNumber,
            state
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Marks the request in progress and publishes the locked/loading snapshot as soon
                // as the call is subscribed.
                busy = true
                detectorGroupState.postValue(Result.success(savedDetectorGroup))
            }
            .subscribe(
                { response ->
                    if (response.isSuccess && response.status == 200) {
                        // Only the toggled item's state is changed here; the other entries keep
                        // the state set before the request.
                        temp[itemPos].state = ActivationState.DEF
                        savedDetectorGroup.detectors = temp.toMutableList()
                        detectorGroupState.postValue(Result.success(savedDetectorGroup))
                        ToastUtil.showSuccess(
                            getApplication<MyApp>().getString(R.string.detectors_activation_change_success),
                            getApplication()
                        )
                    } else {
                        ToastUtil.showError(
                            getApplication<MyApp>().getString(R.string.detectors_activation_change_failed),
                            getApplication()
                        )
                        // Runs after the failure toast so the list goes back to its state before
                        // the toggle.
                        restoreSnapshot()
                    }
                    busy = false
                },
                {
                    busy = false
                    // Only a 507 response gets the server's message; other failures get the
                    // generic toast.
                    if (it is HttpException && it.code() == 507) {
                        showErrorMessage(it)
                    } else {
                        ToastUtil.showError(
                            getApplication<MyApp>().getString(R.string.detectors_activation_change_failed),
                            getApplication()
                        )
                    }

                    // Every error path rolls back, whether the toast came from the server message
                    // or the generic text.
                    restoreSnapshot()
                }
            ))
        // The pin and panel values were already passed as call arguments, so the Realm can be
        // closed before the response arrives.
        realm.close()
    }

    /**
     * Toggles one added output and returns a new LiveData for this call only, which moves through
     * Loading to Success or Error. Unlike changeDetectorState, a slider with any type other than
     * open or close always sends "close".
     */
    fun changeState(
        item: SmartDetectors.AddedOut,
        listener : AdapterSmartHouse.OnStateChangeListener
    ): LiveData<AppState<String>> {
        val data = MutableLiveData<AppState<String>>()
        val restService = restService
        val realm = Realm.getDefaultInstance()
        val pin = PinUtils.getSelectedPin(realm)
        if (pin == null || pin.isCameraOnly) {
            // The Error is posted before returning, so the caller's observer still receives a
            // result when no pin is usable.
            data.postValue(AppState.Error(Throwable("No available pin")))
            realm.close()
            return data
        }

        val state = if(!item.isSlider){
            ACTIVATION_TYPE_PULSE
        }else{
            when (item.type) {
                ACTIVATION_TYPE_OPEN -> ACTIVATION_TYPE_CLOSE
                ACTIVATION_TYPE_CLOSE -> ACTIVATION_TYPE_OPEN
                else -> ACTIVATION_TYPE_CLOSE
            }
        }

        subscriptions.add(
            restService.sendActivatatedDetector(
                pin.pin, pin.panel.decodedCode, item.outNumber,
                state
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { data.postValue(AppState.Loading(null)) }
                .subscribe({
                    if (it.isSuccess && it.status == 200) {
                        // The item's type is updated only on success, so the next call on the same
                        // item sends the opposite command. For example, "open" sends "close" and
                        // afterwards type becomes "close".
                        item.type = state
                        data.postValue(AppState.Success("Complete"))
                    } else {
                        data.postValue(AppState.Error(Throwable("Unsuccessful response")))
                    }
                },{
                    data.postValue(AppState.Error(it))
                })
        )
        realm.close()
        return data
    }

    /**
     * Saves a new name for an output. rowType only selects which success text is shown, and every
     * outcome refreshes the activation data so the dialog shows the server's current list.
     */
    fun renameDetector(nameNew: String, userName: String, rowType: RowType, isAddedOuts: Boolean){
        val restService = Injectors.getInjector(getApplication()).restService
        val realm = Realm.getDefaultInstance()
        val pin = PinUtils.getSelectedPin(realm)
        if(pin == null || pin.isCameraOnly) { realm.close(); return }

        subscriptions.add(restService.saveNameActivatatedDetector(pin.pin, pin.panel.decodedCode,
            nameNew, userName, isAddedOuts).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result ->
                if(result.isSuccess && result.status == 200){
                    ToastUtil.showSuccess(
                        when(rowType){
                            // The when covers both RowType values without an else branch, so
                            // adding a value to RowType would require a new branch here.
                            RowType.ADDOUT -> getApplication<MyApp>().getString(R.string.detectors_activation_dialog_name_change_succes, nameNew)
                            RowType.REMAINOUT -> getApplication<MyApp>().getString(R.string.detectors_activation_dialog_name_change_add, nameNew)
                        },
                        getApplication()
                    )
                    // The refresh runs on success, failure and error alike.
                    updateDialogActivationData()
                }else{
                    ToastUtil.showError(
                        getApplication<MyApp>().getString(R.string.detectors_activation_dialog_name_change_failed, nameNew),
                        getApplication()
                    )
                    updateDialogActivationData()
                }
            }, {
                ToastUtil.showError(
                    getApplication<MyApp>().getString(R.string.detectors_activation_dialog_name_change_failed, nameNew),
                    getApplication()
                )
                updateDialogActivationData()
            }))
        realm.close()
    }

    /**
     * Deletes an output by name. Like renameDetector, it shows a toast and refreshes the
     * activation data on every outcome.
     */
    fun deleteDetector(name: String){
        val restService = Injectors.getInjector(getApplication()).restService
        val realm = Realm.getDefaultInstance()
        val pin = PinUtils.getSelectedPin(realm)
        if(pin == null || pin.isCameraOnly) { realm.close(); return }

        subscriptions.add(restService.deleteActivatatedDetector(pin.pin, pin.panel.decodedCode,
            name).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({result ->
                if(result.isSuccess && result.status == 200){
                    ToastUtil.showSuccess(
                        getApplication<MyApp>().getString(R.string.detectors_activation_dialog_name_change_deleted, name),
                        getApplication()
                    )
                    updateDialogActivationData()
                }else{
                    ToastUtil.showError(
                        getApplication<MyApp>().getString(R.string.detectors_activation_dialog_name_change_failed, name),
                        getApplication()
                    )
                    updateDialogActivationData()
                }
            }, {
                ToastUtil.showError(
                    getApplication<MyApp>().getString(R.string.detectors_activation_dialog_name_change_failed, name),
                    getApplication()
                )
                updateDialogActivationData()
            }))
        realm.close()
    }

    /**
     * Only pin.pin is needed for the sensor list; the panel code is not sent.
     */
    fun reloadSensors() {
        val restService = restService
        val realm = Realm.getDefaultInstance()
        val pin = PinUtils.getSelectedPin(realm)
        if(pin == null || pin.isCameraOnly) { realm.close(); return }
        loadSensorList(restService, pin.pin)
        realm.close()
    }

    /**
     * Groups the detectors by the section object toSection returns and builds one SectionDetectors
     * per group, in the order sections are first seen. For example, detectors in sections 1, 2, 1
     * give two sections, 1 with two entries and 2 with one. A null or empty list gives an empty
     * result, and a null element throws through the non-null assertion.
     */
    fun toSectionDetectors(detectorsList: List<GeneralDetectors?>?): List<SectionDetectors> {
        if (detectorsList.isNullOrEmpty()) return mutableListOf()
        return detectorsList.groupBy({ generalDetector -> generalDetector!!.toSection() },
            { generalDetector -> generalDetector!!.toLessGeneralDetectors() })
            .map { SectionDetectors(it.key.sectionNumber, it.key.sectionName, it.value) }
    }

    fun loadSensorList(restService: IRestService, pin: String){
        subscriptions.add(restService.getSensorList(pin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { sectionDetectorsState.postValue(AppState.Loading(null)) }
            .subscribe({
                // The conversion to sections runs in the main-thread callback after observeOn.
                val sectionDetectors = toSectionDetectors(it)
                sectionDetectorsState.postValue(AppState.Success(sectionDetectors))
            },{
                sectionDetectorsState.postValue(AppState.Error(it))
            }))
    }

    /**
     * Fetches the activation outputs, posts Loading first, and publishes them only if the panel
     * reports support.
     */
    fun getSmartDetectors(){
        val realm = Realm.getDefaultInstance()
        val pin = PinUtils.getSelectedPin(realm)
        if(pin == null || pin.isCameraOnly) { realm.close(); return }
        subscriptions.add(restService.getActivationDetectors(pin.pin, pin.panel.decodedCode)
            .subscribeOn(Schedulers.io())
            .map {response-> response.data}
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {  smartDetectorsState.postValue(AppState.Loading(null))}
            .subscribe({
                if(it != null && it.supportedByBlock){
                    // Sorted by the numeric value of outNumber, so "2" comes before "10", which
                    // plain string order would not do. Each outNumber must parse as an Int.
                    it.remainOuts.sortBy { remainOut -> remainOut.outNumber.toInt() }
                    it.addedOuts.sortBy { remainOut -> remainOut.outNumber.toInt() }
                    smartDetectorsState.postValue(AppState.Success(it))
                }else{
                    // Missing data and unsupported panels are both reported as the same Error.
                    smartDetectorsState.postValue(AppState.Error(Throwable("Unsupported device type")))
                }

            },{
                smartDetectorsState.postValue(AppState.Error(it))
            }))
        realm.close()
    }

    // Shows the "message" entry of the error body if one is found, otherwise a generic failure toast
    fun showErrorMessage(it: Throwable) {
        // The caller must pass an HttpException, because the cast is unchecked. A null response or
        // error body falls through to the generic toast at the end.
        val responseBodyStr = (it as HttpException).response()?.errorBody()?.string()
        responseBodyStr?.let { body ->
            try {
                // Takes the first line containing "message" and keeps the value after its first
                // colon. For the line `"message": "no output",` the shown text is `no output`.
                body.split("\n")
                    .firstOrNull { item -> item.contains("message") }
                    ?.let { message ->
                        message.split(":", limit = 2)
                            .takeIf { array -> array.isNotEmpty() }
                            ?.last()
                            ?.let { interactionUuidString ->
                                if (!interactionUuidString.isNullOrEmpty()) {
                                    val p = Properties()
                                    p.load(StringReader("key=$interactionUuidString"))
                                    val prop = p.getProperty("key")
                                        .replace("\"", "")
                                        .replace(",", "")
                                    ToastUtil.showError(
                                        prop,
                                        getApplication()
                                    )
                                }
                                // Returns once the first matching line is handled, so a "message"
                                // line with an empty value shows no toast at all.
                                return
                            }
                    }
            } catch (e: Exception) {
                // Any failure while reading or parsing the body falls back to the generic failure
                // text.
                ToastUtil.showError(
                    getApplication<MyApp>().getString(R.string.detectors_activation_change_failed),
                    getApplication()
                )
                return
            }
        }
        // Reached when there is no error body or no line contains "message".
        ToastUtil.showError(
            getApplication<MyApp>().getString(R.string.detectors_activation_change_failed),
            getApplication()
        )
    }

    /**
     * Refetches the activation outputs after a rename or delete. It posts no Loading state, maps
     * the data after switching to the main thread, and reports errors through
     * activationResultEvent instead of smartDetectorsState.
     */
    private fun updateDialogActivationData(){
        val realm = Realm.getDefaultInstance()
        val pin = PinUtils.getSelectedPin(realm)
        if(pin == null || pin.isCameraOnly) { realm.close(); return }
        subscriptions.add(restService.getActivationDetectors(pin.pin, pin.panel.decodedCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.data }
            .subscribe({
                if(it != null && it.supportedByBlock){
                    it.remainOuts.sortBy { remainOut -> remainOut.outNumber.toInt() }
                    it.addedOuts.sortBy { remainOut -> remainOut.outNumber.toInt() }
                    smartDetectorsState.postValue(AppState.Success(it))
                }else{
                    smartDetectorsState.postValue(AppState.Error(Throwable("Unsupported device type")))
                }

            },{
                // An empty Throwable is posted, so observers learn only that the refresh failed
                // and not why.
                activationResultEvent.postValue(Result.failure(Throwable()))
            }))
        realm.close()
    }

    /**
     * Re-emits the stored item through the single-shot event; calling it again posts the same item
     * again.
     */
    fun postPendingActivationItem() {
        pendingActivationItem?.let { activationItemEvent.postValue(it) }
    }

    override fun onCleared() {
        super.onCleared()
        // A fresh event object replaces the old one when the view model is cleared.
        detectorGroupsEvent = SingleLiveEvent()
        // Clearing unsubscribes all pending requests, so none of their callbacks run after this
        // point.
        subscriptions.clear()
    }

    companion object {
        /**
         * These strings are sent as the requested state and compared against an output's current
         * type.
         */
        private const val ACTIVATION_TYPE_OPEN = "open"
        private const val ACTIVATION_TYPE_CLOSE = "close"
        private const val ACTIVATION_TYPE_PULSE = "pulse"
    }
}
