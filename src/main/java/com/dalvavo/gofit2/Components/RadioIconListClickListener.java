/*
 * Shows a single-choice dialog of icon rows using RadioIconListAdapter. The adapter's Selected
 * value drives what is drawn, while this listener's Selected value is what persists between
 * openings. A tap on a row updates both values and redraws the list. OK passes the adapter's index
 * to the callback, then closes the dialog.
 */
package com.dalvavo.gofit2.Components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.gofit2.R;

import java.util.List;

public class RadioIconListClickListener implements View.OnClickListener {
    private static final String TAG = RadioIconListClickListener.class.getSimpleName();

    private String title;
    private Context context;
    List<RadioIconListItem> items;
    /**
     * The index passed to the adapter, and the row marked as checked on each opening. Taps change
     * it at once, so after Cancel it still holds the last tapped row.
     */
    public int Selected;
    OnOKClickListener okClickListener;

    public RadioIconListClickListener(Context context, String title, List<RadioIconListItem> items, int selected, OnOKClickListener mOKClickListener) {
        this.context = context;
        this.title = title;
        this.items = items;
        this.Selected = selected;
        this.okClickListener = mOKClickListener;
    }

    @Override
    public void onClick(View v) {
        final Dialog mod = new Dialog(context);

        mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mod.setContentView(R.layout.setup_alert);

        TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
        txtTitle.setText(title);

        ListView listView = (ListView) mod.findViewById(R.id.list_alert);
        // Single-choice mode marks the starting row as checked in the ListView itself, alongside
        // the adapter's own radio state.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(Selected, true);

        final RadioIconListAdapter listAdapter = new RadioIconListAdapter(context, R.layout.walk_list_item_custom, R.id.text_item_name, R.id.checkButton_check,
                                                                R.id.img_custom, items, Selected);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing after the change moves the checked radio and the selected icon to the
                // tapped row. For example, tapping row 0 while row 3 is selected swaps both their
                // icons.
                listAdapter.Selected = position;
                listAdapter.notifyDataSetChanged();
                Selected = position;
            }
        });

        Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index from the adapter, which every tap has already updated.
                Selected = listAdapter.Selected;
                okClickListener.onOKClick(v, Selected);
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
