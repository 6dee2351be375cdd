/*
 * Runs a two-stage update of a connected band from this screen: a firmware package kept as a raw
 * resource, then an LCD resource blob also read from raw resources. A tap on the start button,
 * once the bound SmartBandService reports at least the connected state, swaps the start panel for
 * a progress panel and chains the steps through completion callbacks: firmware upload on a worker
 * thread, a reconnect wait, the resource upload, a second reconnect wait, then the start panel
 * returns. Progress arrives as DFU events over EventBus; the activity registers for them and binds
 * the service in onStart, and undoes both in onStop. The isUpdating flag keeps the toolbar home
 * button from closing the screen while a chain runs.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.Components.OnCompletedListener;
import com.dalvavo.gofit2.Event.BLE_Event;
import com.dalvavo.gofit2.Event.DFU_Event;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.Utils.Global;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateFw extends AppCompatActivity {
    private static final String TAG = UpdateFw.class.getSimpleName();

    /**
     * Values of updateStage; the DFU progress handler picks its status text by the stage in
     * effect.
     */
    private static final int STAGE_FW = 1;
    private static final int STAGE_RES = 2;

    Toolbar toolbar;
    UserModel userModel;

    ProgressBar progress;
    TextView txtPercent;
    TextView txtMessage;

    TextView txtCurrent;
    TextView txtUpgrade;

    Button btnstart;
    RelativeLayout rlStart;
    RelativeLayout rlDfu;

    /**
     * Set when a chain starts and cleared when it finishes or StopUpdate runs; while it is true,
     * the home button shows an alert instead of finishing.
     */
    boolean isUpdating = false;
    int updateStage;
    EventBus events;


    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            // Before the service is bound the tap does nothing.
            if (mService == null) return;
            Log.e(TAG, "=======UpdateFw=====btnStart==mService.State==:" + mService.State + "-3");

            // only start once the band is at least in state 3
            if(mService.State>=SmartBandService.STATE_CONNECTED){
                rlStart.setVisibility(View.GONE);
                rlDfu.setVisibility(View.VISIBLE);

                //reset
                progress.setProgress(0);
                txtPercent.setText("0%");
                txtMessage.setText(getString(R.string.dfu_pre_fw_msg));


                // From here until the chain ends, the home button only warns that an update is in
                // progress.
                isUpdating = true;

                // The service flag is raised for the whole chain and lowered at the same two exits
                // as isUpdating.
                mService.isFirmwareUpdate=true;

                // Makes progress events from the firmware upload show the firmware message.
                updateStage = STAGE_FW;
                // Each step starts the next from its completion callback. These callbacks run on
                // the UI thread, so they may update views. A failed upload ends the chain there.
                new FirmwareUpdateAsyncTask(new OnCompletedListener() {
                    @Override
                    public void OnCompleted(boolean result) {
                        if (!result) {
                            StopUpdate();
                            return;
                        }
                        progress.setProgress(100);
                        txtPercent.setText("100%");
                        txtMessage.setText(getString(R.string.dfu_reconnect));


                        // Waits 5000 ms before checking the band's state and another 5000 ms after
                        // it is connected. The result passed here is always true, so this step
                        // never stops the chain.
                        new WaitReConnectAsyncTask(5000,5000,new OnCompletedListener() {
                            @Override
                            public void OnCompleted(boolean result) {
                                progress.setProgress(0);
                                txtPercent.setText("0%");
                                txtMessage.setText(getString(R.string.dfu_pre_res_msg));


                                // From now on, progress events show the resource message instead
                                // of the firmware one.
                                updateStage = STAGE_RES;
                                try {
                                    InputStream is = getResources().openRawResource(R.raw.lcd_res);
                                    // The buffer is sized from available() on the raw resource
                                    // stream, and the bytes are handed to the service as one
                                    // array.
                                    byte[] lcddata = new byte[is.available()];
                                    is.read(lcddata);

                                    mService.CMD_UpdateResources(lcddata,new OnCompletedListener(){
                                        @Override
                                        public void OnCompleted(boolean result) {
                                            if (!result) {
                                                StopUpdate();
                                                return;
                                            }

                                            // Shorter waits for the second reconnect: 3 s before
                                            // the state check, 1 s after it.
                                            new WaitReConnectAsyncTask(3*1000,1*1000,new OnCompletedListener() {
                                                @Override
                                                public void OnCompleted(boolean result) {
                                                    // Reloads the default user so the version label
                                                    // shows the version stored after the update, not the
                                                    // copy loaded in onCreate.
                                                    userModel = UserModel.GetDefaultUser();
                                                    txtCurrent.setText(userModel.Device.FirmwareVersion);

                                                    rlStart.setVisibility(View.VISIBLE);
                                                    rlDfu.setVisibility(View.GONE);

                                                    Global.ShowAlert(UpdateFw.this,getString(R.string.fw_title),getString(R.string.fw_done_msg),null);
                                                    isUpdating = false;
                                                    mService.isFirmwareUpdate=false;
                                                }
                                            }).execute();
                                        }
                                    });

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).execute();
                    }
                }).execute();
            }
        }
    };


    @Override
    protected  void onCreate (@Nullable Bundle savedInstanceState){
        Log.e(TAG, "=======UpdateFw=====onCreate=:");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_updatefirmware);

        toolbar = (Toolbar) this.findViewById(R.id.toolbar_start);
        TextView tooltext = (TextView) this.findViewById(R.id.tool_start);
        tooltext.setText(this.getString(R.string.fw_upgrade));

        tooltext.setGravity(Gravity.START);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);


        userModel = UserModel.GetDefaultUser();

        btnstart = (Button)findViewById(R.id.btn_start);
        btnstart.setOnClickListener(clickListener);


        txtPercent = (TextView)findViewById(R.id.txt_percentage);
        txtMessage = (TextView)findViewById(R.id.txt_message);

        progress = (ProgressBar)findViewById(R.id.circleProgressbar);

        txtCurrent = (TextView)findViewById(R.id.txt_curr_version);
        txtCurrent.setText(userModel.Device.FirmwareVersion);
        txtUpgrade = (TextView)findViewById(R.id.txt_upgrade_version);
        // The target version label is a fixed string; it is not read from the bundled firmware
        // package.
        txtUpgrade.setText("3.17");

        rlStart = (RelativeLayout)findViewById(R.id.rl_start);
        rlDfu = (RelativeLayout)findViewById(R.id.rl_dfu);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the locale from SystemModel before the activity's
        // resources are set up, so every getString call here uses that locale.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // While an update runs, the home button only shows an alert and the activity stays
                // open.
                if(isUpdating) {
                    Global.ShowAlert(UpdateFw.this,getString(R.string.fw_title),getString(R.string.fw_going_msg),null);
                }
                else {
                    // RESULT_OK is returned with no data intent whenever the user leaves by the
                    // home button.
                    setResult(Activity.RESULT_OK, null);
                    finish();
                }
                ret = true;
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the click handler
     * checks it before starting a chain.
     */
    public SmartBandService mService = null;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BLE_Event evt) {
        Log.d(TAG, String.format("onMessageEvent %d", evt.Type));
        if (evt.Type == BLE_Event.TYPE_CONNECT) {
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DFU_Event evt) {
        Log.d(TAG, String.format("onMessageEvent %d", evt.Type));

        // Type 2 carries progress in Value, shown directly as a percentage (0 to 100). Types 4 and
        // 5 only show a toast; the upload's completion callback then ends the update.
        if (evt.Type == DFU_Event.TYPE_PROGRESS) {
            if(updateStage == STAGE_RES) {
                txtMessage.setText(getString(R.string.dfu_res_msg));
            }
            else {
                txtMessage.setText(getString(R.string.dfu_fw_msg));
            }
            progress.setProgress(evt.Value);
            txtPercent.setText(String.format("%d%%",evt.Value));
        }
        else if (evt.Type == DFU_Event.TYPE_ABORT) {
            Toast.makeText(this, getString(R.string.dfu_abort_msg), Toast.LENGTH_SHORT).show();
        }
        else if (evt.Type == DFU_Event.TYPE_ERROR) {
            Log.d(TAG,evt.Message);
            Toast.makeText(this, getString(R.string.dfu_error_msg), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Ends an update whose upload failed: the start panel comes back and the service leaves update
     * mode. The DFU event of the failure has already shown its toast.
     */
    private void StopUpdate() {
        rlStart.setVisibility(View.VISIBLE);
        rlDfu.setVisibility(View.GONE);
        isUpdating = false;
        mService.isFirmwareUpdate = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        service_init();
        events = EventBus.getDefault();
        events.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinds the connection that onStart bound.
        if (mServiceConnection != null) {
            service_deinit();
        }
        events.unregister(this);
    }

    /**
     * The binder is cast to SmartBandService.LocalBinder, so this connection expects the service's
     * in-process local binder.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((SmartBandService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    private void service_init() {
        Intent bindIntent = new Intent(this, SmartBandService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void service_deinit() {
        Log.d(TAG, "service_deinit");
        unbindService(mServiceConnection);
    }


    /**
     * Turns the callback-based CMD_UpdateFirmware into a task whose result reaches the listener in
     * onPostExecute, on the UI thread.
     */
    class FirmwareUpdateAsyncTask extends AsyncTask<Void,Integer,Boolean> {
        OnCompletedListener onCompleted;

        public FirmwareUpdateAsyncTask(OnCompletedListener onCompleted) {
            this.onCompleted = onCompleted;
        }

        /**
         * Blocks this worker thread, polling once a second, until the service reports completion.
         * Returns the service's result, or false if interrupted before that.
         */
        @Override
        protected Boolean doInBackground(Void... param) {
            // One-element arrays, so the anonymous callback can set the flags that this method
            // reads.
            final boolean[] isCompleted = {false};
            final boolean[] isUploaded = {false};
            try {
                // The URI names the raw resource fw_zip in this app's own package; the service
                // reads the firmware through it.
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/fw_zip");
                mService.CMD_UpdateFirmware(uri,new OnCompletedListener(){
                    @Override
                    public void OnCompleted(boolean result) {
                        isUploaded[0] = result;
                        isCompleted[0] = true;
                    }
                });

                // Because of the one-second sleep, completion is noticed up to about a second
                // after the service reports it.
                while(!isCompleted[0]) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If the wait is interrupted before the callback fires, isUploaded is still false and
            // the update is treated as failed.
            return isUploaded[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            onCompleted.OnCompleted(result);
        }
    }

    /**
     * Waits preDelay ms, reconnects the band to the stored device UUID if it has dropped, then
     * waits postDelay ms. With 5000 and 5000 and a band that stayed connected, the wait is about
     * 10 s. There is no time limit: the loop ends only when the band connects or the thread is
     * interrupted.
     */
    class WaitReConnectAsyncTask extends AsyncTask<Void,Integer,Boolean> {
        OnCompletedListener onCompleted;
        int preDelay;
        int postDelay;

        public WaitReConnectAsyncTask(int preDelay, int postDelay, OnCompletedListener onCompleted) {
            this.preDelay = preDelay;
            this.postDelay = postDelay;
            this.onCompleted = onCompleted;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                Thread.sleep(preDelay);
                // Only the disconnected state starts a reconnect; any other state below connected
                // skips the loop and goes straight to the post delay.
                if (mService.State == SmartBandService.STATE_DISCONNECT) {
                    /* Try Connect*/
                    Log.e(TAG, "===========UpdateFw====00=====mService.State ==SmartBandService.STATE_DISCONNECT=:" + mService.State + "-1");
                    mService.Connect(userModel.Device.UUID);
                    Log.e(TAG, "===========UpdateFw====01=====mService.State ==SmartBandService.STATE_DISCONNECT=:" + mService.State + "-1");

                    // Each pass checks the state about once a second and calls Connect again
                    // whenever the state has fallen back to disconnected.
                    while (mService.State < SmartBandService.STATE_CONNECTED) {
                        Log.d(TAG, String.format("mService.State %d", mService.State));
                        if (mService.State == SmartBandService.STATE_DISCONNECT) {
                            mService.Connect(userModel.Device.UUID);
                        }
                        Thread.sleep(1000);
                    }
                }
                Thread.sleep(postDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Always true, even after an interruption, so callers cannot tell a completed
            // reconnect from an interrupted one.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Called on the UI thread, so the listener can update views and start the next step.
            onCompleted.OnCompleted(result);
        }
    }

}
