// Stand-in for MPAndroidChart (com.github.mikephil.charting): no registry reachable here serves it.
// Holds only the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The chart's legend; only its on/off switch is used. */
public class Legend extends ComponentBase {
}
