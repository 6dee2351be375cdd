/*
 * Wraps a single int code so it can be posted as an event object. The constants fall into
 * connection and sync codes 1 to 5 plus 99, and action codes 109 to 118, all distinct.
 */
package com.dalvavo.gofit2.Event;

public class BLE_Event {
    public static final int TYPE_CONNECT = 1;
    public static final int TYPE_DISCONNECT = 2;
    public static final int TYPE_SYNC_START = 3;
    public static final int TYPE_SYNC_END = 4;
    public static final int TYPE_FW_CHANGED = 5;
    public static final int TYPE_ERROR = 99;

    public static final int EVENT_NOTI_OK_ACTION = 109;
    public static final int EVENT_NOTI_CANCEL_ACTION = 110;
    public static final int EVENT_START_MUSIC = 111;
    public static final int EVENT_STOP_MUSIC = 112;
    public static final int EVENT_TAB_GPS = 113;
    public static final int EVENT_TAB_OTHER = 114;
    public static final int EVENT_STOP_GPS_TIMER = 115;
    public  static final int EVENT_START_GPS_TIMER = 116;
    public static  final int EVENT_SET_KCALTIMER_ZERO = 118;
    public static  final int EVENT_CONNECTED = 117;

    /**
     * Set only by the constructor, which accepts any int without checking it against the
     * constants.
     */
    public  int Type;
    public BLE_Event(int Type)
    {
        this.Type = Type;
    }
}
