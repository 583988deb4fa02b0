// Stand-in for the Google Maps Android API (model.BitmapDescriptor): the Maps API needs the Play services app, a
// host program these machines don't have. Names the image of a marker (a drawable resource).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(resource " + resourceId + ")";
    }
}
