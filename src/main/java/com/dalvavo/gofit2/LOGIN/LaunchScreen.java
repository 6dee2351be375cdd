/*
 * Decides which screen follows app launch and decides again each time a started screen returns.
 * onCreate first makes sure Bluetooth is on, asking the user to enable it when it is off. After a
 * short delay it calls LaunchNextActivity, which picks login, account settings, device pairing or
 * home from the stored default user. Every screen except home is started for a result with its own
 * request code. onActivityResult then either finishes on cancel or runs LaunchNextActivity again,
 * so the flow repeats until HomeActivity is reached.
 */
package com.dalvavo.gofit2.LOGIN;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.SETTINGS.AccountSettings;
import com.dalvavo.gofit2.SETTINGS.DeviceConnection;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

public class LaunchScreen extends AppCompatActivity {
    BluetoothAdapter Badapter;
    /**
     * Used only to delay calls to LaunchNextActivity.
     */
    Handler handler;

    private static final String TAG = LaunchScreen.class.getSimpleName();

    /**
     * Request codes matched in onActivityResult; each must stay distinct.
     */
    public static final int ACTION_REQUEST_ENABLE_BT = 1;
    public static final int ACTION_REQUEST_ACCOUNT = 2;
    public static final int ACTION_REQUEST_LOGIN = 3;
    public static final int ACTION_REQUEST_REGISTER_DEVICE  = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launchscreen);
        handler = new Handler();
        Badapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter only a toast is shown and nothing schedules the next screen, so this
        // layout stays up.
        if (Badapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth is Not Supported", Toast.LENGTH_LONG).show();
        } else if (!Badapter.isEnabled()) {
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The next step waits for the reply to this request in onActivityResult.
            startActivityForResult(i, LaunchScreen.ACTION_REQUEST_ENABLE_BT);
        } else {
            // Post delayed
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LaunchNextActivity();
                }
            }, 1000);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Log.d(TAG, "attachBaseContext");
        // Runs before onCreate, so the locale-wrapped context is in place before the layout is
        // inflated.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    private void LaunchNextActivity() {
        // The user is read again on each call, so a screen that returns after the stored user
        // changed leads to a different branch next time.
        UserModel user = UserModel.GetDefaultUser();
        if (user != null) {
            Log.e(TAG, String.format("LaunchNextActivity - State %d", user.State));
            // Worked case: state OK with Device.isBind false opens DeviceConnection. State OK with
            // the device bound finishes this screen and opens HomeActivity, the only branch not
            // started for a result.
            if (user.State == UserModel.ACCOUNT_STATE_OK) {
                if (!user.Device.isBind) {
                    Log.e(TAG, "=======LaunchNextActivity=====!user.Device.isBind====:");
                    Bundle bundle = new Bundle();
                    bundle.putString("email", user.Email);
                    Intent intent = new Intent(getApplicationContext(), DeviceConnection.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, LaunchScreen.ACTION_REQUEST_REGISTER_DEVICE);
                } else {
                    Log.e(TAG, "=======LaunchNextActivity=====HomeActivity====:");
                    LaunchScreen.this.finish();
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                }
            } else if (user.State == UserModel.ACCOUNT_STATE_VALID) {
                Log.e(TAG, "=======LaunchNextActivity=====UserModel.ACCOUNT_STATE_VALID====:");
                Bundle bundle = new Bundle();
                bundle.putString("email", user.Email);
                Intent intent = new Intent(getApplicationContext(), AccountSettings.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, LaunchScreen.ACTION_REQUEST_ACCOUNT);
            } else {
                Log.e(TAG, "=======LaunchNextActivity===== LoginActivit==00==:");
                Bundle bundle = new Bundle();
                bundle.putString("email", user.Email);
                Intent intent = new Intent(getApplicationContext(), AccountSettings.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, LaunchScreen.ACTION_REQUEST_ACCOUNT);
            }
        } else {
            Log.e(TAG, "=======LaunchNextActivity======01==:");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivityForResult(intent, LaunchScreen.ACTION_REQUEST_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "=======LaunchNextActivity=====onActivityResult==00==:");
        switch (requestCode) {
            case LaunchScreen.ACTION_REQUEST_ENABLE_BT:
                Log.e(TAG, "=======LaunchNextActivity=====onActivityResult==ACTION_REQUEST_ENABLE_BT==:");
                // Only RESULT_OK continues, after a two-second delay; cancel finishes, and any
                // other result code leaves the screen as it is.
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Bluetooth is enabled", Toast.LENGTH_LONG).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(null);
                            Log.e("in","2");
                            LaunchNextActivity();
                        }
                    }, 2000);
                } else if (resultCode == RESULT_CANCELED){
                    finish();
                }
                break;
            case LaunchScreen.ACTION_REQUEST_ACCOUNT:
                Log.e(TAG, "=======LaunchNextActivity=====onActivityResult==ACTION_REQUEST_ACCOUNT==:");
                // For the account, login and device screens, cancel ends the launch flow and any
                // other result runs the routing again. For example, a login that returns RESULT_OK
                // leads to LaunchNextActivity, which routes from whatever default user is then
                // stored.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    LaunchNextActivity();
                }
                break;
            case  LaunchScreen.ACTION_REQUEST_LOGIN:
                Log.e(TAG, "=======LaunchNextActivity=====onActivityResult==ACTION_REQUEST_LOGIN==:");
                if (resultCode == RESULT_CANCELED){
                    finish();
                } else {
                    LaunchNextActivity();
                }
                break;
            case LaunchScreen.ACTION_REQUEST_REGISTER_DEVICE:
                Log.e(TAG, "=======LaunchNextActivity=====onActivityResult==ACTION_REQUEST_REGISTER_DEVICE==:");
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    LaunchNextActivity();
                }
                break;
            default:
                break;
        }
    }
}
