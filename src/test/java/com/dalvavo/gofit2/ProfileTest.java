/*
 * Drives a VALID user's profile through the start screen, filling name, gender, birthday, height,
 * weight, stride and picture through the real dialogs and answering the album and crop activities.
 * It then checks the saved UserModel fields, the state changed to OK, and the start routing on to
 * DeviceConnection. Graphics run in NATIVE mode, so bitmaps and their widths are real. The helpers
 * share one rule: each dialog or started activity is read as the most recent one, so the steps
 * must follow the order in which the screen opens them.
 */
package com.dalvavo.gofit2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SETTINGS.AccountSettings;
import com.dalvavo.gofit2.SETTINGS.DeviceConnection;
import com.dalvavo.gofit2.SETTINGS.SettingHome;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile a VALID user fills on the start, which then routes on to the band binding; under the start's native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /** Opens a row's dialog and returns it. */
    private static Dialog open(Activity a, int row) {
        // Idles after the click so the row's dialog is shown before it is taken as the latest one.
        AccountsTest.click(a, row);
        TestApp.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Turns a picker's wheel to value, so that its listener hears it; no frame is drawn here, so the test runs the wheel's scroll. */
    private static void pick(Dialog d, int id, int value) {
        NumberPicker np = d.findViewById(id);
        // Starts the wheel's scroll toward value; it only moves as computeScroll is called.
        np.smoothScrollToPosition(value);
        // Twenty rounds of 50 ms idling with a computeScroll each, about one second, let the
        // scroll settle on value.
        for (int i = 0; i < 20; i++) {
            TestApp.idle(50);
            np.computeScroll();
        }
        // Fails right here if the scroll did not end on value, rather than later on a wrong saved
        // field.
        assertEquals(value, np.getValue());
    }

    /** Answers the activity that a started for a result. */
    private static void answer(Activity a, Intent data) {
        // Takes the oldest activity started for a result and answers it with RESULT_OK, so the
        // answers follow the order in which the screen started them.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /** The width of the picture that a screen's profile image shows. */
    private static int pictureWidth(Activity a) {
        // The casts assume the profile image holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_user)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void profileIsSavedAndTheStartRoutesOn() {
        // Bluetooth on, as in LaunchTest, so the start routes the VALID unbound user to the
        // profile screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestApp.user("me@mail.example", UserModel.ACCOUNT_STATE_VALID, false);
        LaunchScreen launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        AccountSettings profile = TestApp.next(launch, AccountSettings.class);

        AccountsTest.type(profile, R.id.editTextNickName, "Runner");
        Dialog gender = open(profile, R.id.pl_gender);
        ListView list = gender.findViewById(R.id.list_alert);
        // Picks the item at index 1, which is stored as Gender 1.
        list.performItemClick(list.getChildAt(1), 1, 0);
        gender.findViewById(R.id.btn_ok).performClick();

        DatePickerDialog birthday = (DatePickerDialog) open(profile, R.id.pl_birthday);
        // The month is zero-based: 2 means March, which is saved as "1990/03/07".
        birthday.updateDate(1990, 2, 7);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Dialog height = open(profile, R.id.pl_height);
        pick(height, R.id.number_picker, 182);
        height.findViewById(R.id.btn_yes).performClick();
        Dialog weight = open(profile, R.id.pl_weight);
        // The first wheel holds the weight, 75; the second set to 1 selects the imperial unit,
        // shown as "75 lb" and stored as UNIT_IMPERIAL.
        pick(weight, R.id.weight_pickerone, 75);
        pick(weight, R.id.weight_pickertwo, 1);
        weight.findViewById(R.id.btn_yes).performClick();
        Dialog stride = open(profile, R.id.pl_stride);
        pick(stride, R.id.number_picker, 70);
        stride.findViewById(R.id.btn_yes).performClick();
        assertEquals("75 " + profile.getString(R.string.lb), ((TextView) profile.findViewById(R.id.text_weight)).getText().toString());

        // Picture: album, then the crop hands back the bitmap.
        open(profile, R.id.image_user).findViewById(R.id.album).performClick();
        // The first answer returns the album pick, after which the screen starts the crop; the
        // second answer returns a 180 by 180 bitmap as the crop result.
        answer(profile, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(profile, new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
        assertEquals(180, pictureWidth(profile));
        // No app crops pictures: the user is told.
        open(profile, R.id.image_user).findViewById(R.id.album).performClick();
        // While this is on, an intent that no activity resolves fails to start, so the crop after
        // the second album pick cannot open and the screen shows its error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        answer(profile, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(profile.getString(R.string.crop_error_msg), ShadowToast.getTextOfLatestToast());

        // Confirming saves the profile and finishes the screen with RESULT_OK, which the start
        // screen uses to route.
        AccountsTest.click(profile, R.id.btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        UserModel user = UserModel.GetDefaultUser();
        assertEquals("Runner", user.Name);
        assertEquals(1, user.Gender);
        assertEquals("1990/03/07", user.BirthDay);
        assertEquals(182, user.Height);
        assertEquals(75, user.Weight);
        assertEquals(UserModel.UNIT_IMPERIAL, user.WeightUnit);
        assertEquals(70, user.Stride);
        // The cropped picture is written to a file, and the user stores its path.
        assertTrue(new File(user.Picture).isFile());
        assertEquals(UserModel.ACCOUNT_STATE_OK, user.State);

        // Going back hands the result to the start, which now routes the OK but unbound user to
        // the band binding.
        AccountsTest.back(launch, profile);
        TestApp.next(launch, DeviceConnection.class);
        TestApp.bindService();
        // A settings screen built afterward loads the same 180-wide picture from the stored file.
        assertEquals(180, pictureWidth(Robolectric.buildActivity(SettingHome.class).setup().get()));
    }
}
