/*
 * Sugar ORM record holding one band's system info, its live step, distance and calorie counts,
 * display settings and nested alarm, target, break reminder and auto-sleep settings. Each nested
 * setting starts as a new default instance. GetAlarm picks one of the three alarm slots by index.
 */
package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

public class DeviceModel extends SugarRecord {


    /**
     * Values for TimeFormat and Unit; both pairs use 0 and 1, so the field a value sits in tells
     * which pair applies.
     */
    public static int TIMEFORMAT_12 = 0;
    public static int TIMEFORMAT_24 = 1;
    public static int UNIT_METRIC = 0;
    public static int UNIT_IMPERIAL = 1;

    // 系統資訊
    public String UUID = "";
    public String Key = "";
    public int Battery = 0;
    public String FirmwareVersion = "";
    public String MACAddress = "";
    public String LastSyncDate = "";
    public String DeviceName = "";
    public String Name;

    // 運動資訊
    public int CurrentSteps = 0;
    public double CurrentDistance = 0;
    public double CurrentCalories = 0;

    // 基本設定資訊
    public boolean isBind = false;
    public int TimeFormat = TIMEFORMAT_12;
    public int Unit = UNIT_METRIC;
    public boolean GestureEnable = false;
    public boolean SearchEnable = true;

    // 各種設定資訊
    public DeviceSettingAlarmModel Alarm1 = new DeviceSettingAlarmModel();
    public DeviceSettingAlarmModel Alarm2 = new DeviceSettingAlarmModel();
    public DeviceSettingAlarmModel Alarm3 = new DeviceSettingAlarmModel();
    public DeviceSettingTargetModel Target = new DeviceSettingTargetModel();
    public DeviceSettingBreakReminderModel BreakReminder = new DeviceSettingBreakReminderModel();
    public DeviceSettingAutoSleepModel AutoSleep = new DeviceSettingAutoSleepModel();

    /**
     * Index 0 gives Alarm1 and 1 gives Alarm2; any other value, including negatives or 5, falls
     * through to Alarm3, so out-of-range input never throws.
     */
    public DeviceSettingAlarmModel GetAlarm(int index) {
        if (index == 0) {
            return Alarm1;
        } else if (index == 1) {
            return Alarm2;
        } else {
            return Alarm3;
        }
    }
}
