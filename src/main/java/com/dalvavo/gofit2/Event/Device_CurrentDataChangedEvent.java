/*
 * Bundles one reading of steps, distance and calories into a single event object with public
 * fields.
 */
package com.dalvavo.gofit2.Event;

public class Device_CurrentDataChangedEvent {
    public int Steps;
    public double Distance;
    public double Calories;

    public Device_CurrentDataChangedEvent(int Steps, double Distance, double Calories)
    {
        this.Steps = Steps;
        this.Distance = Distance;
        this.Calories = Calories;
    }

}
