/*
 * Holds one day's step record read from a database cursor as strings: key, email, time, month,
 * date, steps, calories and distance. Unit picks how getDistance reports distance: 0 returns the
 * stored number, and any other value multiplies it by km2mile. getDateString joins month and date
 * for display.
 */
package com.dalvavo.gofit2.MODEL;

import android.database.Cursor;

public class StepsModel {
    private static double km2mile = 0.621371192;
    public int Unit;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setDate(String date) {
    }

    public String getDate() {
        return date;
    }

    public void setStepsCount(String stepsCount) {
        this.stepsCount = stepsCount;
    }

    public String getStepsCount() {
        return stepsCount;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getCalories() {
        return calories;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public StepsModel() {

    }

    /**
     * Reads columns 0 to 7 by position in the order key, email, time, month, date, steps,
     * calories, distance, so the query's column order must match; unit is kept for getDistance.
     */
    public StepsModel(Cursor cursor, int unit) {
        this.key = cursor.getString(0);
        this.email = cursor.getString(1);
        this.time = cursor.getString(2);
        this.month = cursor.getString(3);
        this.date = cursor.getString(4);
        this.stepsCount = cursor.getString(5);
        this.calories = cursor.getString(6);
        this.distance = cursor.getString(7);

        this.Unit = unit;
    }

    /**
     * E.g. distance "10" with Unit 1 gives about 6.2137; a null or non-numeric distance throws.
     */
    public float getDistance() {
        if (this.Unit == 0) {
            return Float.parseFloat(distance);
        } else {
            return (float)(Float.parseFloat(distance) * km2mile);
        }
    }

    public String getDistanceString() {
        return String.valueOf(getDistance());
    }


    /**
     * Uses month and date as stored, e.g. "3" and "14" give "3/14"; an unset field prints as
     * "null".
     */
    public String getDateString() {
        return String.format("%s/%s", month, date);
    }

    public String key, email, time, date, stepsCount, calories, distance, month;
}
