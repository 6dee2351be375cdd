/*
 * Edits one of the device's alarms: whether it is enabled, its time, and the weekdays it repeats
 * on. The alarm is chosen by the integer "index" extra and fetched from the default user's device.
 * Every change is written to storage at once, not when the screen is left. Each setting pairs a
 * setup method, which attaches a dialog-opening click listener, with a display method that
 * refreshes its label. Each dialog's OK callback updates the model, saves it and calls the display
 * method again.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvavo.gofit2.Components.CheckboxListClickListener;
import com.dalvavo.gofit2.Components.CheckboxListItem;
import com.dalvavo.gofit2.Components.OnCheckClickListener;
import com.dalvavo.gofit2.Components.OnTimeOKClickListener;
import com.dalvavo.gofit2.Components.TimeListClickListener;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingAlarmModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmActivity extends AppCompatActivity {

    DeviceSettingAlarmModel alarmModel;
    Context context;
    UserModel userModel;

    Toolbar toolbar;

    RelativeLayout rlTime;
    RelativeLayout rlRepeat;
    TextView txtTime;
    TextView txtRepeat;
    Bundle bundle;

    ToggleButton tootleRepeat;

    CheckBox chkEnable;

    /**
     * Localized day names, Sunday first. The short forms label the repeat summary and the long
     * forms label the repeat dialog's checkboxes.
     */
    private String[] WeekShortList;
    private String[] WeekList;

    private static final String TAG = AlarmActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_activity);

        WeekShortList = new String[]{
                getString(R.string.sun),
                getString(R.string.mon),
                getString(R.string.tue),
                getString(R.string.wed),
                getString(R.string.thu),
                getString(R.string.fri),
                getString(R.string.sat)
        };

        WeekList = new String[]{
                getString(R.string.sunday),
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday)
        };


        toolbar =  (Toolbar) findViewById(R.id.toolbar_center);
        TextView tooltext = (TextView) findViewById(R.id.tool_center);
        tooltext.setText(getString(R.string.toolbar_alarm_setting));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        // This extra is required and is set by the caller. If the intent carries no extras,
        // getExtras() is null and this line throws.
        int index = getIntent().getExtras().getInt("index");
        Log.d(TAG, String.format("index %d", index));

        context = this;
        userModel = UserModel.GetDefaultUser();
        alarmModel = userModel.Device.GetAlarm(index);

        rlTime = (RelativeLayout) findViewById(R.id.rl_time);
        rlRepeat = (RelativeLayout) findViewById(R.id.rl_repeat);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtRepeat = (TextView) findViewById(R.id.txt_repeat);


        chkEnable = (CheckBox) findViewById(R.id.chBoxActive);
        // Each check change saves only the alarm record, wrapped in a one-item list for saveInTx.
        chkEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarmModel.Enable = isChecked;
                List<DeviceSettingAlarmModel> rawList = new ArrayList<DeviceSettingAlarmModel>();
                rawList.add(alarmModel);
                DeviceSettingAlarmModel.saveInTx(rawList);
            }
        });

        tootleRepeat = (ToggleButton) findViewById(R.id.toogleRepeat);

        setupTime();
        displayTime();

        setupRepeat();
        displayRepeat();

    }

    private void setupTime(){

        // The third argument is false only when the device uses TIMEFORMAT_12. Hour and Minute are
        // copied here as ints, so the picker starts from the time the alarm held when this
        // listener was built.
        rlTime.setOnClickListener(new TimeListClickListener(context, getString(R.string.toolbar_time_setting),
                userModel.Device.TimeFormat != DeviceModel.TIMEFORMAT_12,
                alarmModel.Hour,
                alarmModel.Minute,
                new OnTimeOKClickListener() {
            @Override
            public void onOKClick(View v, int hour, int minute) {
                // Saves the alarm, then the user's device, then the user. Only after that is the
                // time label refreshed from the model.
                alarmModel.Hour = hour;
                alarmModel.Minute = minute;
                List<DeviceSettingAlarmModel> rawList = new ArrayList<DeviceSettingAlarmModel>();
                rawList.add(alarmModel);
                DeviceSettingAlarmModel.saveInTx(rawList);

                List<DeviceModel> rawDevList = new ArrayList<DeviceModel>();
                rawDevList.add(userModel.Device);
                DeviceModel.saveInTx(rawDevList);

                List<UserModel> rawUserList = new ArrayList<UserModel>();
                rawUserList.add(userModel);
                UserModel.saveInTx(rawUserList);

                displayTime();
            }
        }));
    }

    private void displayTime(){
        // This also syncs the enable checkbox. setChecked fires the listener above, and so saves
        // the alarm, only when the stored flag differs from the current check state.
        chkEnable.setChecked(alarmModel.Enable);
        // The time text comes from the alarm's own toString.
        txtTime.setText(alarmModel.toString());
    }

    private void setupRepeat(){
        // The i-th repeat flag is labelled WeekList[i], so toRepeatList must yield at most seven
        // entries, in the same Sunday-first order as the labels.
        List<CheckboxListItem> items = new ArrayList<CheckboxListItem>();
        final List<Boolean> values = alarmModel.toRepeatList();
        for(int i = 0; i < values.size(); i++){
            items.add(new CheckboxListItem(WeekList[i], values.get(i)));
        }

        rlRepeat.setOnClickListener(new CheckboxListClickListener(context, getString(R.string.toolbar_reminder_repeat), items, new OnCheckClickListener() {
            @Override
            public void onOKClick(View v, List<Boolean> results) {
                // The dialog's flags are packed back into the single RepeatDays value, and only
                // the alarm is saved.
                alarmModel.RepeatDays = DeviceSettingAlarmModel.toRepeatValue(results);
                List<DeviceSettingAlarmModel> rawList = new ArrayList<DeviceSettingAlarmModel>();
                rawList.add(alarmModel);
                DeviceSettingAlarmModel.saveInTx(rawList);
                displayRepeat();
            }
        }));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase,
                SystemModel.GetLocale(newBase)));
    }

    private void displayRepeat(){
        // The repeat toggle only mirrors state. It is checked when any repeat day is set and
        // unchecked when RepeatDays is 0.
        if(alarmModel.RepeatDays == 0){
            tootleRepeat.setChecked(false);
        }else{
            tootleRepeat.setChecked(true);
        }
        // The summary label uses the short day names.
        txtRepeat.setText(alarmModel.toString(Arrays.asList(WeekShortList)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back arrow just finishes this screen. Edits are already saved, and the list
            // screen reloads the alarms in its onActivityResult.
            case android.R.id.home:
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

}
