// Stand-in for Google Maps (com.google.android.gms.maps): the one served version (17.0.0) is built on
// androidx fragments, which the app's support-library fragments cannot hold, and needs Google Play
// services on the device. Holds only the members the app calls, written from its callers.
package com.google.android.gms.maps;

import android.content.Context;

/** Prepares the map classes before use; nothing needs preparing here. */
public final class MapsInitializer {
    private static boolean initialized;

    private MapsInitializer() {
    }

    public static synchronized void initialize(Context context) { initialized = true; }

    public static synchronized boolean isInitialized() { return initialized; }
}
