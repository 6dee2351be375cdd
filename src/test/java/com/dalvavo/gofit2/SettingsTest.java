/*
 * Exercises the settings screens reached from HomeActivity: the links, picture and language,
 * logging out, exiting, switching and removing users, the about page, and the notification
 * switches. Before each test a bound OK user, a band stub reporting version 3.17 and a running
 * home screen are set up, and the settings screen is opened from the menu. The tests then act on
 * that screen and check the stored UserModel and SystemModel, the band's connection and the next
 * started screen.
 */
package com.dalvavo.gofit2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.MODEL.OpenNoticeModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SETTINGS.AboutappActivity;
import com.dalvavo.gofit2.SETTINGS.AccountSettings;
import com.dalvavo.gofit2.SETTINGS.ChangePassword;
import com.dalvavo.gofit2.SETTINGS.DeviceSetting;
import com.dalvavo.gofit2.SETTINGS.NotificationAccess;
import com.dalvavo.gofit2.SETTINGS.NotificationMainActivity;
import com.dalvavo.gofit2.SETTINGS.RemoveUserActivity;
import com.dalvavo.gofit2.SETTINGS.SettingHome;
import com.dalvavo.gofit2.SETTINGS.SwitchUserActivity;
import com.dalvavo.gofit2.SETTINGS.UpdateFw;
import com.dalvavo.gofit2.stubs.Band;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings home, notification switches, switch and remove user, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Band band;
    private SettingHome settings;

    @Before
    public void settingsFromHome() throws Exception {
        TestApp.freshEvents();
        TestApp.user("home@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        band = TestApp.band("3.17");
        HomeActivity home = BandCommandsTest.start(HomeActivity.class);
        // Idles after the home screen starts so the band link is in place before settings is
        // opened.
        TestApp.idle(3000);
        settings = BandCommandsTest.open(home, R.id.btn_menu, SettingHome.class);
    }

    private <T extends Activity> T open(int view, Class<T> type) {
        return BandCommandsTest.open(settings, view, type);
    }

    @Test
    public void settingHomeLinksPictureAndLanguage() {
        // The account screen gets the current user's email as the "email" extra.
        assertEquals("home@mail.example", open(R.id.rl_account, AccountSettings.class).getIntent().getStringExtra("email"));
        open(R.id.rl_open_notice, NotificationAccess.class);
        open(R.id.rl_chpsw, ChangePassword.class);
        open(R.id.rl_device_seting, DeviceSetting.class);
        open(R.id.rl_switch, SwitchUserActivity.class);
        open(R.id.rl_about_app, AboutappActivity.class);
        settings.findViewById(R.id.rl_device).performClick(); // bound: no second binding, a notice instead
        assertEquals(settings.getString(R.string.device_bond_msg),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

        // picture: album, crop, saved as the user's picture
        settings.findViewById(R.id.image_user).performClick();
        BandCommandsTest.dialog().findViewById(R.id.album).performClick();
        // The album is requested through a chooser; its result triggers a crop request, which is
        // read next.
        Intent album = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, album.getAction());
        shadowOf(settings).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The bitmap in the "data" extra is taken as the crop result and saved as profile.png.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
        TestApp.idle(500);
        String picture = UserModel.GetDefaultUser().Picture;
        assertTrue(picture.endsWith("profile.png") && new File(picture).exists());

        // language: the second entry (Chinese, Taiwan)
        settings.findViewById(R.id.rl_language).performClick();
        // Picks index 1, the second entry, which is stored as the language index.
        BandCommandsTest.pick(R.id.number_picker, 1);
        assertEquals(1, SystemModel.GetLanguageIndex());
    }

    @Test
    public void logOut() {
        // Logging out clears the default user, drops the band link and returns to the start
        // screen.
        settings.findViewById(R.id.tool_logout).performClick();
        TestApp.idle(500);
        assertNull(UserModel.GetDefaultUser());
        assertFalse(band.isConnected());
        TestApp.next(settings, LaunchScreen.class);
    }

    @Test
    public void exitClosesTheAppAndTheLink() {
        settings.findViewById(R.id.rl_exitapp).performClick();
        // Exit asks for confirmation first; only the yes button finishes the screen and closes the
        // link.
        BandCommandsTest.dialog().findViewById(R.id.btn_yes).performClick();
        TestApp.idle(500);
        assertTrue(settings.isFinishing());
        assertFalse(band.isConnected());
    }

    @Test
    public void switchAndRemoveUsers() {
        for (String email : new String[]{"two@mail.example", "three@mail.example"}) {
            UserModel other = TestApp.user(email, UserModel.ACCOUNT_STATE_OK, true);
            // The extra users are stored inactive, so the home user stays the active one and three
            // users exist in all.
            other.Actived = false;
            other.save();
        }
        SwitchUserActivity screen = open(R.id.rl_switch, SwitchUserActivity.class);
        ListView list = screen.findViewById(R.id.switchList);
        assertEquals(3, list.getAdapter().getCount());

        // Switches the list into remove mode, in which each row shows a delete button.
        screen.findViewById(R.id.rl_remove).performClick();
        View active = list.getAdapter().getView(0, null, list), third = list.getAdapter().getView(2, null, list);
        // Row 0 is the active user, whose delete button stays hidden.
        assertEquals(View.INVISIBLE, active.findViewById(R.id.btndelete).getVisibility());
        third.findViewById(R.id.btndelete).performClick();
        BandCommandsTest.dialog().findViewById(R.id.btn_yes).performClick();
        // Deleting the third row after confirming leaves 2 stored users.
        assertEquals(2, UserModel.count(UserModel.class));

        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_user).performClick();
        BandCommandsTest.dialog().findViewById(R.id.btn_yes).performClick();
        TestApp.idle(500);
        assertEquals("two@mail.example", UserModel.GetDefaultUser().Email);
        assertFalse(band.isConnected());
        TestApp.next(screen, LaunchScreen.class);

        ListView rows = Robolectric.buildActivity(RemoveUserActivity.class).setup().get().findViewById(R.id.switchList);
        // In RemoveUserActivity, row 1, a user who is not active, shows its delete button.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.btndelete).getVisibility());
    }

    @Test
    public void aboutShowsTheBand() {
        AboutappActivity about = open(R.id.rl_about_app, AboutappActivity.class);
        // The firmware version is the "3.17" given to the band stub, and the address is the
        // stub's.
        assertEquals("3.17", ((TextView) about.findViewById(R.id.txt_fw_version)).getText().toString());
        assertEquals(TestApp.BAND_ADDRESS, ((TextView) about.findViewById(R.id.txt_mac_addr)).getText().toString());
        about.findViewById(R.id.btn_upgrade).performClick();
        TestApp.next(about, UpdateFw.class);
    }

    @Test
    public void notificationSwitchesAreStored() {
        NotificationAccess access = open(R.id.rl_open_notice, NotificationAccess.class);
        ListView list = access.findViewById(R.id.List);
        // Row 3 is Facebook; the click stores the switch in the user's OpenNotice record at once.
        list.getAdapter().getView(3, null, list).findViewById(R.id.toggle_Line).performClick(); // Facebook
        OpenNoticeModel open = UserModel.GetDefaultUser().OpenNotice;
        assertTrue(open.Facebook);
        assertFalse(open.Twitter);
        list.getAdapter().getView(3, null, list); // drawn again: the parent stays off while others are off
        assertFalse(((CompoundButton) access.findViewById(R.id.toggle)).isChecked());
        // The parent switch sets every app, here all on and then all off, and stores each change.
        access.findViewById(R.id.toggle).performClick(); // all on
        assertTrue(UserModel.GetDefaultUser().OpenNotice.Twitter);
        access.findViewById(R.id.toggle).performClick(); // all off
        open = UserModel.GetDefaultUser().OpenNotice;
        assertFalse(open.Facebook || open.IncomingCall || open.Others);

        // the in-memory screen: the parent switch sets every row, a row off clears the parent
        NotificationMainActivity main = Robolectric.buildActivity(NotificationMainActivity.class).setup().get();
        CompoundButton parent = main.findViewById(R.id.toggle);
        ListView rows = main.findViewById(R.id.List);
        parent.performClick();
        // After the parent is turned on, row 4 reads as checked.
        CompoundButton row = rows.getAdapter().getView(4, null, rows).findViewById(R.id.toggle_Line);
        assertTrue(row.isChecked());
        // Turning one row off clears the parent but leaves the other rows, such as row 5, on.
        row.performClick();
        assertFalse(parent.isChecked());
        assertTrue(((CompoundButton) rows.getAdapter().getView(5, null, rows).findViewById(R.id.toggle_Line)).isChecked());
    }
}
