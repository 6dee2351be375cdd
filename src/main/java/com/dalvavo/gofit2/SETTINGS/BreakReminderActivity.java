/*
 * Edits the device's break reminder: whether it is on, the daily start and end of its active
 * period, and the weekdays it repeats on. The model is the default user's device BreakReminder,
 * loaded once in onCreate. Each setting pairs a setup method that attaches a listener with a
 * display method that fills its label. Every change is written to storage right away from its
 * listener, and then the matching display method redraws the text.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvavo.gofit2.Components.CheckboxListClickListener;
import com.dalvavo.gofit2.Components.CheckboxListItem;
import com.dalvavo.gofit2.Components.OnCheckClickListener;
import com.dalvavo.gofit2.Components.OnPeriodOKClickListener;
import com.dalvavo.gofit2.Components.PeriodListClickListener;
import com.dalvavo.gofit2.MODEL.DeviceSettingAlarmModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingBreakReminderModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BreakReminderActivity extends AppCompatActivity {
    Context context;
    DeviceSettingBreakReminderModel reminderModel;

    //Views
    Toolbar toolbar;
    ToggleButton toggleAlarm;
    RelativeLayout rlAlarmPeriod;
    RelativeLayout rlAlarmRepeat;
    TextView txtAlarmPeriod;
    TextView txtAlarmRepeat;

    /**
     * Sunday-first day names. The short ones build the repeat summary and the long ones label the
     * repeat dialog's checkboxes.
     */
    private String[] WeekShortList;
    private String[] WeekList;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakreminder);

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
        tooltext.setText(getString(R.string.toolbar_break_reminder));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        context = this;
        reminderModel = UserModel.GetDefaultUser().Device.BreakReminder;

        rlAlarmPeriod = (RelativeLayout) findViewById(R.id.rl_alarm_period);
        rlAlarmRepeat = (RelativeLayout) findViewById(R.id.rl_alarm_repeat);
        toggleAlarm = (ToggleButton) findViewById(R.id.toggle_sedentary_alarm);
        txtAlarmPeriod = (TextView) findViewById(R.id.txt_alarm_period);
        txtAlarmRepeat = (TextView) findViewById(R.id.txt_alarm_repeat);

        // Each setup runs before its display call, so the listener is already attached when the
        // initial state is shown. For the toggle, this means setting the initial state fires the
        // listener, and saves the model, only when the stored flag differs from the toggle's
        // current state.
        setupReminderEnable();
        displayReminderEnable();

        setupReminderPeriod();
        displayReminderPeriod();

        setupReminderRepeat();
        displayReminderRepeat();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The back arrow just closes the screen, since every setting was saved when it
                // changed.
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    private void setupReminderEnable(){
        toggleAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip saves only the reminder record.
                reminderModel.Enable = isChecked;
                reminderModel.save();
            }
        });
    }

    private void displayReminderEnable(){
        toggleAlarm.setChecked(reminderModel.Enable);
    }

    private void setupReminderPeriod(){

        // Both pickers offer the same TimeList choices. The current StartTime and EndTime are
        // passed as ints when the listener is built.
        rlAlarmPeriod.setOnClickListener(new PeriodListClickListener(context,
                getString(R.string.toolbar_time_period),
                DeviceSettingBreakReminderModel.TimeList(),
                reminderModel.StartTime,
                DeviceSettingBreakReminderModel.TimeList(),
                reminderModel.EndTime,
                new OnPeriodOKClickListener() {
                    @Override
                    public void onOKClick(View v, int startTime, int endTime) {
                        // The picked start and end are stored as given. Then the reminder is saved
                        // and the label redrawn.
                        reminderModel.StartTime = startTime;
                        reminderModel.EndTime = endTime;
                        reminderModel.save();
                        displayReminderPeriod();
                    }
                }));
    }

    private void displayReminderPeriod(){
        // Both ends are formatted by the model's static toString and joined with a hyphen, as
        // start-end.
        txtAlarmPeriod.setText(String.format("%s-%s", DeviceSettingBreakReminderModel.toString(reminderModel.StartTime), DeviceSettingBreakReminderModel.toString(reminderModel.EndTime)));
    }
    private void setupReminderRepeat(){
        // The i-th flag of toRepeatList gets the label WeekList[i], so the list must hold at most
        // seven entries, in Sunday-first order.
        List<CheckboxListItem> items = new ArrayList<CheckboxListItem>();
        final List<Boolean> values = reminderModel.toRepeatList();
        for(int i = 0; i < values.size(); i++){
            items.add(new CheckboxListItem(WeekList[i], values.get(i)));
        }

        rlAlarmRepeat.setOnClickListener(new CheckboxListClickListener(context, getString(R.string.toolbar_reminder_repeat), items, new OnCheckClickListener() {
            @Override
            public void onOKClick(View v, List<Boolean> results) {
                List<DeviceSettingBreakReminderModel> rawList = new ArrayList<DeviceSettingBreakReminderModel>();
                // The checked days are packed into RepeatDays before the one-item list is saved
                // through saveInTx.
                reminderModel.RepeatDays = DeviceSettingBreakReminderModel.toRepeatValue(results);
                rawList.add(reminderModel);
                DeviceSettingAlarmModel.saveInTx(rawList);
                displayReminderRepeat();
            }
        }));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the locale from SystemModel.GetLocale before onCreate, so the day names and
        // titles built there come out in that language.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase,
                SystemModel.GetLocale(newBase)));
    }

    private void displayReminderRepeat(){
        // The summary uses the short day names.
        txtAlarmRepeat.setText(reminderModel.toString(Arrays.asList(WeekShortList)));
    }
}
