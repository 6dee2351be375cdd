/*
 * Static helpers shared across the app: conversion factors and distance conversion, packing
 * calendar values into yyMMdd and HHmmss integers and decoding them back, text formatting for
 * timers, pace, speed, distance and calories, and builders for simple alert dialogs. The date
 * helpers pair up, so the integers made by ConvDateToDBDate and ConvDateToDBTime are the ones the
 * ConvDbDate methods decode. formatAvgSpeed passes the result of calSpeed to formatSpeed or
 * formatPace. Public fields that are not final, such as MUTE_LIMIT and RECONNECT_LIMIT, act as
 * process-wide settings that any class can change.
 */
package com.dalvavo.gofit2.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.SportActivityModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Global {

    public static final String OK_ACTION = "OK_ACTION";
    public static final String CANCEL_ACTION = "CANCEL_ACTION";

    public static int NOTIFY_FIND_ID = 10001;

    public static int BAND_FINDER_MUSIC = R.raw.nokiasms;

    public static final String DFU_FW_VERSION = "3.17";

    public static final int SLEEP_THRESHOLD = 1;
    public static final int WAKE_THRESHOLD = 1;

    public static int MUTE_LIMIT = 3;
    /**
     * Written as products of 60 so each entry reads as minutes times seconds; the largest is 3600,
     * which ConvReminderTimer shows as 01:00:00.
     */
    public static final int reminderTimeList[] = {30, 60, 2 * 60, 5 * 60, 10 * 60, 20 * 60, 30 * 60, 60 * 60};
    public static final float reminderDistanceList[] = {0.1f, 0.2f, 0.4f, 0.5f, 1.0f, 2.0f, 5.0f, 10.0f};

    public static int RECONNECT_LIMIT = 10;

    public static final double KM2MILE = 0.621371192;
    public static final double LB2KG = 0.45359237;
    public static final double CM2INCH = 0.393700787;

    /**
     * Equals KM2MILE divided by 1000, so it takes metres straight to miles; KM2MILE and KG2LB are
     * the reciprocals of the mile-to-km and LB2KG factors.
     */
    public static final double M2MILE = 0.000621371192;
    public static final double M2KM = 0.001;

    public static final double KM2M = 1000;
    public static final double KG2LB = 2.20462262;
    public static final double INCH2CM = 2.54;

    public static final double GPS_STATIC_SPEED = 0.5;
    public static final double GPS_SPORT_CALORIES_PERIOD = 10.0;
    /**
     * 24*60*60*1000 = 86,400,000 is computed in int arithmetic, which still fits in an int, and is
     * then widened to double.
     */
    public static final double MillisPerDay = (24 * 60 * 60 * 1000);

    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Treats value as metres; any unit other than UNIT_IMPERIAL gives kilometres, e.g. 5000 gives
     * 5.0 km or about 3.107 miles.
     */
    public static double ConvDistance(double value, int unit) {
        if (unit == UserModel.UNIT_IMPERIAL) {
            return value * M2MILE;
        } else {
            return value * M2KM;
        }
    }


    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05; hours are not
     * capped at 24.
     */
    public static String ConvReminderTimer(int timer) {
        int hh = timer / 3600;
        int mm = (timer % 3600) / 60;
        int ss = timer % 60;

        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }

    /**
     * Output depends only on dist, printed with one decimal and at least three characters wide,
     * e.g. 5 gives "5.0".
     */
    public static String ConvReminderDistance(int dist, int unit) {
        return String.format("%3.1f", (double) dist);
    }

    /**
     * Decodes a yyMMdd integer: the part above 10000 plus 2000 is the year, the middle two digits
     * minus one are the month because Calendar months start at zero, and the last two digits are
     * the day; the time is set to midnight.
     */
    public static Calendar ConvDbDateToDate(int date) {
        Calendar cal = Calendar.getInstance();
        int year = (date / 10000) + 2000;
        int month = (date % 10000) / 100 - 1;
        int day = date % 100;
        cal.set(year, month, day, 0, 0, 0);
        return cal;
    }

    public static  Calendar ConvDbDateToDate(int date, int time) {

        Calendar cal = Calendar.getInstance();
        int year = (date / 10000) + 2000;
        int month = (date % 10000) / 100 - 1;
        int day = date % 100;
        // time is packed as HHmmss, e.g. 143005 gives 14:30:05.
        int hour = time / 10000;
        int minute = (time % 10000) / 100;
        int second = time % 100;
        cal.set(year, month, day, hour, minute, second);
        return cal;
    }

    public static String ConvDbDateToString(int date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(ConvDbDateToDate(date).getTime());
    }

    public static String ConvDbDateTimeToString(int date, int time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(ConvDbDateToDate(date, time).getTime());
    }

    /**
     * Inverse of ConvDbDateToDate; parseInt drops leading zeros, so years 2000 to 2009 give five
     * or fewer digits, which the division-based decoding still reads correctly.
     */
    public static int ConvDateToDBDate(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String temp = sdf.format(cal.getTime());
        return Integer.parseInt(temp);
    }

    /**
     * Times before 10:00 lose their leading zero, e.g. 09:05:03 gives 90503, which
     * ConvDbDateToDate(date, time) decodes back as hour 9.
     */
    public static int ConvDateToDBTime(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        String temp = sdf.format(cal.getTime());
        return Integer.parseInt(temp);
    }

    public static String ConvDateToString(Calendar cal, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(cal.getTime());
    }


    /**
     * Only hour and minute are replaced, so the date and seconds come from the current time; the
     * output is 12-hour with an AM/PM marker.
     */
    public static String ConvAlarmTimeToString(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa");
        return sdf.format(cal.getTime());
    }


    public static String formatTimer(int timer) {
        int hh = timer / 3600;
        int mm = (timer % 3600) / 60;
        int ss = timer % 60;

        // Hours appear only when nonzero: 3725 gives "1:02:05", while 125 gives " 2:05" with the
        // minutes padded to width two.
        return hh > 0 ? String.format("%d:%02d:%02d", hh, mm, ss) : String.format("%2d:%02d", mm, ss);
    }

    /**
     * Turns a speed per hour into seconds per distance unit, e.g. 12 gives 300 s, shown as 5' 00";
     * zero or negative speed shows 0' 00".
     */
    public static String formatPace(double speed) {

        int pace = 0;
        if (speed > 0) {
            pace = (int) (3600 / speed);
        }

        int mm = pace / 60;
        int ss = pace % 60;

        return String.format("%d' %02d\"", mm, ss);
    }

    public static String formatAvgSpeed(int type, int unit, int timer, double distance) {

        double speed = calSpeed(timer, distance);
        // calSpeed returns km/h, so imperial display multiplies by KM2MILE to get miles per hour
        // before formatting.
        if (unit == DeviceModel.UNIT_IMPERIAL) speed *= KM2MILE;

        // a ride shows speed, any other type shows pace
        if (type == SportActivityModel.TYPE_BIKE)
            return formatSpeed(speed);
        else
            return formatPace(speed);

    }

    public static String formatSpeed(double speed) {

        return String.format("%.1f", speed);
    }

    public static String formatDistance(double distance) {
        return String.format("%.1f", distance);
    }

    public static String formatDistance(double distance, int unit) {
        double dis = Global.ConvDistance(distance, unit);
        return String.format("%.1f", dis);
    }

    public static String formatCalories(double calories) {
        return String.format("%.1f", calories);
    }

    /**
     * Expects distance in metres and timer in seconds, e.g. 5000 m in 1800 s gives 5 / 0.5 = 10
     * km/h; the division is in double, so a zero timer yields infinity or NaN rather than an
     * exception.
     */
    public static double calSpeed(int timer, double distance) {
        return M2KM * distance / (timer / 3600.0); // ans Km/Hr
    }


    /**
     * unit is used as an array index, so 0 gives "Km", 1 gives "Miles", and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String DistanceUnit(int unit) {
        String[] units = {"Km", "Miles"};
        return units[unit];
    }

    public static String CaloriesUnit() {
        return "KCal";
    }


    public static void ShowAlert(Context context, String title, String message, final DialogInterface.OnClickListener clickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the caller's listener runs, and a null listener
                // just closes it.
                dialog.dismiss();
                if (clickListener != null) clickListener.onClick(dialog, which);
            }
        });
        builder.show();
    }


    public static void ShowYesNoAlert(Context context, String title, final View.OnClickListener yesListener, final View.OnClickListener noListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty FrameLayout is set as the view before create so the custom layout can be
        // inflated into it afterwards with the dialog's own inflater.
        final android.widget.FrameLayout frameview = new android.widget.FrameLayout(context);
        builder.setView(frameview);
        final AlertDialog alertdialoge = builder.create();
        // Touching outside does not close it; the back key still can, and then neither listener is
        // called.
        alertdialoge.setCanceledOnTouchOutside(false);

        final View dialoglayout = alertdialoge.getLayoutInflater().inflate(R.layout.yes_no_alert, frameview);

        TextView txtMessage = (TextView) dialoglayout.findViewById(R.id.textView);
        txtMessage.setText(title);
        Button bNo = (Button) dialoglayout.findViewById(R.id.btn_no);
        Button bYes = (Button) dialoglayout.findViewById(R.id.btn_yes);

        bNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog first and then call their listener, so a listener
                // that opens another dialog does not stack it under this one.
                alertdialoge.cancel();
                if (noListener != null) noListener.onClick(v);
            }
        });

        bYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialoge.cancel();
                if (yesListener != null) yesListener.onClick(v);
            }
        });

        alertdialoge.show();
    }

    public static boolean checkLocaleChanged(Context context) {
        Locale sysLocale;
        // From Android N the configuration holds a locale list and its first entry is the primary
        // locale; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // API 24
            sysLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            sysLocale = context.getResources().getConfiguration().locale;
        }

        Locale dbLocale = SystemModel.GetLocale(context);

        // Locale.equals returns false for null, so a missing stored locale counts as changed.
        if (!sysLocale.equals(dbLocale)) {
            return true;
        }

        return false;
    }

    private void setLocale(Context context, Locale locale) {
        try {
            Log.e("setLocale", locale.getDisplayName());

            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Writing the locale into the configuration and calling updateConfiguration changes
            // the resources for the context it was given; failures are only logged.
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        } catch (Exception e) {
            Log.e("setLocale", String.format("Error=%s", e.getMessage()));
        }
    }

}
