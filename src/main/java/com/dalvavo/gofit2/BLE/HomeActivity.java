/*
 * Main screen of the app: a ViewPager with four fragments (steps, sleep, GPS, camera) linked to a
 * TabLayout, plus the binding to SmartBandService and the EventBus handlers that react to band
 * events. onCreate builds the pager and tabs. If the device has a Bluetooth adapter, it then binds
 * the service, registers this activity on EventBus and schedules a notification-listener check 10
 * seconds later. Band events can switch pages, show or hide the sync progress bar, open or close a
 * device-finder dialog, and, after a connect, run a firmware version check against
 * Global.DFU_FW_VERSION that can lead to UpdateFw. A screen-bright wake lock is acquired in
 * onCreate and onResume and released in onPause and onDestroy. The share button draws the screen
 * into a PNG on external storage and offers it through a share chooser.
 */
package com.dalvavo.gofit2.BLE;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.gofit2.CAMERA.CameraFragment;
import com.dalvavo.gofit2.Event.BLE_Event;
import com.dalvavo.gofit2.Event.BLE_UartCmdEvent;
import com.dalvavo.gofit2.Event.HomePager_Event;
import com.dalvavo.gofit2.GPS.GpsHomeFragment;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.SETTINGS.SettingHome;
import com.dalvavo.gofit2.SETTINGS.UpdateFw;
import com.dalvavo.gofit2.SLEEP.SleepHistoryFragment;
import com.dalvavo.gofit2.STEPS.StepsHomeFragment;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.Utils.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onClick handles btn_menu and btn_share; btn_back is registered in onCreate but falls through to
 * the default branch.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null means no lock is held; acquireWakeLock and releaseWakeLock use that null state as their
     * only flag.
     */
    private PowerManager.WakeLock mWakeLock;
    //Global
    public static ProgressDialog progressDialog;
    /**
     * Created in onCreate before mNotificationChecking posts to it, so it is never null when that
     * delayed check is scheduled.
     */
    private Handler mHandler;
    public static final String TAG = "HomeActivity";
    public String resultString;
    private static final int CAMERA_REQUEST = 0;
    /**
     * REQUEST_FW_UPDATE and REQUEST_SETTINGS are passed to startActivityForResult, but
     * onActivityResult acts only on REQUEST_ENABLE_BT.
     */
    private static final int REQUEST_FW_UPDATE = 4;
    private static final int REQUEST_SETTINGS = 3;
    Calendar calander;
    SimpleDateFormat simpledateformat;
    String Date;

    ViewPagerAdapter adapter;
    List<Fragment> mFragmentList;
    private ViewPager mViewPager;
    /**
     * Indexed by tab position in onCreate, so its order must match mFragmentList (steps, sleep,
     * GPS, camera) and it needs at least as many entries as there are tabs.
     */
    private int[] imageResId = {
            R.drawable.steps_tab,
            R.drawable.sleep_tab,
            R.drawable.gps_tab,
            R.drawable.camera_tab
    };
    /**
     * Secure-settings key whose value is a colon-separated list of flattened component names;
     * isNotificationEnabled parses it.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS =
            "enabled_notification_listeners";

    /**
     * Checked on API 23 and above in onCreate; only the entries not yet granted are requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE};
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 200;
    private static final int SEND_INTERVAL = 100;
    Timer periodTimer;

    //BLE variables
    private static final int REQUEST_ENABLE_BT = 2;
    private BluetoothAdapter mBtAdapter = null;
    private int mState = UART_PROFILE_DISCONNECTED;
    private static final int UART_PROFILE_CONNECTED = 20;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    /**
     * Set asynchronously in onServiceConnected and cleared on service disconnect and in onDestroy;
     * the finder dialog's OK button calls StopBuzzer on it.
     */
    private SmartBandService mService = null;
    public static boolean isConnected = false;

    Toolbar toolbar;
    private ProgressBar progress;
    Button share;
    ///////////// step other data/////////////
    public static String newSteps, newCalories, newDistanceKM, newDistanceMiles;
    String countsteps, calories, distance;
    int finalPercent;
    static boolean isshowing = false;
    static int timeCount = 0;
    Runnable run1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Runs first so the screen stays bright while the rest of onCreate runs; the later call in
        // onResume does nothing while this lock is still held.
        acquireWakeLock();
        // Runtime permission requests exist only from Marshmallow on; onCreate does not wait for
        // the user's answer and carries on building the UI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("Marker", "======onCreate=====checkPermission=====00====");
            checkPermissions();
        }
        mHandler = new Handler();

        final TextView txtTitle = (TextView)findViewById(R.id.tooltitle);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_main_calories);
        progress = (ProgressBar)findViewById(R.id.Progress);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows today's date formatted as yyyy/MM/dd with a trailing space;
                // positions 1 to 3 show fixed string resources.
                if (tab.getPosition() == 0) {
                    calander = Calendar.getInstance();
                    simpledateformat = new SimpleDateFormat("yyyy/MM/dd ");
                    Date = simpledateformat.format(calander.getTime());
                    txtTitle.setText(Date);
                } else if (tab.getPosition() == 1) {
                    txtTitle.setText(getString(R.string.toolbar_sleep));
                    View v = findViewById(R.id.btn_share);
                } else if (tab.getPosition() == 2) {
                    txtTitle.setText(getString(R.string.toolbar_gps));
                } else if (tab.getPosition() == 3) {
                    txtTitle.setText(getString(R.string.toolbar_camera));
                }
                // Keeps the pager on the same page as the tapped tab.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The four fragments are created once and kept in this list; the adapter returns these
        // same instances rather than building new ones.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new StepsHomeFragment());
        mFragmentList.add(new SleepHistoryFragment());
        mFragmentList.add(new GpsHomeFragment());
        mFragmentList.add(new CameraFragment());
        adapter = new HomeActivity.ViewPagerAdapter(getSupportFragmentManager());
        //viewpager setting
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(adapter);
        // Keeps up to two pages on either side of the current one alive, so from page 0 the camera
        // page (3) is not yet created.
        mViewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(mViewPager);
        // Each of these calls rebuilds the tab list from the adapter, so the icons must be set
        // after both of them.
        tabLayout.setTabsFromPagerAdapter(adapter);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // getTabAt(i) pairs tab i with imageResId[i]; a fifth fragment without a fifth icon
            // would make this index go out of range.
            tabLayout.getTabAt(i).setIcon(imageResId[i]);
        }
        mViewPager.setCurrentItem(0);

        // Null on hardware without Bluetooth; then the service is never bound, EventBus is not
        // registered and the notification check is not scheduled.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        }
        else{
            service_init();
            mNotificationChecking();
        }
    }
    /////////////////////////////////////BLE/////////////////////////////////////////
    private void service_init() {

        Log.e("HomeActivity", "=======HomeActivity=====service_init====:");
        Log.d(TAG, "service_init");
        Intent bindIntent = new Intent(this, SmartBandService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; mService stays null until
        // onServiceConnected is called later.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Registration happens only here, so the three @Subscribe handlers receive events only
        // when a Bluetooth adapter exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomePager_Event event) {
        // Lets other components switch the visible page with animation; ViewPager clamps an index
        // outside 0..3 to the nearest page.
        mViewPager.setCurrentItem(event.PageIndex, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BLE_UartCmdEvent event) {
        // cmd must hold at least five entries, with entries 3 and 4 in decimal; a non-numeric
        // value makes parseInt throw NumberFormatException. Example: state 1 with action 1 moves
        // to the camera page (3), state 1 with action 2 moves to the steps page (0), and any other
        // pair is ignored.
        if (event.ID == BLE_UartCmdEvent.CMD_CURRENT_STATE) {
            //APP State
            int state = Integer.parseInt(event.cmd[3]);
            //Current state
            int action = Integer.parseInt(event.cmd[4]);
            if (state == 1) {
                if (action == 1) {
                    mViewPager.setCurrentItem(3, true);

                } else if (action == 2) {
                    mViewPager.setCurrentItem(0, true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BLE_Event event) {
        Log.e("HomeActivity", "=======HomeActivity=====onMessageEvent(BLE_Event event)===event.Type=:" + event.Type);
        // Handlers run on the main thread (ThreadMode.MAIN), so they can touch views directly.
        if (event.Type == BLE_Event.TYPE_CONNECT) {
            userModel = UserModel.GetDefaultUser();
            // The firmware check waits 1000 ms after a TYPE_CONNECT event and reads the user model
            // refreshed just above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CheckFirmwareVersion();
                }
            }, 1000);
        } else if (event.Type == BLE_Event.TYPE_DISCONNECT) {
            // The TYPE_DISCONNECT toast reads userModel.Device.Name; the band may have connected before
            // this screen opened, so no TYPE_CONNECT event loaded userModel.
            userModel = UserModel.GetDefaultUser();
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.device_disconnect), userModel.Device.Name), Toast.LENGTH_LONG).show();
        } else if (event.Type == BLE_Event.TYPE_SYNC_START) {;
            // Sync start and end toggle the progress bar; INVISIBLE keeps its space in the layout,
            // so the toolbar does not shift.
            progress.setVisibility(View.VISIBLE);
        } else if (event.Type == BLE_Event.TYPE_SYNC_END) {;
            progress.setVisibility(View.INVISIBLE);
        } else if (event.Type == BLE_Event.TYPE_ERROR) {
            showMessage(getString(R.string.device_err_msg));
        } else if (event.Type == BLE_Event.TYPE_FW_CHANGED) {
            Log.e("HomeActivity", "=======HomeActivity=====TYPE_FW_CHANGED====:");
            // Reloads the stored user so a later CheckFirmwareVersion compares the new firmware
            // version.
            userModel = UserModel.GetDefaultUser();
        }
        else if (event.Type == BLE_Event.EVENT_START_MUSIC) {
            Log.e("HomeActivity", "=======HomeActivity=====EVENT_START_MUSIC====:");
            // EVENT_START_MUSIC and EVENT_STOP_MUSIC open and close the same shared finder dialog.
            showFinderDialog();
        }
        else if (event.Type == BLE_Event.EVENT_STOP_MUSIC) {
            dismissFinderDialog();
        }
    }

    private void showFinderDialog() {
        Log.e("HomeActivity", "=======HomeActivity=====showFinderDialog====:");
        Log.d(TAG, "showDisconnectedDialog");

        final FinderDialog dialog = FinderDialog.shareInstance(this);
        // The dialog is a shared instance. Wiring the button and showing it only while hidden
        // keeps repeated EVENT_START_MUSIC events from stacking it.
        if (!dialog.isShowing()) {
            Button ok = (Button) dialog.findViewById(R.id.btn_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses mService directly, so the service must be bound by the time the user
                    // taps OK.
                    mService.StopBuzzer();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void dismissFinderDialog() {
        // The same shared instance as in showFinderDialog, so a stop event closes the dialog that
        // a start event opened.
        final FinderDialog dialog = FinderDialog.shareInstance(this);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private UserModel userModel;
    /**
     * Reads userModel, which the TYPE_CONNECT handler loads before posting this call. A non-empty
     * FirmwareVersion is used first; otherwise the last four characters of DeviceName stand for
     * the version. Any mismatch with Global.DFU_FW_VERSION shows an alert whose button opens
     * UpdateFw, and a match shows nothing.
     */
    private void CheckFirmwareVersion() {
        if (!userModel.Device.FirmwareVersion.equals("")) {
            if (!userModel.Device.FirmwareVersion.trim().equals(Global.DFU_FW_VERSION))   {
                Global.ShowAlert(this, getString(R.string.fw_match_title), getString(R.string.fw_match_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(HomeActivity.this, UpdateFw.class), REQUEST_FW_UPDATE);
                    }
                });
            }
        } else if (!userModel.Device.DeviceName.equals("")) {
            // Example: a DeviceName of "Band1234" yields "1234"; a name shorter than four
            // characters gives a negative start index and substring throws.
            String version = userModel.Device.DeviceName.substring(userModel.Device.DeviceName.length() -4);
            if (!version.trim().equals(Global.DFU_FW_VERSION))   {
                Global.ShowAlert(this, getString(R.string.fw_match_title), getString(R.string.fw_match_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(HomeActivity.this, UpdateFw.class), REQUEST_FW_UPDATE);
                    }
                });
            }
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast works only because the service returns its LocalBinder from a local bind.
            mService = ((SmartBandService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);
            // A failed initialize is only logged; mService remains assigned.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            Log.e("HomeActivity", "onServiceDisconnected");
            mService = null;
        }
    };
    Handler mUIHandler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        Log.e("HomeActivity", "=======HomeActivity=====onStart=:");
    }

    @Override
    public void onDestroy() {
        Log.e("HomeActivity", "=======HomeActivity=====onDestory=:");
        // Cancels periodTimer only when one was set, so teardown does not fail when it never was.
        releaseWakeLock();
        if (periodTimer != null) {
            periodTimer.cancel();
            periodTimer = null;
        }
        userModel = UserModel.GetDefaultUser();
        // Re-reads the stored user; a missing user or device makes the activity call finish().
        if (userModel == null || userModel.Device == null) {
            finish();
        }

        if (Global.checkLocaleChanged(this))  {
            recreate();
        }
        // A disabled adapter at this point causes a request for the system enable-Bluetooth
        // screen, answered in onActivityResult.
        if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
            Log.i(TAG, "onResume - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        mService = null;
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Unbinding uses the same condition as binding in onCreate, because unbindService throws
        // for a connection that was never bound.
        if (mBtAdapter != null) {
            unbindService(mServiceConnection);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        Log.e("HomeActivity", "=======HomeActivity=====onStop=:");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        Log.e("HomeActivity", "=======HomeActivity=====onPause=:");
        // Releases the wake lock as soon as the screen leaves the foreground; onResume acquires a
        // new one.
        releaseWakeLock();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("HomeActivity", "=======HomeActivity=====onRestart=:");
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        super.onResume();
        Log.e("HomeActivity", "=======HomeActivity=====onResume=:");
        Log.d(TAG, "onResume");
        // Pairs with onPause, so the lock is held only while this screen is in front.
        acquireWakeLock();
    }

    protected void attachBaseContext(Context newBase)  {
        Log.d(TAG, "attachBaseContext");
        // Wraps the base context with the locale saved in SystemModel so resources resolve in the
        // app's chosen language; this runs before onCreate.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(this)));

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void mShare() {
        // Draws the whole root view of the window, not only rl_home.
        RelativeLayout rlHome = (RelativeLayout)findViewById(R.id.rl_home);
        View viewScreen = rlHome.getRootView();
        viewScreen.buildDrawingCache();
        viewScreen.setDrawingCacheEnabled(true);
        viewScreen.destroyDrawingCache();

        // The bitmap is 400 pixels shorter than the root view, and drawing starts at its top, so
        // the bottom 400 pixels are cut. Example: a 1080x1920 root gives a 1080x1520 RGB_565
        // bitmap. A root 400 pixels tall or less makes createBitmap throw.
        Bitmap screenshot = Bitmap.createBitmap(viewScreen.getWidth(), viewScreen.getHeight() - 400, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(screenshot);
        viewScreen.draw(c);
        File screenshotFile = saveBitmap(screenshot);
        // Saving may fail, e.g. without storage permission
        if (screenshotFile == null) {
            return;
        }
        Uri screenshotUri = Uri.fromFile(screenshotFile);
        Intent s_intent = new Intent();
        s_intent.setAction(Intent.ACTION_SEND);
        s_intent.putExtra(Intent.EXTRA_SUBJECT, "PromoSmartBand");
        s_intent.putExtra(Intent.EXTRA_TEXT, "" + this.getResources().getString(R.string.sms_body));
        s_intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        s_intent.setType("image/*");
        // Lets the app chosen in the chooser read the image behind the file Uri.
        s_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(Intent.createChooser(s_intent, this.getResources().getString(R.string.share_satus)));
    }

    private void acquireWakeLock(){
        Log.e("MyGPS","正在申請電源鎖");
        // The null check keeps a second call from acquiring another lock. SCREEN_BRIGHT_WAKE_LOCK
        // keeps the screen on and bright until releaseWakeLock runs in onPause.
        if(mWakeLock==null) {
            PowerManager pManager = ((PowerManager)this.getSystemService(Context.POWER_SERVICE));
            mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");
            if (mWakeLock != null) {
                mWakeLock.acquire();
                Log.e("MyGPS", "電源鎖申請成功");
            }
        }
    }
    /*Android release WakeLock */
    private void releaseWakeLock(){
        Log.e("MyGPS","正在釋放電源鎖");
        // Releases only a lock this activity holds, then nulls the field so the next
        // acquireWakeLock creates a new one.
        if (mWakeLock!=null){
            mWakeLock.release();
            mWakeLock=null;
            Log.e("MyGPS","電源鎖釋放成功");
        }
    }

    /**
     * Keeps everything below the top 400 pixel rows: a 1080x1920 input becomes 1080x1520, taken
     * from y=400. The input is recycled, so callers must use only the returned bitmap.
     */
    private Bitmap ImageCrop(Bitmap bitmap) {
        int x = 0;
        int y = 400;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight() - 400;
        Log.e(TAG, "=======ImageCrop=========:" + x + "-" + y + "-" + w + "-" + h);
        Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, w, h, null, false);
        bitmap.recycle();
        return bmp;
    }

    /**
     * Writes the PNG into the SplashItTemp2 folder at the root of external storage, naming it
     * after the sleep_history string, so each share replaces the file from the previous share. Any
     * exception while writing returns null, and mShare then shares nothing.
     */
    private File saveBitmap(Bitmap bmp) {
        String fileName = this.getString(R.string.sleep_history);
        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream outStream = null;
        File file = new File(path + "/SplashItTemp2");
        file.mkdirs();
        file = new File(path + "/SplashItTemp2", fileName + ".png");
        if (file.exists()) {
            file.delete();
            file = new File(path + "/SplashItTemp2", fileName + ".png");
        }
        try {
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu:
                // The activity finishes and then launches SettingHome with REQUEST_SETTINGS.
                finish();
                startActivityForResult(new Intent(HomeActivity.this, SettingHome.class), REQUEST_SETTINGS);
                break;
            case R.id.btn_share:
                mShare();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns true when any enabled listener component belongs to this package; a null or empty
     * setting returns false.
     */
    private boolean isNotificationEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Malformed entries unflatten to null and are skipped instead of ending the loop.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs 10000 ms after the call, on mHandler. If this app has no enabled notification listener,
     * it shows a yes/no dialog, and Yes opens the system notification-listener settings.
     * Exceptions thrown while building or showing the dialog are printed and swallowed.
     */
    public void         mNotificationChecking() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean enabled = isNotificationEnabled();
                    Log.i(TAG, "mNotificationChecking " + enabled);
                    if (!enabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        FrameLayout frameview = new FrameLayout(HomeActivity.this);
                        builder.setView(frameview);
                        final AlertDialog alertdialoge = builder.create();
                        // Only the two buttons, or the back key, can close the dialog.
                        alertdialoge.setCanceledOnTouchOutside(false);
                        LayoutInflater inflater = alertdialoge.getLayoutInflater();
                        // Inflating into frameview attaches the layout to the view already set on
                        // the builder, so the dialog shows it without another setView call.
                        View dialoglayout = inflater.inflate(R.layout.yes_no_alert, frameview);
                        TextView txtMessage = (TextView) dialoglayout.findViewById(R.id.textView);
                        txtMessage.setText(getResources().getString(R.string.push_noti_service_message));
                        Button bNo = (Button) dialoglayout.findViewById(R.id.btn_no);
                        Button bYes = (Button) dialoglayout.findViewById(R.id.btn_yes);
                        bNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertdialoge.cancel();
                            }
                        });
                        bYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertdialoge.cancel();
                                // Both buttons cancel the dialog first; Yes then opens the
                                // settings screen through its action string.
                                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                            }
                        });
                        alertdialoge.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000);
    }

    /**
     * Inner, non-static class, so it reads the enclosing activity's mFragmentList directly;
     * addFragment only appends to that shared list.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {
            Log.e("Marker", "===========HomeActivity===getItem=====position:" + position);
            if (position == 0) {
                Log.e("fragment", "position 0");
            }
            // The pager asks only for positions 0 to getCount()-1, so the get stays in range.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful enable-Bluetooth request gets feedback; every other request code and
        // result goes to super only.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, getString(R.string.ble_turn_on), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Check the permission state
     */
    private boolean checkPermissions() {
        // Returns true when every entry in permissions is granted. Otherwise it requests the
        // missing ones with code 200 and returns false, and onCreate does not read that value.
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(p);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions
                    (this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int RC, @NonNull String[] per, @NonNull int[] GR) {
        super.onRequestPermissionsResult(RC, per, GR);
        switch(RC)
        {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // per and GR are parallel arrays, so GR[i] is the result for per[i]; an empty GR,
                // as when the request is interrupted, skips the loop.
                if (GR.length > 0)
                {
                    for (int i=0; i<per.length;i++) {
                        // Each listed permission is matched by name, and neither outcome triggers
                        // an action in any branch.
                        switch (per[i]) {

                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                if (GR[i] == PackageManager.PERMISSION_GRANTED) {
                                }
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                if (GR[i] == PackageManager.PERMISSION_GRANTED) {
                                }
                                break;
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                                if (GR[i] == PackageManager.PERMISSION_GRANTED) {
                                }
                                break;
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                if (GR[i] == PackageManager.PERMISSION_GRANTED) {
                                }
                                break;
                            case Manifest.permission.ACCESS_NETWORK_STATE:
                                if (GR[i] == PackageManager.PERMISSION_GRANTED) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
        }
    }
}
