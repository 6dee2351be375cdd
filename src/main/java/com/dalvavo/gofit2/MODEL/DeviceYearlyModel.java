/*
 * Sugar ORM record of one device's per-year totals: steps, distance, calories and three sleep
 * amounts, tied to the device by DeviceId.
 */
package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

public class DeviceYearlyModel extends SugarRecord {

    public long DeviceId = 0;
    public int Date = 0;
    public int Steps = 0;
    public int Distance = 0;
    public int Calories = 0;
    public int Sleep_Deep = 0;
    public int Sleep_Light = 0;
    public int Sleep_Awake = 0;
}
