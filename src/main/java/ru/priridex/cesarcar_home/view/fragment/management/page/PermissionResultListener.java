/*
 * Relays Dexter's result for the location permission to the fragment held by the
 * PermissionButtonListener: a grant opens the location screen with the stored tab buttons, a
 * denial goes to handlePermissionDenied, and a rationale request shows the fragment's dialog with
 * the token.
 */
package ru.priridex.cesarcar_home.view.fragment.management.page;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class PermissionResultListener implements PermissionListener {

    public final PermissionButtonListener buttonListener;

    public PermissionResultListener(PermissionButtonListener listener) {
        buttonListener = listener;
    }

    /**
     * Passes the permission name and whether the user chose not to be asked again.
     */
    public void onPermissionDenied(PermissionDeniedResponse response) {
        buttonListener.fragment.handlePermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
    }

    public void onPermissionGranted(PermissionGrantedResponse response) {
        buttonListener.fragment.openLocationScreen(response.getPermissionName(),
                buttonListener.mapButton,
                buttonListener.controlButton,
                buttonListener.historyButton,
                buttonListener.infoButton);
    }

    /**
     * The rationale dialog is shown without blocking; its buttons continue or cancel the request.
     */
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        buttonListener.fragment.showPermissionRationale(token);
    }
}
