/*
 * Callback receiving the confirming view and the index of the chosen row.
 */
package com.dalvavo.gofit2.Components;

import android.view.View;

public interface OnOKClickListener {
    void onOKClick(final View v, final int selected);
}
