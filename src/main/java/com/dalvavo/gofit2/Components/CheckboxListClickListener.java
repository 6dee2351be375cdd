/*
 * Opens a dialog listing CheckboxListItem rows, built either by calling Show or through the click
 * that triggers it. The adapter writes each tick straight into the shared Items list. OK collects
 * those flags in list order, passes them to the callback and closes the dialog. Cancel only closes
 * the dialog.
 */
package com.dalvavo.gofit2.Components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.gofit2.R;

import java.util.ArrayList;
import java.util.List;

public class CheckboxListClickListener implements View.OnClickListener {
    private static final String TAG = CheckboxListClickListener.class.getSimpleName();

    private String title;
    private Context context;
    List<CheckboxListItem> Items;
    OnCheckClickListener okClickListener;

    public CheckboxListClickListener(Context context, String title, List<CheckboxListItem> items, OnCheckClickListener mOKClickListener) {
        this.context = context;
        this.title = title;
        this.Items = items;
        this.okClickListener = mOKClickListener;
    }

    /**
     * Builds a fresh dialog on each call, so nothing carries over between openings except the
     * flags stored in Items.
     */
    public void Show() {
        final Dialog mod = new Dialog(context);

        mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mod.setContentView(R.layout.setup_alert);

        TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
        txtTitle.setText(title);

        ListView listView = (ListView) mod.findViewById(R.id.list_alert);

        final CheckboxListAdapter listAdapter = new CheckboxListAdapter(context, R.layout.list_item, R.id.tvContent, R.id.chbContent, Items);

        listView.setAdapter(listAdapter);

        Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Produces one Boolean per item, in list order. For example, three items with only
                // the middle one ticked give [false, true, false].
                List<Boolean> results = new ArrayList<>();
                for (CheckboxListItem item:Items)
                    results.add(item.Check);

                okClickListener.onOKClick(v, results);
                mod.cancel();
            }
        });

        Button btnCancel = (Button) mod.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticks made before Cancel are not undone; they stay in Items and appear again on
                // the next opening.
                mod.cancel();
            }
        });

        mod.show();
    }

    @Override
    public void onClick(View v) {
        Show();
    }
}
