/*
 * Holds one GPS track's settings: an email, track, reminder and record type strings, a
 * voice-reminder flag and its notify value. Each has a plain getter and setter with no checks, so
 * any field may still be null when read.
 */
package com.dalvavo.gofit2.GPS;

public class GPSTrackDetails {
    String gps_track_email;

    public void setIsVoiceReminderActivated(Integer isVoiceReminderActivated) {
        this.isVoiceReminderActivated = isVoiceReminderActivated;
    }

    public Integer getIsVoiceReminderActivated() {
        return isVoiceReminderActivated;
    }

    /**
     * Boxed Integer, so it stays null until set; unboxing a null result of the getter into an int
     * throws NullPointerException.
     */
    Integer isVoiceReminderActivated;

    public void setVoiceReminderNotifyValue(String voiceReminderNotifyValue) {
        this.voiceReminderNotifyValue = voiceReminderNotifyValue;
    }

    public String getVoiceReminderNotifyValue() {
        return voiceReminderNotifyValue;
    }

    String voiceReminderNotifyValue;
    public void setGps_track_email(String gps_track_email) {
        this.gps_track_email = gps_track_email;
    }

    public String getGps_track_email() {
        return gps_track_email;
    }

    String TrackType;
    public void setTrackType(String trackType) {
        TrackType = trackType;
    }

    public String getTrackType() {
        return TrackType;
    }

    String ReminderType;
    public void setReminderType(String reminderType) {
        ReminderType = reminderType;
    }

    public String getReminderType() {
        return ReminderType;
    }

    String TrackRecordType;
    public void setTrackRecordType(String trackRecordType) {
        TrackRecordType = trackRecordType;
    }

    public String getTrackRecordType() {
        return TrackRecordType;
    }
}
