/*
 * Sugar ORM record of which phone notifications are forwarded, one flag per source; only
 * AppMessage starts true, and Email takes Java's default false.
 */
package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

public class OpenNoticeModel  extends SugarRecord{
    public boolean IncomingCall = false;
    public boolean Misscall = false;
    public boolean Facebook = false;
    public boolean Line = false;
    public boolean SMS = false;
    public boolean Skype = false;
    public boolean Twitter = false;
    public boolean Wechat = false;
    public boolean WhatsApp = false;
    public boolean Calendar = false;
    public boolean Email;
    public boolean AppMessage = true;
    public boolean Others = false;
}
