/*
 * Sugar ORM record of the automatic sleep window, with start and end as whole hours (default 22 to
 * 7), an hour list for pickers and conversion to seconds.
 */
package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingAutoSleepModel extends SugarRecord {
    public boolean Enable = true;

    public int StartTime = 22;
    public int EndTime = 7;

    public static List<String> TimeList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(toString(i));
        }
        return list;
    }

    public static String toString(int time) {
        return String.format("%02d:00", time);
    }

    /**
     * Hours to seconds after midnight, e.g. 22 gives 79200.
     */
    public int GetStartTime() {
        return StartTime * 60 * 60;
    }

    public int GetEndTime() {
        return EndTime * 60 * 60;
    }
}
