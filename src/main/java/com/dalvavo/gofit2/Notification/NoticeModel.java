/*
 * Data passed to the band service for one notification: type code, state, id, the key used to
 * remove it, and the Base64 message.
 */
package com.dalvavo.gofit2.Notification;

public class NoticeModel
{
    //通知狀態
    public static final int STATE_NEW = 0;    //新通知
    public static final int STATE_SENT = 1;   //已送出
    public static final int STATE_REMOVE = 2; //移除

    public int   id;
    public int   type;
    public int   state       = STATE_NEW;
    public String  key;
    public String  message     = "";
}
