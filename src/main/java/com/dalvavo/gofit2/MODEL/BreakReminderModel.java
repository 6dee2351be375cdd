package com.dalvavo.gofit2.MODEL;

/**
 * A plain holder for the row of Database's breakRMTable. The times and repeat days are kept as
 * raw strings.
 */
public class BreakReminderModel {

    int BreakRMSwitch;
    String StartTime,
            EndTime,
            RepeatSettings;

    public int getBreakRMSwitch() {
        return BreakRMSwitch;
    }

    public void setBreakRMSwitch(int breakRMSwitch) {
        BreakRMSwitch = breakRMSwitch;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getRepeatSettings() {
        return RepeatSettings;
    }

    public void setRepeatSettings(String repeatSettings) {
        RepeatSettings = repeatSettings;
    }
}
