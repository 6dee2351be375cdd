// Stand-in for Google Maps (com.google.android.gms.maps): the one served version (17.0.0) is built on
// androidx fragments, which the app's support-library fragments cannot hold, and needs Google Play
// services on the device. Holds only the members the app calls, written from its callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a new line shows: its points in order, width (px) and colour. */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;

    public PolylineOptions add(LatLng... points) { this.points.addAll(Arrays.asList(points)); return this; }

    public PolylineOptions width(float width) { this.width = width; return this; }

    public PolylineOptions color(int color) { this.color = color; return this; }

    public List<LatLng> getPoints() { return points; }

    public float getWidth() { return width; }

    public int getColor() { return color; }
}
