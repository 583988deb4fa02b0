/*
 * Drives a three-page camera-adding wizard hosted in a ViewPager. It forwards button clicks and
 * page changes to StreetCameraAddPresenter and carries out the view calls the presenter makes
 * back. The pager starts with one page, and later pages are appended to the adapter as the flow
 * reaches them: showError adds the serial number page and showLoading adds the connection page.
 * The adapter's page count is therefore part of the state the presenter branches on. The adapter
 * exists from onAttach, and the presenter exists from onViewCreated until onDestroy cancels its
 * requests.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.street_dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.dialog_add_camera_layout.*

import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.adapters.AddCameraPageAdapter
import ru.priridex.cesar.home.injection.Injectors
import ru.priridex.cesar.home.interfaces.cameracontract.IEditableAddCameraContract
import ru.priridex.cesar.home.interfaces.cameracontract.MainParentScreenContract
import ru.priridex.cesar.home.interfaces.cameracontract.OnFragmentAddListener
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.ui.camera.addcamera.LockUnlockFragment
import ru.priridex.cesarcar_home.utils.Utils

class StreetCameraAddFragment : LockUnlockFragment(),
        ViewPager.OnPageChangeListener, OnFragmentAddListener,
        StreetCameraAddView{

    /**
     * Created in onViewCreated, so it is null for calls that arrive before the view exists; every
     * use goes through ?. for that reason.
     */
    private var presenter: StreetCameraAddPresenter? = null

    /**
     * Built in onAttach with only the turn-on page; showError and showLoading append pages to it
     * later.
     */
    private var pageAdapter: AddCameraPageAdapter? = null

    private fun setupIndicator(){
        indicator.setFillColor(ContextCompat.getColor(activity!!, R.color.colorAccent))
        indicator.setPageColor(ContextCompat.getColor(activity!!, R.color.color_dialog_button))
        indicator.setViewPager(view_pager)
        indicator.setDrawItemsCount(3)
        indicator.setSnap(false)
    }

    private fun setupViewPager(){
        val vp = view_pager
        vp.adapter = pageAdapter
        vp.setScrolled(false)
        // Keeps up to three pages on each side of the current one alive, so pages already added
        // are not torn down while paging back and forth.
        vp.offscreenPageLimit = 3
    }

    /**
     * Step 0 labels the left button Cancel and later steps label it Back; OK is disabled only on
     * step 2, the last page.
     */
    private fun updateButtons(step: Int) {
        btn_ok.setEnabled(step != 2)
        btn_cancel.setText(if (step == 0) getString(R.string.cancel) else getString(R.string.btn_back))
    }

    private fun updateTitle(step: Int) {
        // Returns without change when the title view is absent; steps outside 0 to 2 leave the
        // title as it was.
        val titleTextView = tv_title as TextView? ?: return

        when {
            step == 0 -> titleTextView.setText(R.string.add_camera_dialog_turn_on_title)
            step == 1 -> titleTextView.setText(R.string.add_camera_dialog_serial_number_title)
            step == 2 -> titleTextView.setText(R.string.add_camera_dialog_connection_title)
        }
    }

    private fun setErrorFrameVisibility(visibility: Int){
        frame_error?.visibility = visibility
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter is created before the view with the turn-on page as its only page, and this
        // fragment is passed as the OnFragmentAddListener that receives onFragmentAdded.
        pageAdapter = AddCameraPageAdapter(
                childFragmentManager,
                1,
                listOf(StreetCameraAddInfoTurnOnFragment.create()),
                this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Makes the window pan rather than resize when the keyboard opens.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return inflater.inflate(R.layout.dialog_add_camera_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any add-camera request still in flight.
        presenter?.unsubscribe()
    }

    /**
     * Title and buttons are set first so that presenter.onPageChanged can override the OK state;
     * for example, page 1 with invalid input ends with OK disabled through hideLoading.
     */
    override fun onPageSelected(position: Int) {
        updateTitle(position)
        updateButtons(position)

        presenter?.onPageChanged(position)
    }

    override fun onFragmentAdded(position: Int) {
        // The presenter shows the page before the reported position, so position 2 moves the pager
        // to page 1.
        presenter?.goToPage(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so page changes while stopped are not
        // reported to the presenter.
        view_pager?.addOnPageChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        view_pager?.removeOnPageChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing bundle and a missing key both give an empty id.
        val cameraId = arguments?.getString("camera_id", "") ?: ""
        // The layout opens on the office wizard's column; this wizard shows its own instead.
        view.findViewById<View>(R.id.office_column).visibility = View.GONE
        view.findViewById<View>(R.id.street_column).visibility = View.VISIBLE

        setupViewPager()
        setupIndicator()

        presenter = StreetCameraAddPresenter(this)
        presenter?.setCameraId(cameraId)

        // The close button leaves the whole wizard rather than stepping back.
        btn_close.setOnClickListener(){
            showFirstStep()
        }

        btn_ok.setOnClickListener() {
            val vp = view_pager ?: return@setOnClickListener
            // The current page and page count let the presenter decide whether the next page must
            // be added before advancing.
            presenter?.onNextClicked(vp.currentItem, vp.adapter!!.count)
        }

        btn_cancel.setOnClickListener(){
            val vp = view_pager ?: return@setOnClickListener
            presenter?.goBack(vp.currentItem)
        }

        // Retries the request with the id and name already stored in the presenter, then hides the
        // error frame.
        btn_repeat.setOnClickListener() {
            presenter?.addCamera(Injectors.getInjector(requireContext()).restService)
            setErrorFrameVisibility(View.GONE)
        }

        btn_done.setOnClickListener() {
            onDone()
        }
    }

    /**
     * Called by the presenter when the add request fails or returns a status other than 200.
     */
    override fun showCancel() {
        tv_error?.setText(R.string.something_goes_wrong)
        setErrorFrameVisibility(View.VISIBLE)
    }

    /**
     * Closes the screen and hides the menu that showLoading made visible.
     */
    fun onDone(){
        showFirstStep()
        val task = activity
        if (task is MainParentScreenContract) {
            task.setMenuVisible(false)
        }
    }

    /**
     * Reached when OK is pressed on page 1. Without network it only shows a toast; otherwise it
     * enables editing on the page at index 1 if that page implements IEditableAddCameraContract.
     */
    override fun showNextStep() {
        if (activity == null) return

        if (!Utils.isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show()
            return
        }
        val pageAdapterLocal = pageAdapter ?: return

        val fragment = pageAdapterLocal.getItem(1)

        if (fragment is IEditableAddCameraContract) {
            val contract = fragment
            contract.enableEditing()
        }
    }

    override fun showSuccess() {
        frame_success?.visibility = View.VISIBLE
    }

    /**
     * With two pages or fewer, this appends the connection page, starts the add request and shows
     * the menu. Once that page already exists, it only moves the pager to index 3.
     */
    override fun showLoading() {
        val pageAdapterLocal = pageAdapter ?: return

        if (pageAdapterLocal.getCount() <= 2) {
            pageAdapterLocal
                    .addFragment(StreetCameraAddConnectFragment.newInstance())

            presenter?.addCamera(Injectors.getInjector(requireContext()).restService)

            val task = requireActivity()
            (task as MainTabScreen).setMenuVisible(true)
            return
        }
        showStep(3)
    }

    /**
     * Used when validation fails; it keeps the Next label but disables OK.
     */
    override fun hideLoading() {
        val view = btn_ok
        if (view != null) {
            view.setText(R.string.btn_next)
            btn_ok.setEnabled(false)
        }
    }

    /**
     * Used for valid input and for page 0; it enables OK and labels the left button Back.
     */
    override fun showDialog() {
        val view = btn_ok
        if (view != null) {
            view.setText(R.string.btn_next)
            btn_ok.setEnabled(true)
        }
        btn_cancel?.setText(R.string.btn_back)
    }

    override fun showStep(step: Int){
        view_pager?.setCurrentItem(step, true)
    }

    /**
     * Closes the screen only when the host activity implements MainParentScreenContract; otherwise
     * nothing happens.
     */
    override fun showFirstStep(){
        val task = activity
        if (task is MainParentScreenContract) {
            (task as MainParentScreenContract).closeScreen()
        }
    }

    /**
     * Used on the last page; it labels OK Done and disables it.
     */
    override fun showHome(){
        val view = btn_ok
        if (view != null) {
            view.setText(R.string.done)
            btn_ok.setEnabled(false)
        }
    }

    /**
     * Appends the serial number page built from the camera id; the pager itself is not moved here.
     */
    override fun showError(cameraId: String){
        pageAdapter?.addFragment(StreetCameraAddSerialNumberFragment.newInstance(cameraId))
    }

    /**
     * Hands the entered id and name to the presenter, which stores and validates them and, if they
     * are valid, calls showLoading.
     */
    override fun showCredentials(cameraId: String, cameraName: String) {
        presenter?.onCameraDataEntered(cameraId, cameraName)
    }

    companion object {
        @JvmStatic
        fun newInstance(cameraId: String): StreetCameraAddFragment {
            val fragment = StreetCameraAddFragment()
            val args = Bundle()
            args.putString("camera_id", cameraId)
            fragment.arguments = args
            return fragment
        }

    }
}
