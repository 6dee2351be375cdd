// Stand-in for MPAndroidChart (com.github.mikephil.charting): no registry reachable here serves it.
// Holds only the members the app calls, written from its callers.
package com.github.mikephil.charting.data;

/** A bar: a single y value, or a stack of values (y is then their sum; a null stack counts 0). */
public class BarEntry extends Entry {
    private float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        yVals = vals;
    }

    private static float sum(float[] vals) {
        float s = 0;
        if (vals != null)
            for (float v : vals) s += v;
        return s;
    }

    public float[] getYVals() { return yVals; }

    public boolean isStacked() { return yVals != null; }
}
