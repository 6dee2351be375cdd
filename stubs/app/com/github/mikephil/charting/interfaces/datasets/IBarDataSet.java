// Stand-in for MPAndroidChart (com.github.mikephil.charting): no registry reachable here serves it.
// Holds only the members the app calls, written from its callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** What the chart reads from a bar data set. */
public interface IBarDataSet {
    List<BarEntry> getValues();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    String getLabel();

    /** Colour at index, cycling through the set's colours. */
    int getColor(int index);

    List<Integer> getColors();

    boolean isHighlightEnabled();

    int getHighLightColor();
}
