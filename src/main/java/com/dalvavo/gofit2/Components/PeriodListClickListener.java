/*
 * Shows a dialog with two number pickers that step through two string lists by index. The current
 * Selected1 and Selected2 values set the starting positions. OK stores the pickers' indexes back
 * into these fields and reports them to the callback. Because the stored values become the start
 * on the next opening, the last confirmed choice is remembered, while Cancel leaves both fields
 * unchanged.
 */
package com.dalvavo.gofit2.Components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvavo.gofit2.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.List;

public class PeriodListClickListener implements View.OnClickListener {
    private static final String TAG = PeriodListClickListener.class.getSimpleName();

    private String title;
    private Context context;
    List<String> items1;
    List<String> items2;
    /**
     * Indexes into items1 and items2. Each must lie between 0 and its list size minus one to match
     * a picker position.
     */
    public int Selected1, Selected2;
    OnPeriodOKClickListener okClickListener;

    public PeriodListClickListener(Context context, String title, List<String> items1, int selected1, List<String> items2, int selected2, OnPeriodOKClickListener mOKClickListener) {
        this.context = context;
        this.title = title;
        this.items1 = items1;
        this.items2 = items2;
        this.Selected1 = selected1;
        this.Selected2 = selected2;
        this.okClickListener = mOKClickListener;
    }

    @Override
    public void onClick(View v) {
        final Dialog mod = new Dialog(context);

        mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mod.setContentView(R.layout.autosleep_alert);

        TextView txtTitle = (TextView) mod.findViewById(R.id.text_reminder);
        txtTitle.setText(title);

        // The picker works on indexes 0 to size minus one and shows the list's strings as labels.
        // For example, three items give a range of 0 to 2, and index 1 shows the second string.
        final NumberPicker np1 = (NumberPicker) mod.findViewById(R.id.number_picker_reminder);
        np1.setMinValue(0);
        np1.setMaxValue(items1.size() - 1);
        // With wrapping off, scrolling stops at the first and last entry instead of cycling
        // around.
        np1.setWrapSelectorWheel(false);
        np1.setDisplayedValues(items1.toArray(new String[0]));
        np1.setValue(Selected1);

        final NumberPicker np2 = (NumberPicker) mod.findViewById(R.id.number_reminder);
        np2.setMinValue(0);
        np2.setMaxValue(items2.size() - 1);
        np2.setWrapSelectorWheel(false);
        np2.setDisplayedValues(items2.toArray(new String[0]));
        np2.setValue(Selected2);

        Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are updated before the callback runs, so the callback and any later
                // opening see the same values.
                Selected1 = np1.getValue();
                Selected2 = np2.getValue();
                okClickListener.onOKClick(v, Selected1, Selected2);
                mod.cancel();
            }
        });

        Button btnCancel = (Button) mod.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mod.cancel();
            }
        });

        mod.show();
    }
}
