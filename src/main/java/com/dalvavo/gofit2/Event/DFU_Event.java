/*
 * Carries one firmware-update stage code plus either an int value or a message, depending on which
 * constructor built it.
 */
package com.dalvavo.gofit2.Event;

public class DFU_Event{
    public static final int TYPE_START = 1;
    public static final int TYPE_PROGRESS = 2;
    public static final int TYPE_COMPLETED = 3;
    public static final int TYPE_ABORT = 4;
    public static final int TYPE_ERROR = 5;

    public int Type;
    public int Value;
    public String Message;

    public DFU_Event(int Type, int Value)
    {
        this.Type = Type;
        this.Value = Value;
    }

    /**
     * Leaves Value at 0 and Message null; each of the other constructors sets only one of them.
     */
    public DFU_Event(int Type)
    {
        this.Type = Type;
    }

    public DFU_Event(int Type, String message)
    {
        this.Type = Type;
        this.Message = message;
    }
}
