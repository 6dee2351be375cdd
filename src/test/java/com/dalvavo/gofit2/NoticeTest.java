/*
 * Checks that NotificationListener forwards a posted notification to the stub band only when the
 * user has switched that app on in NotificationAccess, and that it clears the notice again on
 * removal. The switches are set through the real screens, from home through settings. A shadow of
 * BroadcastReceiver hands the call receiver a bound service's binder, so notices started by a
 * broadcast also reach the band. Each test reads the band's stored notice texts in the order they
 * arrived.
 */
package com.dalvavo.gofit2;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.widget.ListView;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.Notification.NotificationListener;
import com.dalvavo.gofit2.SETTINGS.NotificationAccess;
import com.dalvavo.gofit2.SETTINGS.SettingHome;
import com.dalvavo.gofit2.stubs.Band;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Notification forwarding: only notices of apps switched on in NotificationAccess reach the band. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private static StatusBarNotification posted(String app, String ticker) {
        // Ticker and content text carry the same string, and the band assertions compare against
        // that string.
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setTicker(ticker).setContentTitle("Bob").setContentText(ticker).build();
        // The app name is used as both the package and the op package, with id 7, no tag, uid and
        // pid 0, the current user, no override group key and a post time of 0.
        return new StatusBarNotification(app, app, 7, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void switchedOnAppReachesTheBandAndIsDropped() throws Exception {
        TestApp.freshEvents();
        TestApp.user("notice@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        Band band = TestApp.band("3.17");
        HomeActivity home = BandCommandsTest.start(HomeActivity.class);
        TestApp.idle(3000);
        SettingHome settings = BandCommandsTest.open(home, R.id.btn_menu, SettingHome.class);
        NotificationAccess access = BandCommandsTest.open(settings, R.id.rl_open_notice, NotificationAccess.class);
        ListView list = access.findViewById(R.id.List);
        // Row index 3 is the Facebook switch; the rows are addressed by position, so reordering
        // the list moves these checks.
        list.getAdapter().getView(3, null, list).findViewById(R.id.toggle_Line).performClick(); // Facebook on, Twitter stays off

        // get() does not create the service, so onCreate is called by hand on the next line.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).get();
        listener.onCreate(); // the band service connects on a later turn of the main looper
        // A removal that arrives before anything was posted; the assertion below expects it to
        // leave nothing on the band.
        listener.onNotificationRemoved(posted("com.facebook.katana", "Old"));
        // Gives the band service the turn it needs to connect, as the comment above says, before
        // any notice is posted.
        TestApp.idle(200);
        StatusBarNotification facebook = posted("com.facebook.katana", "Bob: dinner at 8?");
        listener.onNotificationPosted(facebook);
        listener.onNotificationPosted(posted("com.twitter.android", "New follower"));
        TestApp.idle(1000);
        // Only the Facebook text arrives, because Twitter was left switched off.
        assertEquals(Collections.singletonList("Bob: dinner at 8?"), new ArrayList<>(band.getNotices().values()));

        // Removing the same StatusBarNotification that was posted takes its notice off the band.
        listener.onNotificationRemoved(facebook);
        TestApp.idle(1000);
        assertTrue(band.getNotices().isEmpty());
    }

    /** Android hands a receiver the binder of a service that the app has bound; Robolectric's activity manager keeps none. */
    @Implements(BroadcastReceiver.class)
    public static class BoundService extends ShadowBroadcastReceiver {
        /**
         * Static, so it outlives a single test; every test that uses this shadow must set it
         * before the receiver runs.
         */
        static IBinder binder;

        @Implementation
        protected IBinder peekService(Context context, Intent service) {
            // Returns the stored binder whatever context or intent is passed in.
            return binder;
        }
    }

    @Test
    @Config(shadows = BoundService.class)
    public void chatsAndCallsReachTheBandWithTheirText() throws Exception {
        TestApp.freshEvents();
        TestApp.user("calls@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        // The band stub is installed here directly instead of through TestApp.band.
        Band band = Band.install(TestApp.BAND_ADDRESS, "Band", "3.17");
        // The binder from TestApp.bindService().onBind(null) is what the receiver gets back from
        // peekService.
        BoundService.binder = TestApp.bindService().onBind(null);
        HomeActivity home = BandCommandsTest.start(HomeActivity.class);
        TestApp.idle(3000);
        SettingHome settings = BandCommandsTest.open(home, R.id.btn_menu, SettingHome.class);
        NotificationAccess access = BandCommandsTest.open(settings, R.id.rl_open_notice, NotificationAccess.class);
        ListView list = access.findViewById(R.id.List);
        // Row 0 is the incoming-call switch and row 9 is WhatsApp.
        list.getAdapter().getView(0, null, list).findViewById(R.id.toggle_Line).performClick(); // incoming call
        list.getAdapter().getView(9, null, list).findViewById(R.id.toggle_Line).performClick(); // WhatsApp

        // setupService creates the service through Robolectric, so no manual onCreate call is
        // needed here.
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        TestApp.idle(200);
        listener.onNotificationPosted(posted("com.whatsapp", "Ann: lunch?"));
        // For this call notification the band receives the title "Ann", not the content text.
        Notification call = new Notification.Builder(RuntimeEnvironment.getApplication(), "call")
                .setContentTitle(new SpannableString("Ann")).setContentText("Incoming call").build();
        listener.onNotificationPosted(new StatusBarNotification("com.android.server.telecom", "com.android.server.telecom",
                1, null, 0, 0, call, Process.myUserHandle(), null, 0));
        // The outgoing-call broadcast carries the number, which the band receives as its own
        // notice.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "+886912345678"));
        TestApp.idle(1000);
        // The expected order follows the order of the events: chat, incoming call, outgoing call.
        assertEquals(Arrays.asList("Ann: lunch?", "Ann", "+886912345678"), new ArrayList<>(band.getNotices().values()));
    }
}
