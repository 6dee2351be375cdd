package com.dalvavo.gofit2.Components;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-picker dialog of PeriodListClickListener set up for a time: an hour picker over 0..23,
 * each hour labelled in 24-hour or 12-hour (AM/PM) form, and a minute picker over 0..59. The
 * picker indexes are the hour and minute themselves.
 */
public class TimeListClickListener extends PeriodListClickListener {

    public TimeListClickListener(Context context, String title, boolean is24Hour, int hour, int minute, final OnTimeOKClickListener mOKClickListener) {
        super(context, title, HourList(is24Hour), hour, MinuteList(), minute, new OnPeriodOKClickListener() {
            @Override
            public void onOKClick(View v, int selected1, int selected2) {
                mOKClickListener.onOKClick(v, selected1, selected2);
            }
        });
    }

    private static List<String> HourList(boolean is24Hour) {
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
}
