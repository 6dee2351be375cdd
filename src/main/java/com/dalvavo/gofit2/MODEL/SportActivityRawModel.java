package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

/**
 * Sugar ORM record of one location point, numbered by SerialId within the activity given by
 * ActivityId.
 */
public class SportActivityRawModel extends SugarRecord {

    public long ActivityId;
    public int SerialId;
    public double Lat;
    public double Lon;
}
