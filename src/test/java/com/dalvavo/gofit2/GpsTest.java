/*
 * Robolectric tests that run a GPS workout on Home's GPS tab against a stubbed band and simulated
 * location fixes, then check the tracking page, the band's sport state, the stored activity with
 * its segments and raw points, and the records list and details. home() logs in through
 * LaunchScreen, waits for the band and opens the tab at the route's start. On the tracking page,
 * setUp picks type, voice and reminder, start presses start and runs the timer service, and
 * finishAndSave stores the workout, in that order. feed() moves the phone, and store() writes
 * finished workouts directly for the records test.
 */
package com.dalvavo.gofit2;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.GPS.GPSTimerService;
import com.dalvavo.gofit2.GPS.GpsActivityDetails;
import com.dalvavo.gofit2.GPS.GpsHomeFragment;
import com.dalvavo.gofit2.GPS.GpsTrackFragment;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.MODEL.SportActivityModel;
import com.dalvavo.gofit2.MODEL.SportActivityRawModel;
import com.dalvavo.gofit2.MODEL.SportActivitySegmentModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.stubs.Band;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.SupportMapFragment;
import com.shawnlin.numberpicker.NumberPicker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A GPS workout from Home's GPS tab, its save, and the records list and details. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    /**
     * The route's starting point; every fed fix and stored route point is an offset from it in
     * degrees.
     */
    static final double LAT = 25.0330, LON = 121.5654;

    /** Home with the band linked, location on and granted, the phone at the route's start, on the GPS tab. */
    static HomeActivity home(Band[] band) throws Exception {
        // The user is saved before LaunchScreen is built, so the screens that follow read the
        // weight from the store rather than from this object.
        UserModel user = TestApp.user("gps@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        user.Weight = 72;
        user.save();
        // The band stub goes into the caller's one-element array because home() can return only
        // the activity and the tests still need the band.
        band[0] = TestApp.band("3.17");
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before any activity starts, so the GPS screens find
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LaunchScreen launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        HomeActivity home = TestApp.next(launch, HomeActivity.class);
        // Blocks until the stub band reports a connection, so the tab opens with the band linked.
        TestApp.waitFor(band[0]::isConnected);
        // The first fix is in place before the GPS tab is selected, so the tracking page starts at
        // LAT, LON.
        feed(home, LAT, LON);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        // Gives the selected tab time to build its fragments before tests look them up.
        TestApp.idle(1500);
        return home;
    }

    /**
     * A GPS fix at lat, lon. Robolectric keeps one location state per LocationManager and the
     * activity's locale-wrapped context has its own, so the fix goes to both the screen's (its
     * listener) and the application's (the timer service's tracker), as the one system service would.
     */
    static void feed(Context screen, double lat, double lon) {
        // Both location managers get the same fix: the screen's context feeds the tracking page's
        // listener and the application's feeds the timer service.
        for (Context c : new Context[]{screen, RuntimeEnvironment.getApplication()}) {
            ShadowLocationManager lm = shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
            // The provider is enabled before the fix is simulated on each manager.
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            lm.simulateLocation(at(lat, lon));
        }
    }

    /**
     * A GPS fix with 5 m accuracy, stamped with the current wall-clock and elapsed-realtime times,
     * which Robolectric moves forward with each idle step.
     */
    static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static GpsHomeFragment gpsHome(HomeActivity home) {
        // Scans Home's top-level fragments and fails the test with an AssertionError when the GPS
        // tab was never built.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof GpsHomeFragment) return (GpsHomeFragment) f;
        throw new AssertionError("no GPS tab");
    }

    static Fragment track(HomeActivity home) {
        // The tracking page is a child of the GPS tab, found by its tag; it is null until the tab
        // has added it.
        return gpsHome(home).getChildFragmentManager().findFragmentByTag("gps_track");
    }

    static GoogleMap map(Fragment owner) {
        // The map belongs to a SupportMapFragment nested in the given fragment under R.id.map.
        return ((SupportMapFragment) owner.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks row pos of the latest dialog's list, then its OK. */
    static void pick(int pos) {
        // Works on whichever dialog opened last, so the caller must have just opened the choice
        // dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.list_alert);
        // The row's position doubles as its id; the row view must exist in the list for getChildAt
        // to return it.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        d.findViewById(R.id.btn_ok).performClick();
        TestApp.idle(100);
    }

    /** Sets the workout type (0 walk, 2 bike), voice on, and a reminder (0 distance, 1 time) at list index value. */
    static void setUp(View page, int type, int reminder, int value) {
        page.findViewById(R.id.rl_walk).performClick();
        TestApp.idle(100);
        pick(type);
        View voice = page.findViewById(R.id.toggle_voice);
        // The toggle is marked pressed before the click, as a finger on it would leave it.
        voice.setPressed(true);
        voice.performClick();
        page.findViewById(R.id.rl_period_section).performClick();
        TestApp.idle(100);
        pick(reminder);
        // The reminder pick opens a second dialog whose picker takes a list index, not an amount:
        // index 1 with the distance kind gives 0.20 km in the bike test.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.number_picker)).setValue(value);
        d.findViewById(R.id.btn_ok).performClick();
        TestApp.idle(100);
    }

    /** Presses start and runs the timer service the fragment started. */
    static ServiceController<GPSTimerService> start(View page) {
        // Robolectric records started services without running them, so the loop drains the queue
        // until it reaches the timer service's intent; if it never appears, getNextStartedService
        // runs dry and the loop throws.
        page.findViewById(R.id.btn_gpsstart).performClick();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GPSTimerService.class.getName()));
        // The service is built from the captured intent so it sees the fragment's extras, then
        // created and started with flags 0 and start id 1.
        return Robolectric.buildService(GPSTimerService.class, started).create().startCommand(0, 1);
    }

    /** Pause, finish, save: returns the stored activity. */
    static SportActivityModel finishAndSave(View page) {
        // Pause comes before finish, and rl_yes in the confirmation dialog saves the workout.
        page.findViewById(R.id.btn_pause).performClick();
        page.findViewById(R.id.btn_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
        TestApp.idle(100);
        // Exactly one stored activity is required, so a test must discard any earlier workout
        // rather than save it.
        List<SportActivityModel> saved = SportActivityModel.listAll(SportActivityModel.class);
        assertEquals(1, saved.size());
        return saved.get(0);
    }

    @Test
    public void bikeRideWithDistanceReminderIsTrackedAndSaved() throws Exception {
        // Filled by home() with the band stub.
        Band[] band = new Band[1];
        HomeActivity home = home(band);
        Fragment track = track(home);
        View page = track.getView();
        // Type index 2 is bike and reminder kind 0 is distance; picker index 1 becomes 0.20 km,
        // checked on the next lines.
        setUp(page, 2, 0, 1); // bike, every 0.2 km
        assertEquals(home.getString(R.string.sport_bike), text(page, R.id.textView6));
        assertTrue(text(page, R.id.txt_period_type), text(page, R.id.txt_period_type).contains("0.20"));
        page.findViewById(R.id.btn_gpsstart).performClick(); // a ride southwards, not stored: the next keeps none of it
        // Two southward fixes 0.001° apart, 2 s apart, for a workout that is then discarded.
        for (int i = 1; i <= 2; i++) {
            TestApp.idle(2000);
            feed(home, LAT - i * 0.001, LON);
        }
        page.findViewById(R.id.btn_pause).performClick();
        page.findViewById(R.id.btn_finish).performClick();
        // rl_dont discards the first workout, which is why finishAndSave later finds one stored
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dont).performClick();
        TestApp.idle(2000);
        // Back to the start, so the stored ride begins at LAT, LON.
        feed(home, LAT, LON);

        ServiceController<GPSTimerService> service = start(page);
        service.startCommand(0, 2); // started again, as a new screen's start would: still one tick a second
        GPSTimerService timer = service.get();
        TestApp.idle(100);
        // The band's sport code matches the type index picked in setUp: "2" for bike here, "0" for
        // the walk later.
        assertEquals("2", band[0].getSport());
        // The band's heart rate is expected on the tracking page and in the saved activity.
        band[0].sendHeartRate(128);
        // 0.0001° of latitude (~11 m) every 2 s: about 20 km/h, for 60 s
        for (int i = 1; i <= 30; i++) {
            TestApp.idle(2000);
            feed(home, LAT + i * 0.0001, LON);
        }
        TestApp.idle(1000);
        String[] shown = text(page, R.id.txt_timer).split(":"); // h:mm:ss, a tick behind the service at most
        // The service's Timer must be 60 or 61 s after thirty 2 s steps, and the page's m:ss may
        // lag it by one tick: Timer 61 against a shown 0:01:00 gives 61 - 60 = 1, which passes.
        assertTrue(timer.Timer >= 60 && timer.Timer <= 61 && timer.Timer - (60 * Integer.parseInt(shown[1]) + Integer.parseInt(shown[2])) <= 1);
        double km = Double.parseDouble(text(page, R.id.txt_distance));
        // 30 steps of 0.0001° of latitude, about 11.1 m each, make about 333 m, so 0.33 km; none
        // of the discarded southward ride is counted.
        assertEquals(0.33, km, 0.01);
        assertEquals("128", text(page, R.id.txt_heart));
        assertTrue(Integer.parseInt(text(page, R.id.txt_calories)) > 0);
        assertEquals(home.getString(R.string.avg_speed), text(page, R.id.lbl_avg_speed));
        // Once the ride is under way, the band's sport string gains data after the type code.
        assertTrue(band[0].getSport().startsWith("2,"));
        GoogleMap map = map(track);
        int pieces = map.getPolylines().size(); // one piece per new point, from the listener and the timer's ticks
        assertTrue(pieces >= 30);
        // The newest piece ends (point index 1) at the last fed fix, 30 × 0.0001° north of the
        // start.
        assertEquals(LAT + 0.003, map.getPolylines().get(pieces - 1).getPoints().get(1).latitude, 1e-9);
        assertEquals(2, map.getMarkers().size()); // the current position, then the start
        // The first marker is the current position, at the last fix.
        assertEquals(LAT + 0.003, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        SportActivityModel ride = finishAndSave(page);
        service.destroy(); // the fragment's stopService, which Robolectric does not carry out
        // After the save and the service's destroy, the band's sport string is empty.
        assertEquals("", band[0].getSport());
        assertEquals(SportActivityModel.TYPE_BIKE, ride.Type);
        // The stored distance is in metres and matches the shown kilometres within 10 m.
        assertEquals(1000 * km, ride.Distance, 10);
        assertEquals(128, ride.HeartRate);
        List<SportActivitySegmentModel> segments = SportActivitySegmentModel.find(SportActivitySegmentModel.class,
                "Activity_id = ?", String.valueOf(ride.getId()));
        // At 0.33 km with a 0.2 km reminder, the ride yields one full 200 m segment and a second
        // holding the rest.
        assertEquals(2, segments.size());
        assertEquals(200.0, segments.get(0).Distance, 0.001);
        // One raw point per map piece plus the starting point; pieces was counted before the save
        // cleared the map.
        assertEquals(pieces + 1, SportActivityRawModel.count(SportActivityRawModel.class, "Activity_id = ?",
                new String[]{String.valueOf(ride.getId())}));
        assertEquals(0, map.getPolylines().size());
        // The voice reminder spoke the first segment's distance, a figure between 0.20 and 0.29
        // km.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
                .stream().anyMatch(t -> t.matches("Segment 1\\. ?Distance 0\\.2\\d kilometers\\. ?")));

        TestApp.idle(1000);
        // The save leads on to the details screen, whose list has a row per segment.
        GpsActivityDetails details = TestApp.next(home, GpsActivityDetails.class);
        assertEquals(2, ((ListView) details.findViewById(R.id.listview)).getCount());
        details.finish(); // back on Home: the type shown is the type the next workout takes
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        TestApp.idle(1000);
        assertFalse(((ToggleButton) page.findViewById(R.id.toggle_voice)).isChecked()); // voice is reset too
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size()); // each resume replaces the screen's listener
        // Starting without setUp shows that the new workout takes the reset default type, walk.
        page.findViewById(R.id.btn_gpsstart).performClick();
        TestApp.idle(100);
        assertEquals(home.getString(R.string.sport_walk), text(page, R.id.textView6));
        assertEquals("0", band[0].getSport().split(",")[0]);
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
            if (c.getClass().getEnclosingClass() == GpsTrackFragment.class)
                c.onServiceDisconnected(null); // the band service lost mid-walk
        TestApp.idle(2000);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home); // the screen gone mid-walk
        TestApp.idle(2000);
        // Once Home is destroyed, the screen's location listener has been removed.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    /** A stored workout on 2024-03-05 at hh:30 with two 1 km segments and a five-point route. */
    static SportActivityModel store(int type, int hh) {
        SportActivityModel a = new SportActivityModel();
        a.Type = type;
        // The date is held as yymmdd and the time as hhmmss, so hh 18 gives 183000 and is shown as
        // 06:30 PM.
        a.Date = 240305;
        a.Time = hh * 10000 + 3000;
        // 600 s and 2000 m appear in the list as 10:00, 2.0 Km and 12.0 km/h (2 km in 1/6 h).
        a.Timer = 600;
        a.Distance = 2000;
        a.Calories = 30;
        a.UserId = UserModel.GetDefaultUser().getId();
        a.save();
        for (int i = 0; i < 2; i++) {
            SportActivitySegmentModel s = new SportActivitySegmentModel();
            s.ActivityId = a.getId();
            s.SerialId = i;
            s.Type = SportActivitySegmentModel.TYPE_DISTANCE;
            // Segment 0 takes 280 s with heart rate 120 and is the best; segment 1 takes 320 s
            // with 150 and holds the maximum.
            s.Timer = 280 + 40 * i;
            s.Distance = 1000;
            s.HeartRate = 120 + 30 * i;
            s.IsBest = i == 0;
            s.IsMax = i == 1;
            s.save();
        }
        for (int i = 0; i < 5; i++) {
            SportActivityRawModel r = new SportActivityRawModel();
            r.ActivityId = a.getId();
            r.SerialId = i;
            // Five points 0.004° apart northwards, shifted east by 0.01° per type value so each
            // type's route is distinct; the bike route's expected LON + 0.02 relies on TYPE_BIKE
            // being 2.
            r.Lat = LAT + 0.004 * i;
            r.Lon = LON + type * 0.01;
            r.save();
        }
        return a;
    }

    @Test
    public void recordsListByTypeWithRouteAndDetails() throws Exception {
        HomeActivity home = home(new Band[1]);
        // A walk at 07:30 and a bike ride at 18:30 on the same day, so the type filter decides
        // which one the list shows.
        store(SportActivityModel.TYPE_WALK, 7);
        SportActivityModel ride = store(SportActivityModel.TYPE_BIKE, 18);
        // Opens the records page, which the GPS tab adds as a child tagged "gps_record".
        gpsHome(home).getView().findViewById(R.id.btn_gps_record).performClick();
        TestApp.idle(500);
        View records = gpsHome(home).getChildFragmentManager().findFragmentByTag("gps_record").getView();
        ListView list = records.findViewById(R.id.listview);
        assertEquals(1, list.getCount()); // walks first
        assertEquals(home.getString(R.string.sport_walk), text(list.getChildAt(0), R.id.txt_sport_type));

        records.findViewById(R.id.rl_sporttype).performClick();
        TestApp.idle(100);
        // Row 2 in the type dialog is bike, as in setUp.
        pick(2);
        TestApp.idle(500);
        View row = list.getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals(home.getString(R.string.sport_bike), text(row, R.id.txt_sport_type));
        // Date 240305 and time 183000 from store() are shown as month/day and 12-hour time.
        assertEquals("03/05 06:30 PM", text(row, R.id.text_sport_time));
        assertEquals("10:00", text(row, R.id.txt_sport_timer));
        assertEquals("2.0 Km", text(row, R.id.txt_sport_distance));
        assertEquals("12.0", text(row, R.id.txt_sport_avg_speed));
        assertEquals("30.0 KCal", text(row, R.id.txt_sport_calories));
        List<Polyline> lines = ((MapView) row.findViewById(R.id.map)).getMap().getPolylines();
        assertEquals(1, lines.size());
        List<LatLng> route = lines.get(0).getPoints();
        assertEquals(5, route.size());
        // The route's fifth point carries the bike's longitude offset of 0.02°.
        assertEquals(LON + 0.02, route.get(4).longitude, 1e-9);

        // Tapping the row opens that workout's details screen.
        list.performItemClick(row, 0, 0);
        GpsActivityDetails details = TestApp.next(home, GpsActivityDetails.class);
        TestApp.idle(1500);
        assertEquals("2.0", text(details.getWindow().getDecorView(), R.id.txt_distance));
        ListView segments = details.findViewById(R.id.listview);
        assertEquals(2, segments.getCount());
        View first = segments.getChildAt(0), second = segments.getChildAt(1);
        // The star marks the best segment only, the heart only the one with the maximum heart
        // rate, and that row shows its 150.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_star).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.btn_star).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btn_heart).getVisibility());
        assertEquals("150", text(second, R.id.txt_hearttitle));
        assertEquals(View.VISIBLE, second.findViewById(R.id.btn_heart).getVisibility());
        assertEquals("12.9", text(first, R.id.txt_avg_speed)); // km/h of 1 km in 280 s
        // A row without highlight sets the plain text color used by the checks that follow.
        int plain = ((TextView) second.findViewById(R.id.txt_title)).getCurrentTextColor();
        segments.getAdapter().getView(0, second, segments); // each row's view reused for the other
        segments.getAdapter().getView(1, first, segments);
        // After the swap, each view shows the other segment in plain color, so a reused row keeps
        // no highlight from its previous use.
        assertEquals(plain, ((TextView) second.findViewById(R.id.txt_hearttitle)).getCurrentTextColor());
        assertEquals(plain, ((TextView) first.findViewById(R.id.txt_title)).getCurrentTextColor());
        GoogleMap map = ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMarkers().size()); // start and end

        MapView thumb = row.findViewById(R.id.map);
        // The row's map thumbnail follows the records page's lifecycle: resumed while shown, torn
        // down once the track page replaces it.
        assertTrue(thumb.isResumed());
        gpsHome(home).getView().findViewById(R.id.btn_gps_track).performClick(); // the records page goes
        TestApp.idle(100);
        assertFalse(thumb.isResumed() || thumb.isCreated());
    }
}
