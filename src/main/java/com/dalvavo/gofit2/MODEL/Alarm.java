package com.dalvavo.gofit2.MODEL;

/**
 * A plain holder for one row of Database's AlarmDetails table. Active, Time and Days are kept as
 * raw strings.
 */
public class Alarm {

    int Id;
    String Active,
            Time,
            Days;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getActive() {
        return Active;
    }

    public void setActive(String active) {
        Active = active;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDays() {
        return Days;
    }

    public void setDays(String days) {
        Days = days;
    }
}
