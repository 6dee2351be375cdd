/*
 * Sugar ORM record of one sleep span, with start and end as date and time ints and deep, light and
 * awake amounts, linked by DailyId and DeviceId.
 */
package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

public class DeviceDailySleepModel extends SugarRecord {
    public int StartDate = 0;
    public int StartTime = 0;
    public int EndDate = 0;
    public int EndTime = 0;

    public int Deep = 0;
    public int Light = 0;
    public int Awake = 0;

    public long DailyId = 0;
    public long DeviceId = 0;

}
