/*
 * Callback receiving the confirming view plus an hour and a minute value.
 */
package com.dalvavo.gofit2.Components;

import android.view.View;

public interface OnTimeOKClickListener {
    void onOKClick(final View v, final int hour, final int minute);
}
