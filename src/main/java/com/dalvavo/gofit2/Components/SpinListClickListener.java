/*
 * Opens a dialog each time the view it is attached to is clicked, with the title in a text view
 * and a number picker that scrolls through the given strings. The picker's value is an index into
 * items. OK copies that index into Selected, passes it to the callback and closes the dialog,
 * while Cancel only closes it. Because Selected lives on the listener, the next dialog opens at
 * the last confirmed index.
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

public class SpinListClickListener implements View.OnClickListener{
    private Context context;
    private String title;
    List<String> items;
    public int Selected;
    private static final String TAG = SpinListClickListener.class.getSimpleName();
    OnOKClickListener okClickListener;

    public SpinListClickListener(Context context , String title ,List<String> items, int Selected,  OnOKClickListener okClickListener)
    {
        this.context = context;
        this.title = title;
        this.items = items;
        this.Selected = Selected;
        this.okClickListener = okClickListener;

    }
    public void Show()
    {
        final Dialog mod = new Dialog(context);
        mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mod.setContentView(R.layout.target_alert);
        TextView txtTitle = mod.findViewById(R.id.text_info);
        txtTitle.setText(title);
        final NumberPicker np = mod.findViewById(R.id.number_picker);
        np.setMinValue(0);
        // Values run from 0 to size-1 so each one maps to a list index; three items give 0..2, so
        // the list must not be empty.
        np.setMaxValue(items.size()-1);
        np.setWrapSelectorWheel(false);
        // The wheel shows these strings in place of the numbers, but getValue still returns the
        // index.
        np.setDisplayedValues(items.toArray(new String[]{}));
        // Selected has to lie inside the 0..size-1 index range set above.
        np.setValue(Selected);
        Button btnOk = mod.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the callback so a later Show() reopens on this choice.
                Selected = np.getValue();
                okClickListener.onOKClick(v, Selected);
                mod.cancel();
            }
        });
        Button btnCancel =  mod.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mod.cancel();
            }
        });
        mod.show();
    }

    @Override
    public void onClick(View v) {
        this.Show();
    }
}
