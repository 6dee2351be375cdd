/*
 * Drives Home's camera tab through the runtime permission flow under Robolectric. It selects tab 3
 * and clicks the take-picture button, and the first request is refused: a toast appears and
 * nothing is started. A second click is granted, which starts the capture intent, and the returned
 * bitmap fills the photo view. A third click, with the permission already held, goes straight to
 * the camera. The answer helper plays the system's reply by taking the last request recorded on
 * the shadow activity and feeding the result back into that activity.
 */
package com.dalvavo.gofit2;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.CAMERA.CameraFragment;
import com.dalvavo.gofit2.MODEL.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The camera tab asks for the camera permission, says so when refused, and sends the camera intent once granted. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void cameraTabAsksPermissionThenTakesPicture() {
        // The shadow default Bluetooth adapter is switched on, and the user and band come from the
        // TestApp helpers, before Home is launched.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestApp.user("camera@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        TestApp.band("3.17");
        HomeActivity home = HistoryTest.launchHome();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        // Lets pending main-thread work run after the tab switch, so the camera page exists before
        // HistoryTest.page looks it up.
        TestApp.idle(500);
        CameraFragment camera = HistoryTest.page(home.getSupportFragmentManager(), CameraFragment.class);
        // The empty loop below drains every activity Home started at launch, so later
        // getNextStartedActivity calls see only what the camera button starts.
        ShadowActivity shadow = shadowOf(home);
        while (shadow.getNextStartedActivity() != null) ;

        View button = camera.getView().findViewById(R.id.btn_take_picture);
        button.performClick();
        // The permission has not been granted yet, so the click sent a request; denying it must
        // show the cancel toast and start no activity.
        answer(home, PackageManager.PERMISSION_DENIED);
        assertEquals(home.getString(R.string.camera_permission_cancel_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        button.performClick();
        // The grant goes into the shadow application before the answer, so any permission check
        // the screen makes afterwards agrees with the granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(home, PackageManager.PERMISSION_GRANTED);
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The capture result carries its picture as a Bitmap under the "data" extra; an 8x8 bitmap
        // is enough to give the image view a drawable.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadow.receiveResult(capture, Activity.RESULT_OK, photo);
        assertNotNull(((ImageView) camera.getView().findViewById(R.id.img_photo)).getDrawable());

        // granted now: the button goes straight to the camera
        button.performClick();
        // No answer call is needed here, because the permission is now held and the button must
        // not request it again.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivity().getAction());
    }

    /** The system's answer to the permission request the screen just sent, as the permission dialog gives it. */
    private static void answer(Activity activity, int result) {
        // The recorded request supplies both the request code the screen chose and the permissions
        // it asked for; only the camera permission may be in it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Activity's hidden dispatchRequestPermissionsResult is invoked by reflection with the
        // original request code. An intent carries the names and results under the framework's
        // extra keys, so the answer travels the activity's normal path to the requester. The
        // results array holds one entry, matching the single requested permission.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result})));
    }
}
