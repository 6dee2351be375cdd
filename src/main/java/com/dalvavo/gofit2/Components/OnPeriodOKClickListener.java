/*
 * Callback receiving the confirming view and the two chosen picker indexes.
 */
package com.dalvavo.gofit2.Components;

import android.view.View;

public interface OnPeriodOKClickListener {
    void onOKClick(final View v, final int selected1, final int selected2);
}
