/*
 * Turns a scanned QR code string into a UI model that carries a setup wizard type, a serial and a
 * description, by matching the code against a reference camera list. The constructor starts
 * loading that list from the REST service, and the list stays empty until a successful response
 * arrives on the main thread, so a code scanned before then yields the NONE result. Each scan
 * posts exactly one model to uiState, a SingleLiveEvent.
 */
package ru.priridex.cesar.home.ui.camera.addcamera

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.model.response.NewRequestResult
import ru.priridex.cesar.home.util.SingleLiveEvent
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class AutoScanQrCameraViewModel(application: Application): AndroidViewModel(application) {
    var uiState = SingleLiveEvent<AutoScanQrCameraUIModel>()
    /**
     * Reference models loaded by retriveAndSaveRefCameraList; read by onCodeScanned on the main
     * thread.
     */
    private val cameraModels = mutableListOf<ResponceCameraModel>()

    private val subscriptions = CompositeSubscription()

    init {
        retriveAndSaveRefCameraList()
    }

    fun onCodeScanned(code: String) {
        // Takes the text before the first comma, so "ABC123,xyz" gives "ABC123"; a code without
        // commas is used whole.
        var serial = code.split(",").first()
        var model = cameraModels.firstOrNull {

            models ->

            serial == models.model || serial.contentEquals(models.model) || serial.contains(models.model, true)
        }

        try {
            // If the code parses as JSON, the DT match replaces the first-part match, even when it
            // finds nothing, and the serial becomes SN.
            val qrModel = Gson().fromJson(code, NewQRJsonModel::class.java)
            model = cameraModels.firstOrNull { models ->
                val matches = qrModel.DT == models.model || qrModel.DT.contentEquals(models.model) || qrModel.DT.contains(models.model, true)
                if (matches) {
                    serial = qrModel.SN
                }
                matches
            }
        } catch (e: JsonSyntaxException) {
            // Not a JSON code: keep the match found by its first part
        }

        if (model != null) {
            // Maps the model's wizardType code: "1" to office, "2" to street, any other value to
            // NONE.
            val wizardType =
                    when (model.wizardType) {
                        "1" -> WizardType.OFFICE
                        "2" -> WizardType.STREET
                        else -> WizardType.NONE
                    }
            uiState.postValue(
                AutoScanQrCameraUIModel(
                    wizardType,
                    serial,
                    model.description
                ))
        } else {
            // When no model matches, an empty result is posted so the screen still gets an answer.
            uiState.postValue(AutoScanQrCameraUIModel(
                WizardType.NONE,
                "",
                ""))
        }
    }

    private fun retriveAndSaveRefCameraList() {
        val injector = Injectors.getInjector(getApplication())
        val restService = injector.restService
        subscriptions.add(
            restService.getRefCameraList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    fun(result: NewRequestResult<List<ResponceCameraModel>>) {

                        // The list is replaced only on success with status 200; otherwise the
                        // previous contents stay.
                        if (result.isSuccess && result.status == 200) {
                            cameraModels.clear()
                            cameraModels.addAll(result.data)
                        }
                    },

                    fun(error: Throwable) {
                        // Errors are ignored
                    }
                )
        )
    }

    override fun onCleared() {
        super.onCleared()
        uiState = SingleLiveEvent()
        // Unsubscribes a request that is still pending so it does not write to this cleared model.
        subscriptions.clear()
    }
}
