/*
 * Wizard page shown by the host fragment's showEmptyState; it only inflates its layout and
 * inherits all behavior from LockUnlockFragment.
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

public class ConnectAddCameraFragment extends LockUnlockFragment {

    /**
     * Takes no arguments, so every instance inflates the same static connect layout.
     */
    public static ConnectAddCameraFragment newInstance() {
        return new ConnectAddCameraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_camera_connect_fragment, container, false);
    }
}
