/*
 * Runs a one-second tick on the main-thread handler while the service is started. Each tick adds
 * one to two counters, makes a new GPSTracker to read the current position, and posts a
 * Device_TimerEvent with the counters and the last coordinates on the default EventBus. BLE_Event
 * messages arriving on a background thread pause or resume the counting, or zero the calories
 * counter alone. onStart registers with the bus and takes a partial wake lock. onDestroy cancels
 * the tick, stops GPS, unregisters and releases the lock.
 */
package com.dalvavo.gofit2.GPS;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.dalvavo.gofit2.Event.BLE_Event;
import com.dalvavo.gofit2.Event.Device_TimerEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GPSTimerService extends Service {
    /**
     * Static, so one tracker is shared by every instance; each tick replaces it.
     */
    private static GPSTracker gps;
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 2 * 1000;
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 5;
    public static LocationManager locationManager;
    private final Handler handler = new Handler();
    private boolean isStopTimer = false;
    /**
     * The last fix is kept across ticks where no location is available; until a first fix, events
     * carry 0 and 0.
     */
    private static double la=0;
    private static double lon=0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both counters count ticks, one per second, while the flag is clear; only Calories_timer can
     * be zeroed on its own by a BLE_Event.
     */
    public int Timer = 0;
    public int Calories_timer = 0;

    /**
     * Each start resets both counters, clears the stop flag and schedules the first tick one
     * second later, in place of any tick still queued from an earlier start.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        acquireWakeLock();
        Log.e("", "=======GPSTimerService=====onStart=:");
        Timer = 0;
        Calories_timer = 0;
        isStopTimer = false;
        events = EventBus.getDefault();
        if (!events.isRegistered(this))
            events.register(this);
        context = getApplicationContext();
        handler.removeCallbacks(showTime);
        handler.postDelayed(showTime, 1000);
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        Timer = 0;
        Calories_timer = 0;
        isStopTimer = false;
        // The tick always reposts itself, so removing it here is what ends the loop.
        handler.removeCallbacks(showTime);
        if (gps != null) gps.stopUsingGPS();
        events.unregister(this);
        super.onDestroy();
    }

    Context context;
    Location currLocation = null;
    public EventBus events;
    private Runnable showTime = new Runnable() {
        public void run() {
            // While stopped, the tick still reschedules itself, leaving the counters frozen;
            // counting resumes on the first tick after the flag clears.
            if (!isStopTimer) {
                Timer++;
                Calories_timer++;
                // The previous tracker is stopped before a new one is made, so only one tracker is
                // active at a time.
                if (gps != null) gps.stopUsingGPS();
                gps = new GPSTracker(context);
                // check if GPS enabled
                if (gps.canGetLocation()) {
                    la = gps.getLatitude();
                    lon = gps.getLongitude();
                    Log.e("Marker", "=========GPSTimerService==00=GPSTracker=" + la + "-" + lon);
                }
                // This service registers a BLE_Event subscriber, so this check holds while it
                // stays registered.
                if (events.hasSubscriberForEvent(BLE_Event.class)) {
                    events.post(new Device_TimerEvent(Timer, Calories_timer, la, lon));
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    PowerManager.WakeLock mWakeLock;
    private void acquireWakeLock(){
        Log.e("MyGPS", "正在申請電源鎖");
        // The lock is only requested while none is held, so repeated onStart calls take it once,
        // and the single release in onDestroy balances it.
        if (mWakeLock == null) {
            //WakeLock 是系統提供的電源鎖
            PowerManager pManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));

            mWakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");

            if (mWakeLock != null) {
                mWakeLock.acquire();
                Log.e("MyGPS", "電源鎖申請成功");
            }
        }
    }
    //釋放鎖
    private void releaseWakeLock(){
        Log.e("MyGPS", "正在釋放電源鎖");
        // Clearing the field makes a second release call do nothing.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
            Log.e("MyGPS", "電源鎖釋放成功");
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEventBackground(BLE_Event event) {
        // 115: stop GPS timer, 116: start GPS timer, 118: restart the calories window
        if (event.Type == BLE_Event.EVENT_STOP_GPS_TIMER) {
            isStopTimer = true;
            Log.e("", "=========GPSTimerService===BLE_Event====BLE_Event.EVENT_STOP_GPS_TIMER=");
        } else if (event.Type == BLE_Event.EVENT_START_GPS_TIMER) {
            Log.e("", "=========GPSTimerService===BLE_Event====BLE_Event.EVENT_START_GPS_TIMER=");
            isStopTimer = false;
        } else if (event.Type == BLE_Event.EVENT_SET_KCALTIMER_ZERO) {
            // Only the calories window restarts; Timer keeps counting.
            Calories_timer = 0;
        }
    }
}
