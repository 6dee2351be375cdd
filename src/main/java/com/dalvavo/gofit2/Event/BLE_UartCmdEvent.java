/*
 * Parses one text command into a type token and a numeric ID.
 */
package com.dalvavo.gofit2.Event;

public class BLE_UartCmdEvent {
    public static int CMD_RAW_DATA = 0x90;
    public static int CMD_RAW_END = 0x91;
    public static int CMD_CURRENT_ACTIVITY = 0x92;
    public static int CMD_CURRENT_STATE = 0x93;
    public static int CMD_FIRMWARE_VERSION = 0x94;
    public static int CMD_HEART_DATA = 0x95;

    public int ID;
    public String Type;
    public String[] cmd;

    public BLE_UartCmdEvent(String data)
    {
        // Splits on commas and asterisks, so "A,5*" gives ["A","5"]; the input needs at least two
        // tokens with an integer second token, or parsing throws.
        cmd = data.split("[,*]");
        Type = cmd[0];
        ID = Integer.parseInt(cmd[1]);
    }
}
