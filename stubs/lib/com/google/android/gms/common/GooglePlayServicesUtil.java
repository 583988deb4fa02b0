// Stand-in for Google Play services (play-services-base, the old static helper): the Play services app is a host
// program these machines don't have; it answers as GoogleApiAvailability does.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode);
    }
}
