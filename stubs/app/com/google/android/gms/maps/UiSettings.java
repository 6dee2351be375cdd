// Stand-in for Google Maps (com.google.android.gms.maps): the one served version (17.0.0) is built on
// androidx fragments, which the app's support-library fragments cannot hold, and needs Google Play
// services on the device. Holds only the members the app calls, written from its callers.
package com.google.android.gms.maps;

/** The map's switches for zoom buttons and touch gestures. */
public final class UiSettings {
    private boolean zoomControls, gestures = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }

    public boolean isAllGesturesEnabled() { return gestures; }
}
