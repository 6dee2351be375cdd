// Stand-in for MPAndroidChart (com.github.mikephil.charting): no registry reachable here serves it.
// Holds only the members the app calls, written from its callers.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into the label the chart draws for it. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
