// Stand-in for Google Play services location (LocationServices): the Play services app is a host program these
// machines don't have. Entry points: the API to build a GoogleApiClient with, and the settings API.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
