/*
 * Shows the cap view inside logo for a camera-only pin; it never hides it, so a reused view keeps
 * it visible.
 */
package ru.priridex.cesar.home.util;

import android.view.View;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;

public class CapUtils {
    public static void createCap(PinModelRealm pinModel, View logo) {
        if (pinModel.isCameraOnly()) {
            logo.findViewById(R.id.cap).setVisibility(View.VISIBLE);
        }
    }
}
