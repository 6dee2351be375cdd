// Stand-in for MPAndroidChart (com.github.mikephil.charting): no registry reachable here serves it.
// Holds only the members the app calls, written from its callers.
package com.github.mikephil.charting.utils;

/** A point in pixels, e.g. a marker's offset from the point it marks. */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
