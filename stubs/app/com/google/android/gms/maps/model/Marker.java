// Stand-in for Google Maps (com.google.android.gms.maps): the one served version (17.0.0) is built on
// androidx fragments, which the app's support-library fragments cannot hold, and needs Google Play
// services on the device. Holds only the members the app calls, written from its callers.
package com.google.android.gms.maps.model;

/** A marker on the map: position, title and icon. */
public final class Marker {
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public void setPosition(LatLng position) { this.position = position; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public BitmapDescriptor getIcon() { return icon; }
}
