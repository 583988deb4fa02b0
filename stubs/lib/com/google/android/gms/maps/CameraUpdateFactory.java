// Stand-in for the Google Maps Android API (CameraUpdateFactory): the Maps API needs the Play services app, a host
// program these machines don't have. The moves are computed in Web Mercator, as Maps does (a 256 dp world
// at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, view) -> cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, view) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** Fits the bounds into the map view less the padding on each side; needs a laid-out map view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, view) -> {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                        + " Most likely, layout has not yet occured for the map view.");
            }
            double world = Projection.worldSize(view, 0);
            double west = Projection.worldX(bounds.southwest.longitude, world);
            double east = Projection.worldX(bounds.northeast.longitude, world);
            double north = Projection.worldY(bounds.northeast.latitude, world);
            double south = Projection.worldY(bounds.southwest.latitude, world);
            double scale = Math.min(Math.max(view.getWidth() - 2 * padding, 0) / (east - west),
                    Math.max(view.getHeight() - 2 * padding, 0) / (south - north));
            float zoom = (float) (Math.log(scale) / Math.log(2));
            LatLng center = new LatLng(Projection.latitude((north + south) / 2, world),
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new CameraPosition(center, zoom, 0, 0);
        });
    }
}
