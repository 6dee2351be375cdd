// Stand-in for Google Maps (com.google.android.gms.maps): the one served version (17.0.0) is built on
// androidx fragments, which the app's support-library fragments cannot hold, and needs Google Play
// services on the device. Holds only the members the app calls, written from its callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holding one map. Its owner forwards onCreate, onResume, onPause and onDestroy;
 * getMapAsync hands the map to the callback on the main thread once onCreate has been called.
 */
public class MapView extends FrameLayout {
    private GoogleMap map;
    private boolean created, resumed;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : pending) getMapAsync(callback);
        pending.clear();
    }

    public void onResume() { resumed = true; }

    public boolean isResumed() { return resumed; }

    public void onPause() { resumed = false; }

    public void onDestroy() { created = false; }

    public boolean isCreated() { return created; }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (!created) {
            pending.add(callback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(getMap()));
    }

    /** This view's map (made on first use). */
    public GoogleMap getMap() {
        if (map == null) map = new GoogleMap();
        return map;
    }
}
