/*
 * Runs firmware updates end to end against the stub Band. In the first test the band is cut off
 * when the upload starts, and the screen must report the abort without going on to resources. In
 * the second, Home finds a 3.16 band and offers the update; its offer starts UpdateFw, which
 * uploads until the band and the stored device report 3.17. Each test resets events with
 * TestApp.freshEvents, stores the user, sets up the band, starts Home and idles 3000 ms before the
 * update screen is used. OutOfRange hooks into the DFU_Event stream that the upload posts.
 */
package com.dalvavo.gofit2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.Event.DFU_Event;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SETTINGS.UpdateFw;
import com.dalvavo.gofit2.stubs.Band;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware update: Home finds an old band, UpdateFw sends firmware then LCD resources, the band restarts with 3.17. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    /** Takes the band out of range as soon as an upload starts. */
    public static class OutOfRange {
        /**
         * The stub band this subscriber cuts off.
         */
        final Band band;
        /**
         * Number of uploads seen starting, which must stay 1 when a failed firmware upload is not
         * followed by a resource upload.
         */
        int starts;

        OutOfRange(Band band) {
            this.band = band;
        }

        /**
         * Delivered on the main thread, which the test drives through TestApp.idle.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(DFU_Event event) {
            // Only start events count; progress and other DFU events pass through untouched.
            if (event.Type == DFU_Event.TYPE_START) {
                starts++;
                band.drop();
            }
        }
    }

    @Test
    public void cutOffUploadShowsAsFailed() throws Exception {
        TestApp.freshEvents();
        TestApp.user("fw@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        Band band = TestApp.band("3.17");
        // Home must be running for the band to be connected before UpdateFw is used, though its
        // instance is not needed here.
        BandCommandsTest.start(HomeActivity.class);
        TestApp.idle(3000);
        UpdateFw update = Robolectric.buildActivity(UpdateFw.class).setup().get();
        OutOfRange outOfRange = new OutOfRange(band);
        EventBus.getDefault().register(outOfRange);
        update.findViewById(R.id.btn_start).performClick();
        View start = update.findViewById(R.id.rl_start);
        // rl_start showing again marks the end of the upload attempt, here after the band dropped.
        TestApp.waitFor(() -> start.getVisibility() == View.VISIBLE);

        assertTrue(ShadowToast.showedToast(update.getString(R.string.dfu_abort_msg)));
        // A null latest dialog means no completion dialog was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "completed"
        assertEquals(1, outOfRange.starts); // no resources after the failed firmware
    }

    @Test
    public void oldBandIsUpdatedTo317() throws Exception {
        TestApp.freshEvents();
        UserModel user = TestApp.user("fw@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        // The stored device and the stub band both report 3.16, so Home sees old firmware and
        // offers the update.
        user.Device.FirmwareVersion = "3.16";
        user.Device.DeviceName = "Band3.16";
        user.Device.save();
        Band band = TestApp.band("3.16");
        HomeActivity home = BandCommandsTest.start(HomeActivity.class);
        TestApp.idle(3000);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.fw_match_msg), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Skips started intents without a component, which cannot be the explicit UpdateFw start.
        while (next.getComponent() == null) { // Home's notification-access prompt went first
            next = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(UpdateFw.class.getName(), next.getComponent().getClassName());
        // UpdateFw is built from the very intent Home started, so it gets whatever extras Home put
        // there.
        UpdateFw update = Robolectric.buildActivity(UpdateFw.class, next).setup().get();
        TestApp.idle(500);
        assertEquals("3.16", ((TextView) update.findViewById(R.id.txt_curr_version)).getText().toString());

        update.findViewById(R.id.btn_start).performClick();
        TextView current = update.findViewById(R.id.txt_curr_version);
        TextView percent = update.findViewById(R.id.txt_percentage);
        final Set<String> shown = new HashSet<>();
        // The percentage can change several times within one idle, so a watcher collects every
        // text shown instead of sampling it.
        percent.addTextChangedListener(new TextWatcher() { // every figure the screen shows
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // Polls for up to 3000 rounds of 50 ms of looper idling plus 20 ms of real sleep, which
        // lets work on other threads advance. The loop stops as soon as the screen shows 3.17.
        for (int i = 0; i < 3000 && !current.getText().toString().equals("3.17"); i++) {
            TestApp.idle(50);
            Thread.sleep(20);
        }

        assertEquals("3.17", current.getText().toString());
        assertEquals("3.17", band.getVersion());
        // A non-empty resource version shows the LCD resources were sent after the firmware.
        assertFalse(band.getResourceVersion().isEmpty());
        assertEquals("3.17", TestApp.device().FirmwareVersion);
        assertTrue(band.isConnected());
        // The set of texts is the failure message, and more than five distinct figures from 0% to
        // 100% show that progress was reported along the way.
        assertTrue(shown.toString(), shown.contains("0%") && shown.contains("100%") && shown.size() > 5);
        assertEquals(View.VISIBLE, update.findViewById(R.id.rl_start).getVisibility());
        assertEquals(home.getString(R.string.fw_done_msg),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
