/*
 * Callback receiving the confirming view and one checked flag per list item.
 */
package com.dalvavo.gofit2.Components;

import android.view.View;

import java.util.List;

public interface OnCheckClickListener {
    void onOKClick(final View v, final List<Boolean> Checks);
}
