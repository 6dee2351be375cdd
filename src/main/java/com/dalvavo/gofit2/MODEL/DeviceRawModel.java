/*
 * Sugar ORM record of one raw device sample: date, time, steps, distance, calories, UV and an
 * activity status code, built from a split text record by Create.
 */
package com.dalvavo.gofit2.MODEL;

import android.util.Log;

import com.orm.SugarRecord;

public class DeviceRawModel extends SugarRecord {
    private static final String TAG = DeviceRawModel.class.getSimpleName();

    /**
     * Codes stored in Status: 0 awake, 1 sport, 2 light sleep, 3 deep sleep.
     */
    public static final int STATUS_WAKE = 0;
    public static final int STATUS_SPORT = 1;
    public static final int STATUS_LIGHT_SLEEP = 2;
    public static final int STATUS_DEEP_SLEEP = 3;

    public long DeviceId = 0;
    public int Date = 0;
    public int Time = 0;
    public int Steps = 0;
    public int Distance = 0;
    public int Calories = 0;
    public int UV = 0;
    public int Status = 0;

    /**
     * Reads fixed positions of ary: 2 date, 3 time, 4 steps, 6 distance, 7 calories, 8 UV and 11
     * status, skipping 0, 1, 5, 9 and 10. ary needs at least 12 entries or an
     * ArrayIndexOutOfBoundsException is thrown, and a non-integer field throws
     * NumberFormatException. DeviceId stays 0 and nothing is saved here.
     */
    public static DeviceRawModel Create(String[] ary) {

        DeviceRawModel model = new DeviceRawModel();
        model.Date = Integer.parseInt(ary[2]);
        model.Time = Integer.parseInt(ary[3]);
        model.Steps = Integer.parseInt(ary[4]);
        model.Distance = Integer.parseInt(ary[6]);
        model.Calories = Integer.parseInt(ary[7]);
        model.UV = Integer.parseInt(ary[8]);
        model.Status = Integer.parseInt(ary[11]);

        Log.d(TAG, String.format("DeviceRawModel - %d %d %d %d %d %d %d",
                model.Date, model.Time, model.Steps, model.Distance,
                model.Calories, model.UV, model.Status));
        return model;
    }
}
