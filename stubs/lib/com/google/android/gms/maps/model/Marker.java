// Stand-in for the Google Maps Android API (model.Marker): the Maps API needs the Play services app, a host
// program these machines don't have. A marker the GoogleMap keeps (it can't be drawn).
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean draggable;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** The point of the image (fractions of its width and height) placed at the position. */
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
