/*
 * Holds one row's label, drawable resource id and on/off flag for the notification list.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.support.v7.app.AppCompatActivity;

public class NotificationObjects extends AppCompatActivity {

    public String notificationName;
    public int notificationImagename;
    public boolean notificationValue;
}
