/*
 * Checks the app's start screen under Robolectric: the theme it takes from the manifest, the
 * missing action bar, the title text, and which screen it opens next for each stored user state.
 * Every routing check builds a new LaunchScreen through launch() and reads the activity it started
 * next. The checks share one user record and each one changes it before the next launch, so they
 * must run in the order written.
 */
package com.dalvavo.gofit2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.LOGIN.LoginActivity;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SETTINGS.AccountSettings;
import com.dalvavo.gofit2.SETTINGS.DeviceConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import android.bluetooth.BluetoothAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: LaunchScreen from the merged manifest, and its routing by the stored user. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void bluetoothOn() {
        // Runs before each test, so every LaunchScreen built here finds the shadowed default
        // adapter reported as enabled.
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
    }

    private Activity launch() {
        // setup() takes the screen through create, start and resume before anything is read from
        // it.
        ActivityController<LaunchScreen> launch = Robolectric.buildActivity(LaunchScreen.class).setup();
        // The start is read only after this idle step, so that whatever the screen does after
        // resume has already chosen the next activity.
        TestApp.idle(1000);
        return launch.get();
    }

    @Test
    public void launcherStartsWithLayoutAndTheme() throws Exception {
        // No idle step is needed here because this test reads no started activity, only the
        // screen's own theme and views.
        LaunchScreen screen = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        ActivityInfo info = screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0);
        assertEquals(R.style.AppTheme, info.getThemeResource());
        assertNull(screen.getSupportActionBar());
        // The first child of the content frame is the layout root, and its second child must be
        // the title TextView, so reordering the layout breaks this check.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.app_name), ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void routesByUserState() {
        // No user is stored yet, so the start opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        // A VALID user whose band is not bound is sent to the profile screen.
        UserModel user = TestApp.user("valid@mail.example", UserModel.ACCOUNT_STATE_VALID, false);
        assertEquals(AccountSettings.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        user.State = UserModel.ACCOUNT_STATE_OK;
        user.save();
        assertEquals(DeviceConnection.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        user.Device.isBind = true;
        user.Device.save();
        // With the device record saved as bound, the same OK user goes straight to the home
        // screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }
}
