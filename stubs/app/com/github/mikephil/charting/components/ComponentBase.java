// Stand-in for MPAndroidChart (com.github.mikephil.charting): no registry reachable here serves it.
// Holds only the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of a chart that can be switched on or off, with its text colour and size (sp). */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    public void setTextColor(int color) { mTextColor = color; }

    public int getTextColor() { return mTextColor; }

    public void setTextSize(float size) { mTextSize = size; }

    public float getTextSize() { return mTextSize; }
}
