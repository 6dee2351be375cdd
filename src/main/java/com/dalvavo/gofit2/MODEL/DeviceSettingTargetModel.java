package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingTargetModel extends SugarRecord {

    public static final int TYPE_STEP = 0;
    public static final int TYPE_DISTANCE = 1;
    public static final int TYPE_CALORIES = 2;

    /**
     * Step between picker entries per type: steps, distance in the device's unit (km or miles),
     * kcal. Every list has VALUE_COUNT entries, so Value stays valid when Type changes.
     */
    private static final int[] VALUE_STEP = {1000, 1, 100};
    private static final int VALUE_COUNT = 30;

    public int Type = TYPE_STEP;
    /**
     * Index into ValueList(Type). The default 9 gives 10000 steps.
     */
    public int Value = 9;

    public static List<String> ValueList(int type) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < VALUE_COUNT; i++) {
            list.add(String.valueOf(toValue(type, i)));
        }
        return list;
    }

    private static int toValue(int type, int value) {
        return (value + 1) * VALUE_STEP[type];
    }

    /**
     * The daily target: steps, whole km or miles (the device's unit), or kcal.
     */
    public int toValue() {
        return toValue(Type, Value);
    }

    @Override
    public String toString() {
        return String.valueOf(toValue());
    }
}
