/*
 * Plain holder, with no persistence annotations, for a break reminder's on/off flag as an int plus
 * its time period and repeat as strings, read and written through getters and setters.
 */
package com.dalvavo.gofit2.MODEL;

public class Breakreminder {

    int Alarmonoff;
    String Timeperiod,
            Repeat;



    public int getAlarmonoff() {
        return Alarmonoff;
    }

    public void setAlarmonoff(int alarmonoff) {
        Alarmonoff = alarmonoff;
    }

    public String getTimeperiod() {
        return Timeperiod;
    }

    public void setTimeperiod(String timeperiod) {
        Timeperiod = timeperiod;
    }

    public String getRepeat() {
        return Repeat;
    }

    public void setRepeat(String repeat) {
        Repeat = repeat;
    }

}
