package com.dalvavo.gofit2;

import android.app.Dialog;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.Event.BLE_Event;
import com.dalvavo.gofit2.Event.Device_TimerEvent;
import com.dalvavo.gofit2.MODEL.SportActivityModel;
import com.dalvavo.gofit2.MODEL.SportActivitySegmentModel;
import com.dalvavo.gofit2.Utils.Global;
import com.dalvavo.gofit2.stubs.Band;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import static com.dalvavo.gofit2.GpsTest.LAT;
import static com.dalvavo.gofit2.GpsTest.LON;
import static com.dalvavo.gofit2.GpsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules a workout rests on (GpsTrackFragment's SportActivity and SaveActivity): distance and
 * pace sums, segment splits, best and max marks, calories by speed band. The seconds come as the
 * timer service sends them (Device_TimerEvent with a position), one per second, so that speeds are exact.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsRulesTest {
    private final Band[] band = new Band[1];
    private final Ticks ticks = new Ticks();
    private View page;

    /** Plays GPSTimerService: counts seconds and the calorie window (reset by event 118), moving north. */
    public static class Ticks {
        int t, cal;
        double lat = LAT, metres;

        @Subscribe
        public void onEvent(BLE_Event e) {
            if (e.Type == BLE_Event.EVENT_SET_KCALTIMER_ZERO) cal = 0;
        }

        void run(int seconds, double dLat) {
            for (int i = 0; i < seconds; i++) {
                float[] d = new float[1];
                Location.distanceBetween(lat, LON, lat + dLat, LON, d);
                if (t > 0) metres += d[0];
                lat += dLat;
                EventBus.getDefault().post(new Device_TimerEvent(++t, ++cal, lat, LON));
                TestApp.idle(1000);
            }
        }
    }

    private HomeActivity start(int type, int reminder, int value) throws Exception {
        HomeActivity home = GpsTest.home(band);
        Fragment track = GpsTest.track(home);
        page = track.getView();
        GpsTest.setUp(page, type, reminder, value);
        page.findViewById(R.id.btn_gpsstart).performClick();
        EventBus.getDefault().register(ticks);
        return home;
    }

    @After
    public void stopTicks() {
        EventBus.getDefault().unregister(ticks);
    }

    private List<SportActivitySegmentModel> segments(SportActivityModel a) {
        return SportActivitySegmentModel.find(SportActivitySegmentModel.class, "Activity_id = ?",
                new String[]{String.valueOf(a.getId())}, null, "Serial_id", null);
    }

    @Test
    public void distanceSplitsCarryTheOvershootAndMarkBestAndMax() throws Exception {
        start(0, 0, 0); // walk, every 0.1 km
        band[0].sendHeartRate(100);
        ticks.run(60, 0.00002); // ~2.2 m/s
        band[0].sendHeartRate(140);
        ticks.run(60, 0.00004); // ~4.4 m/s
        assertEquals(String.format("%.2f", ticks.metres / 1000), text(page, R.id.txt_distance));
        int pace = (int) (3600.0 / (0.001 * ticks.metres / (120 / 3600.0))); // s per km since the start
        assertEquals(String.format("%d:%02d", pace / 60, pace % 60), text(page, R.id.txt_avg_speed));

        SportActivityModel walk = GpsTest.finishAndSave(page);
        assertEquals(120, walk.Timer);
        assertEquals(ticks.metres, walk.Distance, 1e-3);
        List<SportActivitySegmentModel> segs = segments(walk);
        assertEquals((int) (ticks.metres / 100) + 1, segs.size());
        double sum = 0, best = 0;
        for (int i = 0; i < segs.size(); i++) {
            SportActivitySegmentModel s = segs.get(i);
            if (i < segs.size() - 1) assertEquals(100.0, s.Distance, 1e-5); // cut at the mark (0.1f km), the rest carried on
            sum += s.Distance;
            best = Math.max(best, Global.calSpeed(s.Timer, s.Distance));
            assertEquals(i == segs.size() - 1, s.IsMax); // 140 ties from the second segment on: the last wins
        }
        assertEquals(walk.Distance, sum, 1e-6);
        assertEquals(100, segs.get(0).HeartRate);
        assertEquals(140, walk.HeartRate);
        SportActivitySegmentModel fastest = segs.stream().filter(s -> s.IsBest).findFirst().get();
        assertEquals(1, segs.stream().filter(s -> s.IsBest).count());
        assertEquals(best, Global.calSpeed(fastest.Timer, fastest.Distance), 1e-9);
        assertTrue(fastest.SerialId >= 2); // one of the fast ones
    }

    /** Touches the middle of v as a finger would, through its window. */
    static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle(500);
    }

    @Test
    public void caloriesFollowSpeedBandsAndTimeSplitsDoNotCarry() throws Exception {
        HomeActivity home = start(2, 1, 0); // bike, every 30 s; rider 72 kg
        page.findViewById(R.id.rl_data_section).performClick();
        TestApp.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        View time = ((ListView) d.findViewById(R.id.list_alert)).getChildAt(1);
        assertEquals(home.getString(R.string.reminder_time), text(time, R.id.tvContent));
        touch(time.findViewById(R.id.tvContent)); // the row's text, then its box, which ticks it
        touch(time.findViewById(R.id.chbContent));
        d.findViewById(R.id.btn_ok).performClick();
        ticks.run(30, 0.00005); // ~20 km/h
        ticks.run(30, 0.00009); // ~36 km/h
        // 10 s windows: 18 km/h (the first has one step less) rate 6 and 20 km/h rate 8 give 1.2 and
        // 1.6 kcal, 36 km/h rate 16 gives 3.2; the fractions add up, whole kcal are shown
        assertEquals("14", text(page, R.id.txt_calories));
        double speed = 0.001 * ticks.metres / (60 / 3600.0);
        assertEquals(String.format("%.2f", speed), text(page, R.id.txt_avg_speed));
        assertTrue(band[0].getSport(), band[0].getSport().startsWith("2,60," + (int) ticks.metres + ","));
        assertTrue(band[0].getSport().endsWith(",14"));
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
                .contains("Segment 1. Distance 0.16 kilometers. Time 30 seconds. "));

        SportActivityModel ride = GpsTest.finishAndSave(page);
        assertEquals(14.0, ride.Calories, 1e-9);
        List<SportActivitySegmentModel> segs = segments(ride);
        assertEquals(3, segs.size()); // two full 30 s segments, then the empty one opened at 60 s
        assertEquals(30, segs.get(0).Timer);
        assertEquals(30, segs.get(1).Timer);
        assertEquals(0, segs.get(2).Timer);
        assertEquals(ride.Distance, segs.get(0).Distance + segs.get(1).Distance, 1e-6);
        assertEquals(0.0, segs.get(2).Distance, 0);
        assertFalse(segs.get(0).IsBest);
        assertTrue(segs.get(1).IsBest);
    }
}
