package com.dalvavo.gofit2.MODEL;

/**
 * One row of the notification settings list: title, on/off state and icon resource id.
 */
public class NotificationsModel {

    private String title;
    private boolean status;
    private int image;

    public NotificationsModel(String title, boolean status, int image) {
        this.title = title;
        this.status = status;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getImage() {
        return image;
    }
}
