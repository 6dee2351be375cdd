/*
 * Sugar ORM record of one workout: date, time, type (walk, run or bike), distance, timer, calories
 * and heart rate, linked to a user by UserId.
 */
package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

public class SportActivityModel  extends SugarRecord {
    public static final int TYPE_WALK = 0;
    public static final int TYPE_RUN = 1;
    public static final int TYPE_BIKE = 2;

    public int Date;
    public int Time;
    public int Type = TYPE_WALK;
    public double Distance = 0.0f;
    public int Timer = 0;
    public double Calories = 0.0f;
    public int HeartRate = 0;

    public long UserId;


}
