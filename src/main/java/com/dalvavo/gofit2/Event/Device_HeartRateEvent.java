/*
 * Carries a single heart rate value as an event object.
 */
package com.dalvavo.gofit2.Event;

public class Device_HeartRateEvent {
    public int HeartRate;

    public Device_HeartRateEvent(int HeartRate)
    {
        this.HeartRate = HeartRate;
    }
}
