// Stand-in for the Google Maps Android API (Projection): the Maps API needs the Play services app, a host program
// these machines don't have. Screen points of map positions for the current camera, in Web Mercator with a
// 256 dp world at zoom 0 (tilt and bearing are not drawn).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final View mapView;

    Projection(CameraPosition camera, View mapView) {
        this.camera = camera;
        this.mapView = mapView;
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldSize(mapView, camera.zoom);
        double x = worldX(location.longitude, world) - worldX(camera.target.longitude, world);
        double y = worldY(location.latitude, world) - worldY(camera.target.latitude, world);
        return new Point((int) Math.round(x + mapView.getWidth() / 2.0), (int) Math.round(y + mapView.getHeight() / 2.0));
    }

    static double worldSize(View mapView, float zoom) {
        return 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    static double worldY(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double latitude(double worldY, double world) {
        double n = Math.PI * (1 - 2 * worldY / world);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
