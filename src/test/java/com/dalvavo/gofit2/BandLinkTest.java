/*
 * Walks the band from scan and bind through Home's tabs, live steps and share, to a dropped and
 * restored link, on Robolectric screens reached through LaunchScreen. A test stores a user and a
 * band with a firmware version, then starts LaunchScreen and takes the screen it opens; home()
 * does this for a bound user and waits for the link. Watch listens on the EventBus for BLE events
 * of types 3 and 4 and records the Home progress view's visibility at each, so a test can see the
 * sync progress shown and then hidden after a reconnect.
 */
package com.dalvavo.gofit2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.Event.BLE_Event;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SETTINGS.DeviceConnection;
import com.dalvavo.gofit2.SETTINGS.RetryConnectionActivity;
import com.dalvavo.gofit2.SETTINGS.SettingHome;
import com.dalvavo.gofit2.stubs.Band;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding, Home, the steps page and the dropped link: the band bound, linked and shown through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {

    /**
     * Set by home() or by tests that make their own band; tests read its link state and drive it
     * to drop, send states or send live values.
     */
    private Band band;

    /** Registered after HomeActivity, so it sees the sync progress as HomeActivity has just set it. */
    public static class Watch {
        /**
         * The view whose visibility is sampled; the tests pass Home's R.id.Progress.
         */
        final View view;
        /**
         * Visibility values in event order, one for each event of type 3 or 4.
         */
        final List<Integer> progress = new ArrayList<>();

        Watch(View view) {
            this.view = view;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(BLE_Event event) {
            // Other event types are ignored, so the list length counts only those two types.
            if (event.Type == 3 || event.Type == 4) {
                progress.add(view.getVisibility());
            }
        }
    }

    /** HomeActivity as the start opens it for a bound user. */
    static HomeActivity start() {
        LaunchScreen launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        return TestApp.next(launch, HomeActivity.class);
    }

    /**
     * The user is stored as bound, so LaunchScreen routes to Home; the extra 1.5 s is for the link
     * to come up.
     */
    private HomeActivity home(String version) {
        TestApp.user("band@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        band = TestApp.band(version);
        HomeActivity home = start();
        TestApp.idle(1500);
        return home;
    }

    @Test
    public void deviceConnectionScansAndBindsTheBand() {
        TestApp.user("new@mail.example", UserModel.ACCOUNT_STATE_OK, false);
        TestApp.band("3.17");
        LaunchScreen launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        DeviceConnection connect = TestApp.next(launch, DeviceConnection.class);
        connect.findViewById(R.id.rl_start_search).performClick();
        // One Band.ADVERTISE_MS period plus 100 ms lets the scan see the band advertise once.
        TestApp.idle(Band.ADVERTISE_MS + 100);

        DeviceModel device = TestApp.device();
        assertTrue(device.isBind);
        assertEquals(TestApp.BAND_ADDRESS, device.UUID);
        assertEquals("Band3.17", device.DeviceName);
        assertEquals("3.17", device.FirmwareVersion);
        assertEquals("Tester", device.Name);
        assertTrue(connect.isFinishing());
        TestApp.idle(2 * Band.ADVERTISE_MS); // the band keeps advertising: it is bound once
        TestApp.next(connect, HomeActivity.class);
        for (Intent i = shadowOf(connect).getNextStartedActivity(); i != null; i = shadowOf(connect).getNextStartedActivity()) {
            assertNull(i.getComponent()); // no second Home, only the location permission request
        }

        // Built on its own, the retry screen must show the retry title in its toolbar.
        RetryConnectionActivity retry = Robolectric.buildActivity(RetryConnectionActivity.class).setup().get();
        assertEquals(retry.getString(R.string.toolbar_retry), ((TextView) retry.findViewById(R.id.tool_start)).getText().toString());
    }

    @Test
    public void retryScansForItsWholePeriod() {
        TestApp.user("new@mail.example", UserModel.ACCOUNT_STATE_OK, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LaunchScreen launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        DeviceConnection connect = TestApp.next(launch, DeviceConnection.class);
        connect.findViewById(R.id.rl_start_search).performClick(); // no band around
        TestApp.idle(3500);
        connect.findViewById(R.id.btn_retry).performClick();
        TestApp.idle(2000); // 5.5 s after the first scan began, 2 s into the retry's
        // The band appears only 2 s into the retry's scan and must be found within one advertising
        // period, so the retry must still be scanning then.
        TestApp.band("3.17");
        TestApp.idle(Band.ADVERTISE_MS);
        assertTrue(TestApp.device().isBind);
    }

    @Test
    public void homeConnectsAndOffersFirmwareAndNotificationAccess() {
        TestApp.user("band@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        band = TestApp.band("3.16");
        band.addRecord(260310, 80000, 100, 70, 5, 1);
        HomeActivity home = start();
        // Read before any idling, so Home builds its four tabs during setup.
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        TestApp.idle(1500);
        // The progress view hidden after 1.5 s means the connect-time sync has ended.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.Progress).getVisibility());
        assertTrue(band.isConnected());
        assertEquals("3.16", TestApp.device().FirmwareVersion);

        // Firmware 3.16 gets the firmware-match alert, while 3.17 in
        // homeSharesAndFollowsTheBandState gets none.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(R.string.fw_match_title), shadowOf(alert).getTitle().toString());

        // Ten more seconds bring the notification-access prompt, which comes after the firmware
        // alert and so is now the latest dialog.
        TestApp.idle(10000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(home.getString(R.string.push_noti_service_message), ((TextView) prompt.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void homeSharesAndFollowsTheBandState() {
        HomeActivity home = home("3.17");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        home.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser wrapping ACTION_SEND whose stream extra names a file;
        // a non-empty file means the screenshot was written.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.length() > 0);

        ViewPager pager = home.findViewById(R.id.container);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(home.getString(R.string.toolbar_sleep), ((TextView) home.findViewById(R.id.tooltitle)).getText().toString());
        // Band state messages move the pager whatever tab was chosen: (1, 1) to page 3, then (1,
        // 2) to page 0.
        band.sendState(1, 1);
        TestApp.idle(100);
        assertEquals(3, pager.getCurrentItem());
        band.sendState(1, 2);
        TestApp.idle(100);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void stepsPageShowsLiveDataAndFindsTheBand() {
        HomeActivity home = home("3.17");
        // 4321 steps show as they are, 2500 shows as 2.50 (a thousandth, two decimals) and 123 as
        // 123.0.
        band.setCurrent(4321, 2500, 123);
        TestApp.idle(100);
        assertEquals("4321", ((TextView) home.findViewById(R.id.text_steps_num)).getText().toString());
        assertEquals("2.50", ((TextView) home.findViewById(R.id.text_kms_num)).getText().toString());
        assertEquals("123.0", ((TextView) home.findViewById(R.id.text_kcal_num)).getText().toString());
        assertEquals(4321, TestApp.device().CurrentSteps);

        assertFalse(band.isBuzzing());
        // The finder button must make the band buzz within one short idle.
        home.findViewById(R.id.btn_finder).performClick();
        TestApp.idle(100);
        assertTrue(band.isBuzzing());
    }

    @Test
    public void droppedBandShowsToastReconnectsAndSyncs() {
        HomeActivity home = home("3.17");
        Watch watch = new Watch(home.findViewById(R.id.Progress));
        EventBus.getDefault().register(watch);
        band.drop();
        TestApp.idle(100);
        // The toast fills the user's name, Tester, into the device_disconnect format.
        assertEquals(String.format(home.getString(R.string.device_disconnect), "Tester"), ShadowToast.getTextOfLatestToast());
        assertFalse(band.isConnected());
        // Five seconds cover the reconnect; the watch is unregistered before its list is checked
        // so no later event adds to it.
        TestApp.idle(5000);
        assertTrue(band.isConnected());
        EventBus.getDefault().unregister(watch);
        // the new link syncs again: HomeActivity shows its progress, then hides it
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), watch.progress);
    }

    @Test
    public void homeKeepsTheScreenOnOnlyWhileShownAndShowsADropWhenOpenedAgain() throws Exception {
        TestApp.freshEvents();
        TestApp.user("band@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        band = TestApp.band("3.17");
        LaunchScreen launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        // Home is built from the intent LaunchScreen started, so the controller can drive its
        // lifecycle step by step.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        TestApp.idle(1500);
        first.pause().stop().restart().resume();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock(); // Home takes it on resume, after the GPS page took its own
        assertTrue(lock.isHeld());
        // Stopping must release the lock; resuming takes a new one, which is why the latest lock
        // is read again.
        first.pause().stop();
        assertFalse(lock.isHeld());
        first.restart().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // to the settings and back: a new Home while the band stays linked
        first.get().findViewById(R.id.btn_menu).performClick();
        SettingHome settings = TestApp.next(first.get(), SettingHome.class);
        // The first Home is destroyed while settings is open, so the drop must be shown by the new
        // Home.
        first.pause().stop().destroy();
        settings.findViewById(R.id.btn_stg_back).performClick();
        HomeActivity again = TestApp.next(settings, HomeActivity.class);
        band.drop();
        TestApp.idle(100);
        assertEquals(String.format(again.getString(R.string.device_disconnect), "Tester"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeWithoutBluetoothOpensAndCloses() {
        TestApp.user("band@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        TestApp.bindService();
        // Without Bluetooth support the start stops at its notice, and Home built directly shows
        // the toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(LaunchScreen.class).setup(); // the start stops at its notice
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A copy of the bound connections taken before destroy, compared with the unbound ones
        // after it.
        List<ServiceConnection> bound = new ArrayList<>(app.getBoundServiceConnections());
        home.pause().stop().destroy();
        assertEquals(bound, app.getUnboundServiceConnections()); // only what was bound is unbound
    }
}
