/*
 * Checks that settings made on the device-setting screens reach the band after a sync, and that
 * the band's find-phone signal opens and closes FinderDialog. Before each test the events are
 * reset, a bound user and a band with firmware 3.17 are set up, and Home is reached through
 * LaunchScreen with the band connected. Static helpers open a screen by tapping a view, set number
 * pickers, tick list rows and press a dialog's OK; sync() taps sync and returns the settings the
 * band now holds as a string map, which the tests compare with the values chosen.
 */
package com.dalvavo.gofit2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.gofit2.BLE.FinderDialog;
import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SETTINGS.AlarmActivity;
import com.dalvavo.gofit2.SETTINGS.AlarmMainActivity;
import com.dalvavo.gofit2.SETTINGS.BreakReminderActivity;
import com.dalvavo.gofit2.SETTINGS.DeviceConnection;
import com.dalvavo.gofit2.SETTINGS.DeviceSetting;
import com.dalvavo.gofit2.SETTINGS.SettingHome;
import com.dalvavo.gofit2.SETTINGS.TargetSettings;
import com.dalvavo.gofit2.stubs.Band;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The band's settings from the settings screens and finding the phone, read back from the band. */
@RunWith(RobolectricTestRunner.class)
public class BandCommandsTest {
    /**
     * Set in connectedHome before every test; the tests read settings and link state from band and
     * reach the settings screens from home.
     */
    private Band band;
    private HomeActivity home;

