/*
 * Shows and edits the band settings kept in the default user's device record, and sends them to
 * the band. onCreate loads the user, then pairs each setup method with a display method. The setup
 * method attaches listeners that write and save the record, and the display method shows the
 * current value. Child screens open for a result, and onActivityResult reloads the user and
 * refreshes the matching row. The band service is bound in onStart and unbound in onStop, and
 * mService is null whenever it is not connected. The sync action sends every setting in a fixed
 * order on a worker thread.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.Components.OnOKClickListener;
import com.dalvavo.gofit2.Components.OnPeriodOKClickListener;
import com.dalvavo.gofit2.Components.PeriodListClickListener;
import com.dalvavo.gofit2.Components.RadioListClickListener;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingAlarmModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingAutoSleepModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.Utils.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceSetting extends AppCompatActivity {
    private static final String TAG = DeviceSetting.class.getSimpleName();
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so any code that sends a
     * band command has to check it for null first.
     */
    private SmartBandService mService = null;
    Toolbar toolbar;
    ToggleButton toggleButtonAlarm, toggleBreakReminder, toggleAutosleep, toggleGesture, toggleDevicesearch;
    RelativeLayout rlTarget, rlAlarm, rlReminder, rlSleep, rltime, rlunit, rlsync, rlUnBind;
    TextView txtTimeformat, txtUnits, textAutoSleep;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them so that
     * only the row whose child screen returned is refreshed.
     */
    public static final int ACTION_REQUEST_TARGET_SETTING = 1;
    public static final int ACTION_REQUEST_BREAK_REMINDER = 2;
    public static final int ACTION_REQUEST_CLOCK_ALARM = 3;
    public static final int ACTION_REQUEST_REGISTER_DEVICE = 4;

    /**
     * Labels indexed directly by Device.TimeFormat and Device.Unit, so those stored values must
     * stay 0 or 1.
     */
    public String[] timeList, unitList;
    private UserModel userModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_settings);

        //configuration
        timeList = new String[]{getString(R.string._12hr), getString(R.string._24hr)};
        // Built after attachBaseContext has applied the saved locale, so both arrays hold
        // localized labels: index 0 is 12-hour or metric, index 1 is 24-hour or imperial.
        unitList = new String[]{getString(R.string.metric), getString(R.string.imperial)};

        // Every listener below reads and writes through this field, so reassigning it in
        // onActivityResult makes them act on the reloaded record.
        userModel = UserModel.GetDefaultUser();

        toolbar = findViewById(R.id.toolbar_center);
        TextView tooltext = findViewById(R.id.tool_center);
        tooltext.setText(getString(R.string.toolbar_device_setting));
        setSupportActionBar(toolbar);

        //Toggle
        toggleButtonAlarm = findViewById(R.id.toggle_alarm_stg);
        toggleBreakReminder = findViewById(R.id.toggle_break_rem);
        toggleAutosleep = findViewById(R.id.toggle_auto_sleep);
        toggleGesture = findViewById(R.id.toggle_gesture_control);
        toggleDevicesearch = findViewById(R.id.toggle_device_search);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // order must stay.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        //Rel layouts
        rlSleep = findViewById(R.id.rl_sleep);

        rlTarget = findViewById(R.id.rl_target);
        rlAlarm = findViewById(R.id.rl_alarm);
        rlReminder = findViewById(R.id.rl_reminder);
        rlUnBind = findViewById(R.id.rl_unbind);
        // setupUnBind, called at the end of onCreate, sets another click listener on this row, and
        // a View keeps only its last listener, so munbind does not stay attached.
        rlUnBind.setOnClickListener(munbind);

        rlunit = findViewById(R.id.rl_unit);
        rltime = findViewById(R.id.rl_time);
        rlsync = findViewById(R.id.rl_sync_to_device);
        // Likewise replaced by the listener from setupSync at the end of onCreate.
        rlsync.setOnClickListener(mSyncListener);

        textAutoSleep = findViewById(R.id.txt_sleep);
        txtUnits = findViewById(R.id.t_unit);
        txtTimeformat = findViewById(R.id.txt_formate);
        //Setup
        //==========================================Target Setting
        setupTargetSetting();
        displayTargetSetting();
        //==========================================Break Reminder
        setupBreakReminder();
        displayBreakReminder();

        //==========================================Clock Alarm
        setupClockAlarm();
        displayClockAlarm();

        //===================TIme format settings============================//
        setupTimeFormat();
        displayTimeformat();

        setupUnit();
        displayUnit();

        setupAutoSleep();
        displayAutoSleep();

        //==========================================toggle
        toggleGesture.setChecked(userModel.Device.GestureEnable);
        toggleGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userModel.Device.GestureEnable = isChecked;
                userModel.Device.save();
            }
        });

        toggleDevicesearch.setChecked(userModel.Device.SearchEnable);
        toggleDevicesearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userModel.Device.SearchEnable = isChecked;
                userModel.Device.save();
            }
        });
        // Called last, so their click listeners replace munbind and mSyncListener on the unbind
        // and sync rows.
        setupUnBind();
        setupSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds on every start and unbinds in onStop, so the service connection is held only
        // between those two calls.
        service_init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mServiceConnection != null)
            service_deinit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up opens SettingHome explicitly and finishes this screen rather than relying on
                // the default Up behavior.
                startActivity(new Intent(this, SettingHome.class));
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    //=======================Localization Helpers====================
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with the locale stored by SystemModel before the activity uses
        // it, so every getString in onCreate returns text in that locale.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }


    /**
     * resultCode and data are not read, so the row refreshes whatever the child screen returned;
     * ACTION_REQUEST_REGISTER_DEVICE and any other code only reload userModel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The child screens save the device records they edit, so the sync must read them again.
        userModel = UserModel.GetDefaultUser();
        switch (requestCode){
            case ACTION_REQUEST_TARGET_SETTING:
                displayTargetSetting();
                break;
            case ACTION_REQUEST_BREAK_REMINDER:
                displayBreakReminder();
                break;
            case ACTION_REQUEST_CLOCK_ALARM:
                displayClockAlarm();
                break;
        }
    }
/////////////TimeFormat settings

    private void setupTimeFormat() {
        Log.e("Dana", "=========DeviceSetting=======userModel.Device.TimeFormat=:" + userModel.Device.TimeFormat);
        // The radio list gets the stored index as its current choice, and on OK position is the
        // chosen index into timeList. Example: picking the second entry gives position 1,
        // TimeFormat becomes 1, and displayTimeformat shows timeList[1], the 24-hour label.
        rltime.setOnClickListener(new RadioListClickListener(this, getString(R.string.toolbar_time_format), Arrays.asList(timeList), userModel.Device.TimeFormat, new OnOKClickListener() {
            @Override
            public void onOKClick(View v, int position) {
                Log.e("Dana", "=========DeviceSetting=======setupTimeFormat===position=:" + position);
                userModel.Device.TimeFormat = position;

                // Saves the device record and then the user record, each through saveInTx with a
                // one-item list.
                List<DeviceModel> rawList = new ArrayList<>();
                rawList.add(userModel.Device);
                DeviceModel.saveInTx(rawList);

                List<UserModel> rawList1 = new ArrayList<>();
                rawList1.add(userModel);
                UserModel.saveInTx(rawList1);

                displayTimeformat();
            }
        }));
    }

    private void displayTimeformat() {
        Log.e(TAG, "=======DeviceSetting=====timeList[userModel.Device.TimeFormat]====:" + userModel.Device.TimeFormat);
        // Throws ArrayIndexOutOfBoundsException if TimeFormat is outside 0..1.
        txtTimeformat.setText(timeList[userModel.Device.TimeFormat]);
    }

    //////////////Unit
    private void setupUnit() {
        rlunit.setOnClickListener(new RadioListClickListener(this, getString(R.string.toolbar_unit), Arrays.asList(unitList), userModel.Device.Unit, new OnOKClickListener() {
            @Override
            public void onOKClick(View v, final int position) {
                userModel.Device.Unit = position;
                // Unlike the time format, only the device record is saved here.
                userModel.Device.save();

                displayUnit();
            }
        }));
    }

    private void displayUnit() {
        // Same 0..1 bound as the time format, since Unit indexes unitList directly.
        txtUnits.setText(unitList[userModel.Device.Unit]);
    }

    private void setupAutoSleep() {
        // Both pickers use the same TimeList, and start and end are stored as positions in that
        // list, which displayAutoSleep turns back into text.
        rlSleep.setOnClickListener(
                new PeriodListClickListener(this,
                        getString(R.string.toolbar_time_period),
                        DeviceSettingAutoSleepModel.TimeList(),
                        userModel.Device.AutoSleep.StartTime,
                        DeviceSettingAutoSleepModel.TimeList(),
                        userModel.Device.AutoSleep.EndTime,
                        new OnPeriodOKClickListener() {
                            @Override
                            public void onOKClick(View v, int startPosition, int endPosition) {
                                userModel.Device.AutoSleep.StartTime = startPosition;
                                userModel.Device.AutoSleep.EndTime = endPosition;
                                // Choosing a period also turns auto sleep on, and displayAutoSleep
                                // then checks the toggle to match.
                                userModel.Device.AutoSleep.Enable = true;
                                userModel.Device.AutoSleep.save();
                                displayAutoSleep();
                            }
                        }));

        toggleAutosleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only Enable changes here; the stored start and end positions stay as they were.
                userModel.Device.AutoSleep.Enable = isChecked;
                userModel.Device.AutoSleep.save();
            }
        });
    }

    private void displayAutoSleep() {
        DeviceSettingAutoSleepModel autoSleep = userModel.Device.AutoSleep;
        // Each stored position is turned into text by DeviceSettingAutoSleepModel.toString, giving
        // "start-end".
        textAutoSleep.setText(String.format("%s-%s", DeviceSettingAutoSleepModel.toString(autoSleep.StartTime), DeviceSettingAutoSleepModel.toString(autoSleep.EndTime)));
        // The listener from setupAutoSleep is already attached, so a change here fires it and
        // re-saves the same Enable value.
        toggleAutosleep.setChecked(userModel.Device.AutoSleep.Enable);
    }

    private void setupTargetSetting() {
        rlTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSetting.this, TargetSettings.class);
                // The child screen's return comes back to onActivityResult with this code, which
                // reloads userModel before refreshing the row.
                startActivityForResult(intent, ACTION_REQUEST_TARGET_SETTING);
            }
        });
    }

    private void displayTargetSetting() {

    }

    private void setupBreakReminder() {
        rlReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSetting.this, BreakReminderActivity.class);
                startActivityForResult(intent, ACTION_REQUEST_BREAK_REMINDER);
            }
        });

        toggleBreakReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the reminder's Enable flag changes; its start and end times are not touched
                // here.
                userModel.Device.BreakReminder.Enable = isChecked;
                userModel.Device.BreakReminder.save();

            }
        });
    }

    private void displayBreakReminder() {
        // Runs after the toggle listener is attached, so a change fires it and stores the same
        // value.
        toggleBreakReminder.setChecked(userModel.Device.BreakReminder.Enable);
    }

    private void setupClockAlarm() {
        rlAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSetting.this, AlarmMainActivity.class);
                startActivityForResult(intent, ACTION_REQUEST_CLOCK_ALARM);
            }
        });

        toggleButtonAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // displayClockAlarm's setChecked shows the alarms as they are and changes none.
                if (isChecked == (userModel.Device.Alarm1.Enable || userModel.Device.Alarm2.Enable || userModel.Device.Alarm3.Enable)) return;
                // One toggle drives all three alarms. Turning it on enables Alarm1, Alarm2 and
                // Alarm3 together, and turning it off disables all three, whatever each held
                // before.
                List<DeviceModel> rawList = new ArrayList<>();
                List<UserModel> rawUserList = new ArrayList<>();
                List<DeviceSettingAlarmModel> rawAlarmList = new ArrayList<>();
                Log.e(TAG, "=======HomeActivity=====toggleButtonAlarm===userModel.Device.Alarm1.Enable = isChecked=:" + isChecked);

                userModel.Device.Alarm1.Enable = isChecked;
                userModel.Device.Alarm2.Enable = isChecked;
                userModel.Device.Alarm3.Enable = isChecked;

                // Saves the alarm rows, then the device, then the user, each through saveInTx.
                rawAlarmList.add(userModel.Device.Alarm1);
                rawAlarmList.add(userModel.Device.Alarm2);
                rawAlarmList.add(userModel.Device.Alarm3);
                DeviceSettingAlarmModel.saveInTx(rawAlarmList);

                rawList.add(userModel.Device);
                DeviceModel.saveInTx(rawList);

                rawUserList.add(userModel);
                UserModel.saveInTx(rawUserList);

            }
        });

    }

    private void displayClockAlarm() {
        // The toggle shows on if at least one alarm is enabled. The listener is already attached,
        // but it leaves the alarms alone when the toggle only comes to match them.
        toggleButtonAlarm.setChecked(userModel.Device.Alarm1.Enable || userModel.Device.Alarm2.Enable || userModel.Device.Alarm3.Enable);
    }

    private void setupSync() {
        rlsync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the service to be bound (before onServiceConnected, or after
                // onServiceDisconnected, mService is null) and the band linked, else the service
                // drops every command.
                if (mService == null || mService.State < SmartBandService.STATE_CONNECTED) {
                    Toast.makeText(DeviceSetting.this, getString(R.string.device_err_msg), Toast.LENGTH_LONG).show();
                    return;
                }
                // A worker thread runs this Runnable, so the ten 200 ms sleeps below, about
                // 2000 ms, do not hold up the main thread.
                new Thread(
                        new Runnable() {
                            public void run() {
                                // Reads the device record when the thread runs, so any edit saved
                                // before that moment is included.
                                DeviceModel device = userModel.Device;

                                try {
                                    // Each setting goes as its own command, 200 ms apart. An
                                    // InterruptedException during any sleep skips the remaining
                                    // commands, the save and the toast.
                                    mService.CMD_Set_BandName(device.Name);
                                    Thread.sleep(200);

                                    // The converted stride, height and weight are cast to int,
                                    // dropping any fraction, so 172.8 becomes 172.
                                    mService.CMD_Set_UserInfo((int)userModel.GetConvStride(), (int)userModel.GetConvHeight(), (int)userModel.GetConvWeight());
                                    Thread.sleep(200);

                                    mService.CMD_Set_DailyTarget(device.Target.Type, device.Target.toValue());
                                    Thread.sleep(200);

                                    // The band's alarm slots are numbered 0 to 2 for Alarm1 to
                                    // Alarm3.
                                    mService.CMD_Set_ClockAlarm(0, device.Alarm1.Hour, device.Alarm1.Minute, device.Alarm1.GetEnabledValue());
                                    Thread.sleep(200);

                                    mService.CMD_Set_ClockAlarm(1, device.Alarm2.Hour, device.Alarm2.Minute, device.Alarm2.GetEnabledValue());
                                    Thread.sleep(200);

                                    mService.CMD_Set_ClockAlarm(2, device.Alarm3.Hour, device.Alarm3.Minute, device.Alarm3.GetEnabledValue());
                                    Thread.sleep(200);

                                    mService.CMD_Set_BreakReminder(device.BreakReminder.GetEnabledValue(), device.BreakReminder.GetStartTime(), device.BreakReminder.GetEndTime());
                                    Thread.sleep(200);

                                    // The auto sleep flag is sent as 1 or 0, as is the gesture
                                    // flag below.
                                    mService.CMD_Set_AutoSleep(device.AutoSleep.Enable ? 1 : 0, device.AutoSleep.GetStartTime(), device.AutoSleep.GetEndTime());
                                    Thread.sleep(200);

                                    mService.CMD_Set_TimeFormat(device.TimeFormat);
                                    Thread.sleep(200);

                                    mService.CMD_Set_Unit(device.Unit);
                                    Thread.sleep(200);

                                    mService.CMD_Set_Gesture(device.GestureEnable ? 1 : 0);

                                    // Saves the device record only after every command has been
                                    // sent.
                                    device.save();

                                    // Toasts must be shown from the main thread, so the success
                                    // message is posted back with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(DeviceSetting.this, getString(R.string.device_sync_msg), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
            }
        });
    }


    private void setupUnBind() {
        rlUnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.ShowYesNoAlert(DeviceSetting.this, getString(R.string.toolbar_unbind),  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the service is bound the confirmation does nothing.
                        if (mService == null) return;
                        //(1) send cmd to unbind (Unique_UnBind)
                        mService.CMD_Unique_UnBind(userModel.Device.Key);

                        //(2) delete key and store
                        userModel.Device.Key = "";
                        userModel.Device.isBind = false;

                        // Stores the cleared key and the unbound flag in the device record, then
                        // saves the user record.
                        List<DeviceModel> rawDevList = new ArrayList<>();
                        rawDevList.add(userModel.Device);
                        DeviceModel.saveInTx(rawDevList);
                        List<UserModel> rawUserList = new ArrayList<>();
                        rawUserList.add(userModel);
                        UserModel.saveInTx(rawUserList);

                        //(3) close connection
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    // Runs on the main thread 1000 ms after the unbind command was
                                    // sent; it refreshes and disconnects the service, then closes
                                    // this screen.
                                    public void run() {
                                        mService.Refresh();
                                        mService.Disconnect(true);
                                        finish();
                                    }
                                }, 1000);
                    }
                }, null);
            }
        });
    }

    View.OnClickListener munbind = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A custom dialog built from unbind_dialogue: No cancels it, and Yes opens
            // DeviceConnection for a result, passing the user's email under the key "email".
            final Dialog dialog = new Dialog(DeviceSetting.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.unbind_dialogue);
            dialog.show();
            Button bNo = (Button) dialog.findViewById(R.id.btn_no);
            Button bYes = (Button) dialog.findViewById(R.id.btn_yes);
            bNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            bYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("email", userModel.Email);
                    Intent intent = new Intent(getApplicationContext(), DeviceConnection.class);
                    intent.putExtras(bundle);
                    // This request code has no case in onActivityResult's switch, so the return
                    // only reloads userModel.
                    startActivityForResult(intent, ACTION_REQUEST_REGISTER_DEVICE);
                }
            });

        }
    };

    View.OnClickListener mSyncListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens HomeActivity on top of this screen without finishing it.
            startActivity(new Intent(DeviceSetting.this, HomeActivity.class));
        }
    };


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast holds only for the LocalBinder that SmartBandService returns to the bind
            // made in service_init.
            mService = ((SmartBandService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);
        }

        public void onServiceDisconnected(ComponentName classname) {
            Log.e(TAG, "onServiceDisconnected");
            // Clearing it makes the sync and unbind handlers send nothing until the service
            // connects again.
            mService = null;
        }
    };

    private void service_init() {
        Log.d(TAG, "service_init");
        Intent bindIntent = new Intent(this, SmartBandService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, and mService stays null until
        // onServiceConnected is called.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void service_deinit() {
        Log.d(TAG, "service_deinit");
        // Pairs with bindService in service_init; onStop calls this on every stop.
        unbindService(mServiceConnection);

    }

}
