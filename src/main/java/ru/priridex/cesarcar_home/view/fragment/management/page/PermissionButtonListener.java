/*
 * Handles taps on the map tab by asking for fine location permission through Dexter before any
 * navigation. A composite listener sends the outcome both to PermissionResultListener, which calls
 * back into the fragment, and to a snackbar on the fragment's root view that offers a settings
 * button on denial. The four tab buttons are kept so the grant path can restyle them.
 */
package ru.priridex.cesarcar_home.view.fragment.management.page;

import android.view.View;
import android.widget.ImageButton;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import ru.priridex.cesarcar_home.R;

public class PermissionButtonListener implements View.OnClickListener {
    public final PageHistoryFragment fragment;
    public final ImageButton controlButton;
    public final ImageButton historyButton;
    public final ImageButton infoButton;
    public final ImageButton mapButton;

    public PermissionButtonListener(PageHistoryFragment pageHistoryFragment, ImageButton mapButton, ImageButton controlButton,
                                    ImageButton historyButton, ImageButton infoButton) {
        fragment = pageHistoryFragment;
        this.mapButton = mapButton;
        this.controlButton = controlButton;
        this.historyButton = historyButton;
        this.infoButton = infoButton;
    }

    @Override
    public void onClick(View v) {
        PermissionListener permissionListener = new PermissionResultListener(this);

        CompositePermissionListener compositePermissionListener =
                new CompositePermissionListener(permissionListener, SnackbarOnDeniedPermissionListener.Builder.with(fragment.rootView, R.string.location_permission_denied_feedback)
                        .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                        .build());

        // fragment.hostActivity and rootView are set in onCreateView before setupBottomMenu
        // attaches this listener, so they are non-null when a tap arrives.
        Dexter.withActivity(fragment.hostActivity)
                .withPermission("android.permission.ACCESS_FINE_LOCATION")
                .withListener(compositePermissionListener)
                .check();
    }
}