    @Before
    public void connectedHome() throws Exception {
        TestApp.freshEvents();
        TestApp.user("band@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        band = TestApp.band("3.17");
        home = start(HomeActivity.class);
        // Three seconds let Home bind and connect before the check that the band is linked.
        TestApp.idle(3000);
        assertTrue(band.isConnected());
    }

    /** The app's start: LaunchScreen, then the screen it routes to. */
    static <T extends Activity> T start(Class<T> type) {
        Activity launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        return TestApp.next(launch, type);
    }

    static <T extends Activity> T open(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        // TestApp.next takes the screen the click started; the 500 ms idle lets it load before the
        // caller taps inside it.
        T next = TestApp.next(from, type);
        TestApp.idle(500);
        return next;
    }

    /** The child screen closes and its parent gets the result, as Android hands it back. */
    static void back(Activity parent, Activity child) {
        child.finish();
        // A fresh intent with RESULT_CANCELED and no data is sent, so the parent must pick up the
        // child's changes from what was stored, not from a result.
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), Activity.RESULT_CANCELED, null);
        TestApp.idle(100);
    }

    static Dialog dialog() {
        // Lets the click that opens a dialog finish first, so the latest dialog is the one it
        // showed.
        TestApp.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog dialog) {
        dialog.findViewById(R.id.btn_ok).performClick();
        TestApp.idle(100);
    }

    static void pick(int picker, int value) {
        Dialog d = dialog();
        ((NumberPicker) d.findViewById(picker)).setValue(value);
        ok(d);
    }

    static void choose(int position) {
        Dialog d = dialog();
        ListView list = d.findViewById(R.id.list_alert);
        // The item click passes a null view, so the list's listener has only the position to go
        // by.
        list.performItemClick(null, position, position);
        ok(d);
    }

    /** Ticks the given days in the open day list (0 Sunday .. 6 Saturday) and confirms. */
    static void days(int... positions) {
        Dialog d = dialog();
        ListView list = d.findViewById(R.id.list_alert);
        for (int p : positions) {
            // Each row view is built fresh from the adapter and its checkbox clicked, so the
            // adapter's listener must record the tick in its data for OK to see it.
            list.getAdapter().getView(p, null, list).findViewById(R.id.chbContent).performClick();
        }
        ok(d);
    }

    private DeviceSetting deviceSetting() {
        SettingHome settings = open(home, R.id.btn_menu, SettingHome.class);
        return open(settings, R.id.rl_device_seting, DeviceSetting.class);
    }

    /** Taps sync, which must leave the main thread free, and waits for its message. */
    private Map<String, String> sync(DeviceSetting screen) throws InterruptedException {
        // Counting toasts before the tap lets the wait end only on a toast shown by this sync,
        // even if the same text appeared before.
        int toasts = ShadowToast.shownToastCount();
        long start = System.nanoTime();
        screen.findViewById(R.id.rl_sync_to_device).performClick();
        TestApp.idle(300);
        // Measured in wall-clock time: the tap plus its 300 ms idle must return within one second.
        assertTrue("sync holds up the main thread", System.nanoTime() - start < 1_000_000_000L);
        TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(screen.getString(R.string.device_sync_msg), ShadowToast.getTextOfLatestToast());
        // A further second lets the band take the commands before its settings are read.
        TestApp.idle(1000);
        return band.getSettings();
    }

    @Test
    public void deviceSettingsReachTheBand() throws Exception {
        DeviceSetting screen = deviceSetting();
        screen.findViewById(R.id.rl_time).performClick();
        // choose(1) picks the second row of the time-format list, and likewise for the unit list
        // below; the band then reports 1 for both.
        choose(1);
        screen.findViewById(R.id.rl_unit).performClick();
        choose(1);
        ((CompoundButton) screen.findViewById(R.id.toggle_gesture_control)).performClick();
        ((CompoundButton) screen.findViewById(R.id.toggle_device_search)).performClick();
        screen.findViewById(R.id.rl_sleep).performClick();
        Dialog d = dialog();
        ((NumberPicker) d.findViewById(R.id.number_picker_reminder)).setValue(22);
        ((NumberPicker) d.findViewById(R.id.number_reminder)).setValue(6);
        ok(d);

        Map<String, String> s = sync(screen);
        assertEquals("Tester", s.get("name"));
        assertEquals("1", s.get("timeFormat"));
        assertEquals("1", s.get("unit"));
        assertEquals("1", s.get("gesture"));
        // A leading 1, then start and end as hour times 3600: 22 * 3600 = 79200 and 6 * 3600 =
        // 21600, giving 1,79200,21600.
        assertEquals("1," + 22 * 3600 + "," + 6 * 3600, s.get("autoSleep"));
        assertEquals(screen.getString(R.string._24hr), ((TextView) screen.findViewById(R.id.txt_formate)).getText().toString());
        assertFalse(TestApp.device().SearchEnable);

        band.drop(); // out of range: nothing can be sent, and the user is told
        TestApp.idle(100);
        screen.findViewById(R.id.rl_sync_to_device).performClick();
        // No idle before the check: the error toast must appear on the tap itself.
        assertEquals(screen.getString(R.string.device_err_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmReachesTheBand() throws Exception {
        DeviceSetting screen = deviceSetting();
        AlarmMainActivity alarms = open(screen, R.id.rl_alarm, AlarmMainActivity.class);
        ListView list = alarms.findViewById(R.id.listview);
        // Row 0's time area opens AlarmActivity for the first alarm, which the band reports as
        // alarm0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_customtime).performClick();
        AlarmActivity alarm = TestApp.next(alarms, AlarmActivity.class);
        alarm.findViewById(R.id.rl_time).performClick();
        Dialog d = dialog();
        ((NumberPicker) d.findViewById(R.id.number_picker_reminder)).setValue(7);
        ((NumberPicker) d.findViewById(R.id.number_reminder)).setValue(30);
        ok(d);
        alarm.findViewById(R.id.rl_repeat).performClick();
        days(1, 5); // Monday, Friday
        alarm.findViewById(R.id.chBoxActive).performClick();
        back(alarms, alarm);
        back(screen, alarms);
        assertFalse(TestApp.device().Alarm2.Enable); // the alarm switch comes on and enables no other alarm

        // Hour, minute, then a day mask with bit 1 << (position + 1): Monday at 1 gives 0x04,
        // Friday at 5 gives 0x40, so the last field is 68.
        assertEquals("7,30," + (0x04 | 0x40), sync(screen).get("alarm0"));
        ((CompoundButton) screen.findViewById(R.id.toggle_alarm_stg)).performClick(); // all alarms off, stored
        DeviceSetting again = deviceSetting();
        assertFalse(((CompoundButton) again.findViewById(R.id.toggle_alarm_stg)).isChecked());
        // A newly opened screen must show the master switch off, and alarm0 keeps its time but
        // sends 0 as its days.
        assertEquals("7,30,0", sync(again).get("alarm0"));
    }

    @Test
    public void breakReminderReachesTheBand() throws Exception {
        DeviceSetting screen = deviceSetting();
        BreakReminderActivity reminder = open(screen, R.id.rl_reminder, BreakReminderActivity.class);
        assertTrue(((CompoundButton) reminder.findViewById(R.id.toggle_sedentary_alarm)).isChecked()); // on by default
        reminder.findViewById(R.id.rl_alarm_period).performClick();
        Dialog d = dialog();
        ((NumberPicker) d.findViewById(R.id.number_picker_reminder)).setValue(10);
        ((NumberPicker) d.findViewById(R.id.number_reminder)).setValue(18);
        ok(d);
        reminder.findViewById(R.id.rl_alarm_repeat).performClick();
        days(2); // Tuesday
        back(screen, reminder);

        // Tuesday at position 2 gives 1 << 3 = 0x08, followed by 10 * 3600 = 36000 and 18 * 3600 =
        // 64800.
        assertEquals(0x08 + "," + 10 * 3600 + "," + 18 * 3600, sync(screen).get("breakReminder"));
        ((CompoundButton) screen.findViewById(R.id.toggle_break_rem)).performClick(); // off from the settings screen
        // Switching off from the settings screen zeroes only the day field; the period is kept.
        assertEquals("0," + 10 * 3600 + "," + 18 * 3600, sync(screen).get("breakReminder"));
    }

    @Test
    public void dailyTargetReachesTheBand() throws Exception {
        DeviceSetting screen = deviceSetting();
        TargetSettings target = open(screen, R.id.rl_target, TargetSettings.class);
        target.findViewById(R.id.rl_target_type).performClick();
        choose(2); // calories, then its value at once
        pick(R.id.number_picker, 3);
        // The value shown after picking index 3 is read back, so the sync check does not depend on
        // what ValueList holds.
        String shown = ((TextView) target.findViewById(R.id.txt_target_value)).getText().toString();
        assertEquals(target.getString(R.string.target_calories), ((TextView) target.findViewById(R.id.txt_target_type)).getText().toString());
        target.findViewById(R.id.rl_target_value).performClick(); // the value row offers kcal now
        NumberPicker values = dialog().findViewById(R.id.number_picker);
        // The value picker must have switched to the calories list, ValueList(2), with the same
        // entry at index 3.
        assertEquals(DeviceSettingTargetModel.ValueList(2).get(3), values.getDisplayedValues()[3]);
        ok(ShadowDialog.getLatestDialog());
        back(screen, target);

        // The target is the type index, 2 for the calories row chosen above, then the value as the
        // screen showed it.
        assertEquals("2," + shown, sync(screen).get("target"));
    }

    @Test
    public void unbindThenStartBindsAgain() {
        DeviceSetting screen = deviceSetting();
        screen.findViewById(R.id.rl_unbind).performClick();
        // Confirms the unbind prompt; the 1.5 s idle lets the unlink and the screen's closing
        // complete.
        dialog().findViewById(R.id.btn_yes).performClick();
        TestApp.idle(1500);

        assertFalse(band.isBound());
        assertFalse(band.isConnected());
        assertTrue(screen.isFinishing());
        assertFalse(TestApp.device().isBind);
        // A new start with no bound device must route to DeviceConnection rather than Home.
        Activity start = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        assertEquals(DeviceConnection.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bandFindsThePhone() {
        band.sendFindPhone(true);
        TestApp.idle(500);
        // shareInstance must hand back the dialog the band's request already put on screen, or the
        // showing checks fail.
        FinderDialog finder = FinderDialog.shareInstance(home);
        assertTrue(finder.isShowing());
        // Dismissing on the phone must also end the band's finding state.
        finder.findViewById(R.id.btn_ok).performClick();
        TestApp.idle(500);
        assertFalse(finder.isShowing());
        assertFalse(band.isFindingPhone());

        band.sendFindPhone(true);
        TestApp.idle(500);
        assertTrue(finder.isShowing());
        // A second request followed by a cancel from the band closes the same dialog without any
        // tap.
        band.sendFindPhone(false);
        TestApp.idle(500);
        assertFalse(finder.isShowing());
    }
}
