/*
 * Screen for adding a camera by hand: it shows a close button, an auto-scan button and a grid of
 * camera types from ManualAddCameraAdapter. Inheriting from LockUnlockFragment keeps the drawer
 * locked while the screen is shown. Every user action is forwarded to the host activity through
 * MainParentScreenContract. If the host does not implement that contract, the action does nothing.
 */
package ru.priridex.cesar.home.ui.camera.addcamera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.adapters.GridSpacingItemDecoration
import ru.priridex.cesar.home.interfaces.cameracontract.MainParentScreenContract

class ManualAddCameraFragment: LockUnlockFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): Fragment = ManualAddCameraFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Pans the window instead of resizing it when the soft keyboard opens.
        activity!!.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return inflater.inflate(R.layout.dialog_manual_add_camera_layout, container, false)
    }

    override fun onDestroyView() {
        // Relies on the base class, which unlocks the drawer here.
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            closeDialog()
        }
        requireView().findViewById<TextView>(R.id.btn_auto_scan).setOnClickListener {
            startAutoScan()
        }
        requireView().findViewById<RecyclerView>(R.id.manual_camera_list).addItemDecoration(
            GridSpacingItemDecoration(2, 0, true)
        )
        val adapter = ManualAddCameraAdapter()
        requireView().findViewById<RecyclerView>(R.id.manual_camera_list).adapter = adapter
        // Set before the list lays out its first rows, since each holder keeps the listener it
        // gets when created.
        adapter.listener = object: Listener {
            override fun onManualCameraSelected(type: ManualCameraType) {
                // V1, V3, V5 and V7 go to showEmptyList; V2 and V4 call showTitle with an empty
                // string.
                when (type) {
                    ManualCameraType.V1 -> {
                        goToNextStep()
                    }

                    ManualCameraType.V2 -> {
                        showManualStep()
                    }

                    ManualCameraType.V3 -> {
                        goToNextStep()
                    }

                    ManualCameraType.V4 -> {
                        showManualStep()
                    }

                    ManualCameraType.V5 -> {
                        goToNextStep()
                    }

                    ManualCameraType.V7 -> {
                        goToNextStep()
                    }
                }
            }
        }
    }

    /**
     * Each helper below is a no-op when the fragment is detached or the host lacks the contract.
     */
    private fun goToNextStep() {
        activity?.let {
            if (it is MainParentScreenContract) {
                it.showEmptyList()
            }
        }
    }

    private fun showManualStep() {
        activity?.let {
            if (it is MainParentScreenContract) {
                it.showTitle("")
            }
        }
    }

    /**
     * Hands over to the host's QR-scanning add-camera flow.
     */
    private fun startAutoScan() {
        activity?.let {
            if (it is MainParentScreenContract) {
                it.openAddCamera()
            }
        }
    }

    fun closeDialog() {
        activity?.let {
            if (it is MainParentScreenContract) {
                it.closeScreen()
            }
        }
    }
}
