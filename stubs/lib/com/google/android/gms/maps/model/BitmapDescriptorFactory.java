// Stand-in for the Google Maps Android API (model.BitmapDescriptorFactory): the Maps API needs the Play services
// app, a host program these machines don't have.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
