package com.dalvavo.gofit2;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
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

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Notification forwarding (job 22): only notices of apps switched on in NotificationAccess reach the band. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private static StatusBarNotification posted(String app, String ticker) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setTicker(ticker).setContentTitle("Bob").setContentText(ticker).build();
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
        list.getAdapter().getView(3, null, list).findViewById(R.id.toggle_Line).performClick(); // Facebook on, Twitter stays off

        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        TestApp.idle(200);
        StatusBarNotification facebook = posted("com.facebook.katana", "Bob: dinner at 8?");
        listener.onNotificationPosted(facebook);
        listener.onNotificationPosted(posted("com.twitter.android", "New follower"));
        TestApp.idle(1000);
        assertEquals(Collections.singletonList("Bob: dinner at 8?"), new ArrayList<>(band.getNotices().values()));

        listener.onNotificationRemoved(facebook);
        TestApp.idle(1000);
        assertTrue(band.getNotices().isEmpty());
    }
}
