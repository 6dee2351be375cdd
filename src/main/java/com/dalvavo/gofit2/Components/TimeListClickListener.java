package com.dalvavo.gofit2.Components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvavo.gofit2.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with an hour picker and a minute picker. The hour picker runs over 0..23 and labels each
 * hour in 24-hour or 12-hour (AM/PM) form; Hour and Minute keep the last confirmed time.
 */
public class TimeListClickListener implements View.OnClickListener {
    private static final String TAG = TimeListClickListener.class.getSimpleName();

    private String title;
    private Context context;
    private boolean is24Hour;
    public int Hour, Minute;
    OnTimeOKClickListener okClickListener;

    public TimeListClickListener(Context context, String title, boolean is24Hour, int hour, int minute, OnTimeOKClickListener mOKClickListener) {
        this.context = context;
        this.title = title;
        this.is24Hour = is24Hour;
        this.Hour = hour;
        this.Minute = minute;
        this.okClickListener = mOKClickListener;
    }

    private List<String> HourList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (is24Hour) {
                list.add(String.format("%02d", i));
            } else {
                list.add(String.format("%02d %s", i % 12 == 0 ? 12 : i % 12, i < 12 ? "AM" : "PM"));
            }
        }
        return list;
    }

    private static List<String> MinuteList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            list.add(String.format("%02d", i));
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        final Dialog mod = new Dialog(context);

        mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mod.setContentView(R.layout.autosleep_alert);

        TextView txtTitle = (TextView) mod.findViewById(R.id.text_reminder);
        txtTitle.setText(title);

        final NumberPicker npHour = (NumberPicker) mod.findViewById(R.id.number_picker_reminder);
        npHour.setMinValue(0);
        npHour.setMaxValue(23);
        npHour.setWrapSelectorWheel(false);
        npHour.setDisplayedValues(HourList().toArray(new String[0]));
        npHour.setValue(Hour);

        final NumberPicker npMinute = (NumberPicker) mod.findViewById(R.id.number_reminder);
        npMinute.setMinValue(0);
        npMinute.setMaxValue(59);
        npMinute.setWrapSelectorWheel(false);
        npMinute.setDisplayedValues(MinuteList().toArray(new String[0]));
        npMinute.setValue(Minute);

        Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Hour = npHour.getValue();
                Minute = npMinute.getValue();
                okClickListener.onOKClick(v, Hour, Minute);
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
