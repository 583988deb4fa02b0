/*
 * Wizard page appended at index 3 by the host fragment's showCameraAdded; it only inflates its
 * layout from LockUnlockFragment's base.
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

public class InfoQrAddCameraFragment extends LockUnlockFragment {

    /**
     * Takes no arguments; the host adds it only while the adapter holds three pages or fewer.
     */
    public static InfoQrAddCameraFragment newInstance() {
        return new InfoQrAddCameraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_camera_info_qr_fragment, container, false);
    }
}
