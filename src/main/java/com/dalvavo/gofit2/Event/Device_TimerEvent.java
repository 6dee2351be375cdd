/*
 * Carries timer and calorie-timer counts with a Lat/Lon position; the constructor takes Timer
 * before Calories_timer.
 */
package com.dalvavo.gofit2.Event;

public class Device_TimerEvent {
    public int Calories_timer;
    public int Timer;
    public double Lat;
    public double Lon;

    public Device_TimerEvent(int Timer, int Calories_timer, double Lat, double Lon)
    {
        this.Timer = Timer;
        this.Calories_timer=Calories_timer;
        this.Lat = Lat;
        this.Lon = Lon;
    }
}
