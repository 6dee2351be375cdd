package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

/**
 * Sugar ORM record of one split within an activity, measured by time or distance as Type says,
 * with its timer, distance, heart rate and best and max flags.
 */
public class SportActivitySegmentModel extends SugarRecord {
    public static final int TYPE_TIME = 0;
    public static final int TYPE_DISTANCE = 1;

    public int SerialId = 0;
    public int Type = TYPE_TIME;    // 0 - time, 1 - distance
    public int Timer = 0;
    public double Distance = 0f;

    public boolean IsBest = false;
    public boolean IsMax = false;
    public int HeartRate = 0;
    public long ActivityId = 0;

}
