/*
 * First wizard page, the only one the host fragment's adapter starts with, so it sits at index 0
 * and gets the step 0 title.
 */
package ru.priridex.cesar.home.ui.camera.addcamera.office_dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.camera.addcamera.LockUnlockFragment;

public class InfoWifiAddCameraFragment extends LockUnlockFragment {

    /**
     * Takes no arguments; the host creates it once in onViewCreated when it builds the page
     * adapter.
     */
    public static InfoWifiAddCameraFragment newInstance() {
        return new InfoWifiAddCameraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_camera_info_wifi_fragment, container, false);
    }
}
