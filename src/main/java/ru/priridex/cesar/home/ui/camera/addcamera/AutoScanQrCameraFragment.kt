/*
 * Scans codes with the device camera and turns each decoded text into navigation: the text goes to
 * the view model, and the ui state it emits decides whether to open a street screen, show an
 * office list, or return with an error toast. onViewCreated sets up the view model, asks for
 * camera permission, locks the drawer, wires the buttons and the state observer, and builds the
 * scanner last. After that, onResume starts the preview, onPause releases the camera and
 * onDestroyView unlocks the drawer. Navigation goes through the host activity, which is cast to
 * MainTabScreen or checked against MainParentScreenContract.
 */
package ru.priridex.cesar.home.ui.camera.addcamera

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.interfaces.cameracontract.MainParentScreenContract
import ru.priridex.cesar.home.ui.Main.MainTabScreen
import ru.priridex.cesar.home.util.NotifyUtils

class AutoScanQrCameraFragment : LockUnlockFragment() {

    /**
     * Assigned in onViewCreated before the scanner exists, so decode callbacks can always reach
     * it.
     */
    lateinit var vm: AutoScanQrCameraViewModel

    /**
     * Assigned only in setupBarScanner, so onResume and onPause depend on onViewCreated having run
     * first.
     */
    lateinit var scannerView: CodeScanner

    fun requestCameraPermission() {
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.CAMERA)
            .withListener(object : PermissionListener {

                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                }

                // Called by Dexter when the user has already declined once; the request waits
                // until the token is continued or cancelled.
                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    showPermissionRationale(token)
                }
            }).check()
    }

    fun setupBarScanner() {
        // requireView succeeds here because this runs from onViewCreated, after the layout holding
        // barcodeView is inflated.
        scannerView = CodeScanner(requireContext(), requireView().findViewById<CodeScannerView>(R.id.barcodeView))
        scannerView.apply {
            camera = -1
            formats = CodeScanner.ALL_FORMATS
            autoFocusMode = AutoFocusMode.CONTINUOUS
            scanMode = ScanMode.SINGLE
            isAutoFocusEnabled = true
            isFlashEnabled = false
            isTouchFocusEnabled = true
            decodeCallback = DecodeCallback {
                // The decode callback does not run on the main thread, so the result is posted to
                // the UI thread before it reaches the view model.
                requireActivity().runOnUiThread {
                    vm.onCodeScanned(it.text)
                }
            }
            errorCallback = ErrorCallback {
                requireActivity().runOnUiThread {
                    // Falls back to toString when the exception has no localized message, so the
                    // toast never shows null.
                    NotifyUtils(requireContext()).showRedToast(it.localizedMessage ?: it.toString())
                }
            }
        }
    }

    fun showPermissionRationale(token: PermissionToken) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_rationale_title)
            .setMessage(R.string.call_permission_rationale_message)
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                token.cancelPermissionRequest()
            }
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                token.continuePermissionRequest()
            }
            .setOnDismissListener { token.cancelPermissionRequest() }
            .show()
    }

    //region Life Cycle

    companion object {

        @JvmStatic
        fun newInstance(): Fragment {
            return AutoScanQrCameraFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_camera_auto_scan, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unlockDrawer2()
    }

    override fun onPause() {
        super.onPause()
        // Frees the camera while the fragment is not visible; onResume starts the preview again.
        scannerView.releaseResources()
    }

    override fun onResume() {
        super.onResume()
        scannerView.startPreview()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model instance survives configuration changes.
        vm = ViewModelProviders.of(this).get(AutoScanQrCameraViewModel::class.java)
        requestCameraPermission()
        // Keeps the navigation drawer closed while scanning; onDestroyView unlocks it again.
        lockDrawer2()

        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            // The type check comes before the cast, so back does nothing if the host does not
            // implement the contract.
            if (activity != null && activity is MainParentScreenContract) {
                val activity = activity as MainParentScreenContract?
                activity!!.closeScreen()
            }
        }
        requireView().findViewById<TextView>(R.id.manual_add_btn).setOnClickListener {
            finishParentScreen()
        }

        // NONE leaves through refreshCameras with a red toast; STREET and OFFICE show a green
        // toast with the camera description, then open the street screen with the serial or show
        // the office list.
        vm.uiState.observeSingle(viewLifecycleOwner, Observer { data ->
            val detectMsg = getString(R.string.auto_qr_scanner_detected_camera)
            when (data.type) {
                WizardType.NONE -> {
                    finishParentScreen()
                    NotifyUtils(requireContext()).
                        showRedToast(getString(R.string.auto_scan_cannot_recognize))
                }
                WizardType.STREET -> {
                    NotifyUtils(requireContext()).
                        showGreenToast(detectMsg + " " + data.cameraDescription)
                    openStreetScreen(data.serial)
                }
                WizardType.OFFICE -> {
                    NotifyUtils(requireContext()).
                        showGreenToast(detectMsg + " " + data.cameraDescription)
                    navigateToOffice()
                }
            }
        })

        // Built after the observer is registered, so a decoded code always has a listener for the
        // state it produces.
        setupBarScanner()
    }

    fun finishParentScreen() {
        if (activity != null && activity is MainParentScreenContract) {
            val activity = activity as MainParentScreenContract?
            activity!!.refreshCameras()
        }
    }

    private fun lockDrawer2() {
        // Throws ClassCastException if the host activity is not MainTabScreen.
        val mainTabScreen = requireActivity() as MainTabScreen
        val mDrawerToggle = mainTabScreen.drawerToggle
        mDrawerToggle.setDrawerIndicatorEnabled(true)
        val drawerLayout = mainTabScreen.findViewById<View>(R.id.drawer_layout) as DrawerLayout
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun unlockDrawer2() {
        val mainTabScreen = requireActivity() as MainTabScreen
        val mDrawerToggle = mainTabScreen.drawerToggle
        mDrawerToggle.setDrawerIndicatorEnabled(true)
        val drawerLayout = mainTabScreen.findViewById<View>(R.id.drawer_layout) as DrawerLayout
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    //endregion

    //region Fragment Contract Methods

    fun navigateToOffice() {
        if (activity != null && activity is MainParentScreenContract) {
            val activity = activity as MainParentScreenContract?
            activity!!.showEmptyList()
        }
    }

    fun openStreetScreen(serial: String) {
        if (activity != null && activity is MainParentScreenContract) {
            val activity = activity as MainParentScreenContract?
            activity!!.showTitle(serial)
        }
    }

    //endregion
}
