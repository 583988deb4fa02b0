/*
 * Wizard page appended by the host fragment's hideProgress, which puts it at index 1 after the
 * Wi-Fi page; it only inflates a layout.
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

public class InfoTurnOnAddCameraFragment extends LockUnlockFragment {

    /**
     * Takes no arguments; the host adds it whenever the presenter calls hideProgress.
     */
    public static InfoTurnOnAddCameraFragment newInstance() {
        return new InfoTurnOnAddCameraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_camera_info_turn_on_fragment, container, false);
    }
}
