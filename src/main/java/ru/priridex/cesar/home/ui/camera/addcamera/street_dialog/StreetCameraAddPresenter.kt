/*
 * Holds the wizard's flow logic: it turns page positions and button clicks into view calls, keeps
 * the camera id and name entered so far, and performs the add request. Page 1 is gated by
 * validateInput, which enables or disables the next button. A valid onCameraDataEntered leads the
 * view into showLoading, which in turn calls addCamera. Request subscriptions are collected so
 * that unsubscribe can cancel them when the view is destroyed.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.street_dialog

import io.realm.Realm

import ru.priridex.cesar.home.db.realm.model.CameraNameRealmModel
import ru.priridex.cesar.home.model.response.NewRequestResult
import ru.priridex.cesar.home.net.IRestService
import ru.priridex.cesar.home.util.ArgsWorker

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class StreetCameraAddPresenter(
        private val view: StreetCameraAddView) {

    /**
     * These page indexes are used by goBack, onNextClicked and onPageChanged; page 1 is matched by
     * a literal instead.
     */
    private val firstPage = 0
    private val lastPage = 2

    private var cameraId = ""
    private var cameraName = ""
    private var subscriptions = CompositeSubscription()

    /**
     * Both values must be non-empty, non-blank and not the text "null". For example, id "ABC" with
     * name "  " fails and disables OK through hideLoading, while valid input enables OK through
     * showDialog.
     */
    private fun validateInput(): Boolean {
        val isValid = cameraId.isNotEmpty() && !cameraId.isBlank() && cameraId != "null" &&
          cameraName.isNotEmpty() && !cameraName.isBlank() && cameraName != "null"

        when (isValid) {
            true -> view.showDialog()
            false -> view.hideLoading()
        }

        return isValid
    }

    /**
     * Reads the pin from the default Realm and closes that instance before returning the pin.
     */
    fun getPin(): String {
        val instance = Realm.getDefaultInstance()
        val pinModel = ArgsWorker.extractPin(instance)
        val r: String = pinModel.pin
        instance.close()

        return r
    }

    fun unsubscribe(){
        subscriptions.unsubscribe()
    }

    fun onError(e: Throwable?){
       // An IndexOutOfBoundsException is dropped without telling the view; any other error shows
       // the error frame.
       if (e is IndexOutOfBoundsException) {
           return
       }
        view.showCancel()
    }

    fun addCamera(rest: IRestService) {
        // The name record is written with the current time before the request starts, so it is
        // stored even if the request later fails.
        Realm.getDefaultInstance().use { db -> db.executeTransaction { realm ->
            val cameraNameModel = CameraNameRealmModel()
            cameraNameModel.cameraName = cameraName
            cameraNameModel.registerTime = System.currentTimeMillis()
            realm.copyToRealmOrUpdate(cameraNameModel)
        } }

        // Runs the request on the IO scheduler and delivers the result on the main thread; a
        // non-200 status and a transport error both end in onError with a new Throwable.
        subscriptions.add(rest.addCameraV2(getPin(), cameraId, cameraName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                  { result: NewRequestResult<String> ->
                      if (result.status != 200)
                          this@StreetCameraAddPresenter.onError(Throwable("Request error"))
                  },
                  { t: Throwable? -> this@StreetCameraAddPresenter.onError(Throwable("Exception from rest client")) }
                ))
    }

    /**
     * From page 0 the wizard closes; from page 2 it moves back to page 1.
     */
    fun goBack(currentPage: Int){
        when {
            currentPage == firstPage -> view.showFirstStep()
            else -> view.showStep(currentPage - 1)
        }
    }

    /**
     * On page 0 with fewer than two pages, the serial number page is added first; once it exists,
     * the pager simply advances. On page 1 the view checks the network and enables editing, and
     * other pages do nothing.
     */
    fun onNextClicked(currentPage: Int, totalStepsCount: Int) {
        val nextPage = currentPage + 1

        when {
            currentPage == firstPage && totalStepsCount < 2 -> view.showError(cameraId)
            currentPage == firstPage -> view.showStep(nextPage)
            currentPage == 1 -> view.showNextStep()
        }
    }

    fun goToPage(pageNum: Int) {
        view.showStep(pageNum - 1)
    }

    /**
     * Page 1 re-runs validation so that OK reflects the current input; page 2 switches OK to Done.
     */
    fun onPageChanged(page: Int) {
        when {
            page == 1 -> validateInput()
            page == lastPage -> view.showHome()
            else -> view.showDialog()
        }
    }

    /**
     * Both values are stored even when invalid, so a later retry or a revisit of the page uses the
     * latest entry.
     */
    fun onCameraDataEntered(cameraId: String, cameraName: String) {
        this.cameraId = cameraId
        this.cameraName = cameraName

        val isValid = validateInput()
        if (isValid) view.showLoading()
    }

    fun setCameraId(cameraId: String) {
        this.cameraId = cameraId
    }
}
