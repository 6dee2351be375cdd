/*
 * Pairs a device state code with an action code in one event.
 */
package com.dalvavo.gofit2.Event;

public class Device_StateChangedEvent {
    public int State;
    public int Action;

    public Device_StateChangedEvent(int state, int Action)
    {
        this.State = state;
        this.Action = Action;
    }
}
