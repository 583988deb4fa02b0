/*
 * Fragment that inflates the street-camera connect layout. Its lifecycle overrides only call the
 * parent class, so any behaviour beyond the layout comes from LockUnlockFragment.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.street_dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.priridex.cesar.home.R
import ru.priridex.cesar.home.ui.camera.addcamera.LockUnlockFragment

class StreetCameraAddConnectFragment: LockUnlockFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): StreetCameraAddConnectFragment {
            return StreetCameraAddConnectFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.add_camera_street_connect_fragment, container, false)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
