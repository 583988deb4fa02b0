/*
 * Shows the wizard's first page, a static layout inflated from add_camera_street_turn_on; it holds
 * no state and is built through create() for the page adapter's initial list.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.street_dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.ui.camera.addcamera.LockUnlockFragment

class StreetCameraAddInfoTurnOnFragment : LockUnlockFragment() {
    companion object {
        @JvmStatic
        fun create(): StreetCameraAddInfoTurnOnFragment {
            return StreetCameraAddInfoTurnOnFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_camera_street_turn_on, container, false)
    }

}
