// Stand-in for the Google Maps Android API (OnMapReadyCallback): the Maps API needs the Play services app, a host
// program these machines don't have.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
