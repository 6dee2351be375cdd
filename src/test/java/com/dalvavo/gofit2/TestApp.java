package com.dalvavo.gofit2;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.stubs.AccountServer;
import com.dalvavo.gofit2.stubs.Band;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in servers, a user, the band service, and moving between screens. */
public final class TestApp {
    public static final String BAND_ADDRESS = "00:11:22:AA:BB:CC";
    private static AccountServer server;

    private TestApp() {
    }

    /** The stand-in account server; the app's backend setting points at it. */
    public static AccountServer server() throws Exception {
        if (server == null) {
            server = AccountServer.start(0);
            System.setProperty("gofit2.api", server.baseUrl());
        }
        return server;
    }

    /** An active user in the given state with its settings stored as sign-up stores them; bound to the band at BAND_ADDRESS when bound is true. */
    public static UserModel user(String email, int state, boolean bound) {
        UserModel user = UserModel.Create(UserModel.REGISTER_TYPE_NORMAL, email, "secret1");
        user.State = state;
        user.Actived = true;
        user.Name = "Tester";
        if (bound) {
            user.Device.UUID = BAND_ADDRESS;
            user.Device.isBind = true;
            user.Device.DeviceName = "Band3.17";
            user.Device.FirmwareVersion = "3.17";
            user.Device.Name = user.Name;
        }
        DeviceModel device = user.Device;
        device.Target.save();
        device.Alarm1.save();
        device.Alarm2.save();
        device.Alarm3.save();
        device.AutoSleep.save();
        device.BreakReminder.save();
        device.save();
        user.OpenNotice.save();
        user.save();
        return user;
    }

    /** A new EventBus as in a new app process: screens of earlier tests, never destroyed, stay subscribed to the old one. */
    public static void freshEvents() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** A band that advertises, and the real band service registered so that screens bind it. */
    public static Band band(String version) {
        Band band = Band.install(BAND_ADDRESS, "Band", version);
        bindService();
        return band;
    }

    /** Registers SmartBandService so that bindService hands the screens its binder, and returns it. */
    public static SmartBandService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        SmartBandService service = Robolectric.setupService(SmartBandService.class);
        Intent intent = new Intent(app, SmartBandService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SmartBandService.class), service.onBind(intent));
        return service;
    }

    /** Builds the activity that from started last, as Android would, after checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until cond holds; answers of the account server come from other threads. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    /** Moves the main looper on by ms of simulated time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The device of the active user as it is stored now. */
    public static DeviceModel device() {
        return UserModel.GetDefaultUser().Device;
    }
}
