/*
 * Sugar ORM record of break reminder settings: enable flag, start and end hour (default 9 to 17)
 * and a RepeatDays bit mask. It supplies an hour picker list, converts the mask to and from seven
 * day flags, turns hours into seconds, folds the enable flag into the mask and lists the chosen
 * day names.
 */
package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingBreakReminderModel extends SugarRecord {
    public boolean Enable = true;
    public int StartTime = 9;
    public int EndTime = 17;

    public int RepeatDays = 0;

    /**
     * Entries "00:00" to "23:00", so position i stands for hour i.
     */
    public static List<String> TimeList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(toString(i));
        }
        return list;
    }

    // A value of 0x01 marks every day; otherwise bits 0x02..0x80 mark single days
    public List<Boolean> toRepeatList() {
        List<Boolean> list = new ArrayList<>();
        // The equality test means 0x01 counts as every day only when no other bit is set; with
        // 0x03 only the 0x02 bit is read.
        if (RepeatDays == 0x01 || (RepeatDays & 0x02) > 0) {
            list.add(true);
        } else {
            list.add(false);
        }
        if (RepeatDays == 0x01 || (RepeatDays & 0x04) > 0) {
            list.add(true);
        } else {
            list.add(false);
        }
        if (RepeatDays == 0x01 || (RepeatDays & 0x08) > 0) {
            list.add(true);
        } else {
            list.add(false);
        }
        if (RepeatDays == 0x01 || (RepeatDays & 0x10) > 0) {
            list.add(true);
        } else {
            list.add(false);
        }
        if (RepeatDays == 0x01 || (RepeatDays & 0x20) > 0) {
            list.add(true);
        } else {
            list.add(false);
        }
        if (RepeatDays == 0x01 || (RepeatDays & 0x40) > 0) {
            list.add(true);
        } else {
            list.add(false);
        }
        if (RepeatDays == 0x01 || (RepeatDays & 0x80) > 0) {
            list.add(true);
        } else {
            list.add(false);
        }
        return list;
    }

    public static String toString(int time) {
        return String.format("%02d:00", time);
    }

    /**
     * Hours to seconds after midnight, e.g. the default 9 gives 32400 and 17 gives 61200.
     */
    public int GetStartTime() {
        return StartTime * 60 * 60;
    }

    public int GetEndTime() {
        return EndTime * 60 * 60;
    }

    /**
     * 0 when disabled, otherwise RepeatDays unchanged; the default mask of 0 also yields 0 while
     * enabled.
     */
    public int GetEnabledValue() {
        if (!Enable) {
            return 0;
        } else {
            return RepeatDays;
        }
    }

    /**
     * Entry i sets bit 0x02 << i, e.g. only entries 0 and 6 true give 0x82. Bit 0x01 is never set,
     * so a 0x01 mask read by toRepeatList comes back as 0xFE. The list needs at least seven
     * non-null entries.
     */
    public static int toRepeatValue(List<Boolean> list) {
        int ret = 0;
        if (list.get(0)) {
            ret |= 0x02;
        }
        if (list.get(1)) {
            ret |= 0x04;
        }
        if (list.get(2)) {
            ret |= 0x08;
        }
        if (list.get(3)) {
            ret |= 0x10;
        }
        if (list.get(4)) {
            ret |= 0x20;
        }
        if (list.get(5)) {
            ret |= 0x40;
        }
        if (list.get(6)) {
            ret |= 0x80;
        }
        return ret;
    }

    /**
     * Comma-joins the names in dayList for set days and strips the last comma, e.g. mask 0x0A with
     * names A to G gives "A,C". No days give an empty string.
     */
    public String toString(List<String> dayList) {
        StringBuilder builder = new StringBuilder();

        List<Boolean> list = toRepeatList();
        for (int i = 0; i < list.size(); i++) {
            Boolean bEnable = list.get(i);
            if (bEnable) {
                builder.append(String.format("%s,",dayList.get(i)));
            }
        }
        String ret = builder.toString();
        if (ret.length() > 0) {
            ret = ret.substring(0, ret.length()-1);
        }
        return ret;
    }
}
