// Stand-in for MPAndroidChart (com.github.mikephil.charting): no registry reachable here serves it.
// Holds only the members the app calls, written from its callers.
package com.github.mikephil.charting.highlight;

/** The entry the user touched: its x/y value and the index of its data set. */
public class Highlight {
    private final float x, y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public int getDataSetIndex() { return dataSetIndex; }
}
