// Stand-in for Google Maps (com.google.android.gms.maps): the one served version (17.0.0) is built on
// androidx fragments, which the app's support-library fragments cannot hold, and needs Google Play
// services on the device. Holds only the members the app calls, written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: turns the current camera position into the new one. */
public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current);
    }

    private final Move move;

    CameraUpdate(Move move) { this.move = move; }

    CameraPosition apply(CameraPosition current) { return move.apply(current); }
}
