/*
 * Scans for a Bluetooth LE fitness device, binds the first close one whose advertisement carries a
 * known marker to the user named in the "email" extra, saves both records and opens HomeActivity.
 * onCreate loads the user, asks for location permission and calls scanRecords to get the adapter
 * or ask the user to turn Bluetooth on. Scans start from the search panel, the retry button or an
 * accepted enable request, and each start also posts a timeout. mHandler holds both the scan-stop
 * and the timeout runnables, so clearing it cancels all of them at once. The scan callback hands
 * each result to the UI thread, where the filtering, saving and navigation happen.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.BLE.UartService;
import com.dalvavo.gofit2.GPS.GPSTracker;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnection extends AppCompatActivity {
    /**
     * Lookup table for bytesToHex: the index is a 4-bit value from 0 to 15 and the entry is its
     * uppercase hex digit.
     */
    protected  static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult matches on it.
     */
    private final static int REQUEST_ENABLE_BT = 2;
    Toolbar toolbar;
    RelativeLayout rlStartSearch,rlConnect,rlRetry;
    TextView txtSearch;
    ImageView imageView;
    Button btnRetry;
    private static final int ENABLE_BT_REQUEST_ID = 1;
    /**
     * Milliseconds; each scanLeDevice(true) posts a stop after this delay.
     */
    private static final long SCAN_PERIOD =5000;
    /**
     * This 3 s timeout fires before the 5 s SCAN_PERIOD stop. It stops the scan, drops the pending
     * SCAN_PERIOD stop and shows the retry panel.
     */
    private static final long SCANNING_TIMEOUT = 3 * 1000;
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 3;
    UartService mService;
    public TextView text1, text2 ;
    BluetoothAdapter mbluetoothadapter;
    public static final java.util.UUID SERVICE = java.util.UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * Static, so the values belong to the class rather than one screen instance; mDeviceAddress is
     * set when a device is bound.
     */
    public static String mDeviceName;
    public static String mDeviceAddress;
    public static String mAddress;
    /**
     * Created while the activity is constructed on the main thread, so its runnables run there and
     * may change views.
     */
    private Handler mHandler = new Handler();
    ListView alreadypaired;
    Handler handler;
    /**
     * Loaded in onCreate; the scan callback writes the bound device into it and saves it.
     */
    private UserModel userModel;

    /**
     * Results are handed to the UI thread with runOnUiThread, so the checks, saving, navigation
     * and finish() all happen there.
     */
    BluetoothAdapter.LeScanCallback mDevicefound=new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            Log.e("scan call",""+device);
            Log.e("scan record",""+scanRecord);
            Log.e("getname",""+device.getName());
            if(this!=null) {

                if (this == null)
                    return;

            }
            runOnUiThread(new Runnable() {
                @SuppressLint("ShowToast")
                @Override
                public void run() {

                    // Devices with no advertised name are only logged; the bind path below needs a
                    // non-null name for its length check.
                    if (device.getName() == null)
                    {
                        Log.e("getname",""+device.getName());
                    }else
                    {
                        Log.e("rssi call",""+rssi);
                        // Two uppercase hex characters per byte, so bytes 0x0D 0x00 become "0D00";
                        // the markers below may match anywhere in this string.
                        String SCAN_RECORDS = ( bytesToHex(scanRecord));

                        Log.d("SCAN_RECORDS ", "" + SCAN_RECORDS);
                        if(SCAN_RECORDS.contains ("0D00DBFB") || SCAN_RECORDS.contains ("0D00DBFE"))
                        {
                            // only bind a device that is close enough, and only once: results
                            // already posted still arrive after the scan is stopped
                            if(rssi>-55 && !isFinishing()) {
                                scanLeDevice(false);
                                Log.e("NAME&ADDRESS", device.getName() + "..." + device.getAddress());
                                mDeviceAddress = device.getAddress();
                                // Name takes the user's name, while DeviceName below keeps the
                                // name the device advertises.
                                userModel.Device.Name = userModel.Name;
                                String deviceName = device.getName();
                                userModel.Device.DeviceName = deviceName;
                                Log.e("", "=======DeviceConnection=====userModel.Device.FirmwareVersion=:" + deviceName);

                                // the last four characters of the device name are the firmware version
                                if(deviceName.length()>5){
                                    // For a 10-character name, substring(6) keeps characters 6 to
                                    // 9; names of 5 characters or fewer leave FirmwareVersion as
                                    // it was.
                                    String firmwareVersion = deviceName.substring(deviceName.length()-4);
                                     userModel.Device.FirmwareVersion = firmwareVersion;
                                }
                                // The address is stored as the device's UUID and the key is
                                // cleared for this new binding.
                                userModel.Device.Key = "";
                                userModel.Device.UUID = mDeviceAddress;
                                userModel.Device.isBind = true;
                                List<DeviceModel> deviceModelList = new ArrayList<DeviceModel>();
                                deviceModelList.add(userModel.Device);
                                // The device and the user are saved as two separate one-element
                                // batches, device first.
                                DeviceModel.saveInTx(deviceModelList);
                                List<UserModel> userModelList = new ArrayList<UserModel>();
                                userModelList.add(userModel);
                                UserModel.saveInTx(userModelList);
                                // RESULT_OK tells the caller a device was bound; HomeActivity then
                                // opens and this screen closes.
                                setResult(Activity.RESULT_OK,null);
                                Intent homeIntent=new Intent(DeviceConnection.this,HomeActivity.class);
                                startActivity(homeIntent);
                                finish();

                            }
                        }
                    }


                }
            });
        }
    };
    @Override
    protected  void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_connection);

        // The caller must pass an "email" extra that matches a stored user; otherwise get(0) on
        // the empty result throws IndexOutOfBoundsException.
        String email = getIntent().getExtras().getString("email");
        userModel = UserModel.find(UserModel.class,"Email = ?",email).get(0);
        toolbar=(Toolbar)findViewById(R.id.toolbar_start);
        TextView tooltext=(TextView)findViewById(R.id.tool_start);
        tooltext.setText(getString(R.string.toolbar_connect_device));
        tooltext.setGravity(Gravity.START);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);
        rlStartSearch=(RelativeLayout)findViewById(R.id.rl_start_search);
        txtSearch=(TextView)findViewById(R.id.txt_search);
        rlConnect=(RelativeLayout)findViewById(R.id.rl_connection);
        rlRetry=(RelativeLayout)findViewById(R.id.rl_retry);
        btnRetry=(Button)findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(mRetry);
        imageView=(ImageView)findViewById(R.id.img_progress);
        // Only coarse location is checked, but both coarse and fine are requested together.
        if (!checkPermission(DeviceConnection.this)) {
            ActivityCompat.requestPermissions(DeviceConnection.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_LOCATION_REQUEST_CODE);
        }
        // Each tap posts another scan stop and another timeout; the first timeout to fire clears
        // them all.
        rlStartSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtSearch.setText(getString(R.string.search));
                StartAnimation();
                scanLeDevice(true);
                addScanningTimeout();
            }
        });
        // Only prepares the adapter or asks for Bluetooth; it does not start a scan.
        scanRecords();
    }

    private void StartAnimation() {
        // One full turn around the image centre per second, repeating until the view is cleared.
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

// Start animating the image
        imageView.setVisibility(View.VISIBLE);
        imageView.setAnimation(anim);
        imageView.startAnimation(anim);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the bar shows no items besides the back
        // arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value = false;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return_value = true;
                break;
            default:
                return_value = super.onOptionsItemSelected(item);
                break;
        }
        return return_value;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null when the device has no Bluetooth, and a disabled adapter has no scan
        // to stop.
        if (mbluetoothadapter != null && mbluetoothadapter.isEnabled()) {
            scanLeDevice(false);
        }
    }
    /**
     * Sets mbluetoothadapter, which scanLeDevice relies on. When Bluetooth is off, the user's
     * answer arrives in onActivityResult.
     */
    public void scanRecords() {
        Log.e("", "=======DeviceConnection=====scanRecords====:");
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mbluetoothadapter = bluetoothManager.getAdapter();
        if (mbluetoothadapter == null) {
            Log.e("", "=======DeviceConnection=====mbluetoothadapter == null====:");
            Toast.makeText(getApplicationContext(), getString(R.string.ble_msg), Toast.LENGTH_LONG).show();
        } else {
            if (!mbluetoothadapter.isEnabled()) {
                Log.e("", "=======DeviceConnection=====!mbluetoothadapter.isEnabled()====:");
                Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(i, REQUEST_ENABLE_BT);
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    GPSTracker gps = new GPSTracker(DeviceConnection.this);
                }
            }
        }
    }
    /**
     * With true, a stop is posted after SCAN_PERIOD and then the scan starts; with false, the scan
     * stops now and any exception is only logged. Both paths need mbluetoothadapter to have been
     * set by scanRecords.
     */
    public void scanLeDevice(final boolean enable) {
        if (enable)
        {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mbluetoothadapter.stopLeScan(mDevicefound);
                }
            }, SCAN_PERIOD);
            mbluetoothadapter.startLeScan(mDevicefound);
        }
        else {
            try {
                mbluetoothadapter.stopLeScan(mDevicefound);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the retry panel back for the connect panel and starts a fresh scan and timeout.
     */
    View.OnClickListener mRetry=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rlRetry.setVisibility(View.GONE);
            rlConnect.setVisibility(View.VISIBLE);
            scanLeDevice(true);
            addScanningTimeout();
        }
    };
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }
    /**
     * Each call posts its own timeout. After 3 s the scan stops, every pending stop and timeout is
     * dropped, and the connect panel is replaced by the retry panel.
     */
    private void addScanningTimeout() {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                scanLeDevice(false);
                mHandler.removeCallbacksAndMessages(null);
                rlRetry.setVisibility(View.VISIBLE);
                rlConnect.setVisibility(View.GONE);
            }
        };
        mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
    }
    public static String bytesToHex(byte[] bytes) {
        // Two characters per byte, so an empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask removes sign extension: byte -5 becomes 251 (0xFB), giving 'F' from 251 >>>
            // 4 = 15 and 'B' from 251 & 0x0F = 11.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan starts only if the user agreed to turn Bluetooth on; if they decline, nothing
        // happens until the search panel is tapped.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            scanLeDevice(true);
            addScanningTimeout();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // RESULT_CANCELED is the counterpart of the RESULT_OK set when a device is bound.
        setResult(Activity.RESULT_CANCELED,null);
        finish();
    }
    /**
     * True only when coarse location is granted; fine location is not checked here.
     */
    public static boolean checkPermission(final Context context)
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

}
