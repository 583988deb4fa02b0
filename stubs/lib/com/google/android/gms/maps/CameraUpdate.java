// Stand-in for the Google Maps Android API (CameraUpdate): the Maps API needs the Play services app, a host program
// these machines don't have. A camera move: computes the new camera position from the current one and the
// map view's size.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, View mapView);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
