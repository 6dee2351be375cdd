/*
 * Plain holder of eleven notification settings as strings, one per source, such as caller ID,
 * missed calls, messaging apps, calendar and others. Each has a getter and setter that store and
 * return the value unchanged. Nothing here persists or parses the strings, and every field starts
 * null until set.
 */
package com.dalvavo.gofit2.MODEL;

public class Opennotice {
    /**
     * Package-private fields, so code in the same package can read and write them directly as well
     * as through the accessors.
     */
    String Callerid,
            Misscall,
            Facebook,
            Line,
            Message,
            Skype,
            Twitter,
            Wechat,
            WhatsApp,
            GoogleCalendar,
            Others;

    public String getCallerid() {
        return Callerid;
    }

    public void setCallerid(String callerid) {
        Callerid = callerid;
    }

    public String getMisscall() {
        return Misscall;
    }

    public void setMisscall(String misscall) {
        Misscall = misscall;
    }

    public String getFacebook() {
        return Facebook;
    }

    public void setFacebook(String facebook) {
        Facebook = facebook;
    }

    public String getLine() {
        return Line;
    }

    public void setLine(String line) {
        Line = line;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getSkype() {
        return Skype;
    }

    public void setSkype(String skype) {
        Skype = skype;
    }

    public String getTwitter() {
        return Twitter;
    }

    public void setTwitter(String twitter) {
        Twitter = twitter;
    }

    public String getWechat() {
        return Wechat;
    }

    public void setWechat(String wechat) {
        Wechat = wechat;
    }

    public String getWhatsApp() {
        return WhatsApp;
    }

    public void setWhatsApp(String whatsApp) {
        WhatsApp = whatsApp;
    }

    public String getGoogleCalendar() {
        return GoogleCalendar;
    }

    public void setGoogleCalendar(String googleCalendar) {
        GoogleCalendar = googleCalendar;
    }

    public String getOthers() {
        return Others;
    }

    public void setOthers(String others) {
        Others = others;
    }
}
