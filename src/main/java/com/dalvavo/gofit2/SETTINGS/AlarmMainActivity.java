/*
 * Lists the device's three alarm slots, Alarm1 to Alarm3, with each row showing an enable toggle,
 * the time and the repeat days. Toggling a row saves that alarm's enabled flag at once. Tapping
 * the row's inner layout opens AlarmActivity for a result, passing the row position as the "index"
 * extra. When the editor returns, onActivityResult rebuilds the alarms list from the default
 * user's device and the adapter redraws, because the adapter reads the activity's current alarms
 * field.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingAlarmModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.Utils.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmMainActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView listView;
    /**
     * Fixed order: positions 0, 1 and 2 hold Alarm1, Alarm2 and Alarm3. These positions are what
     * gets sent to the editor as its index.
     */
    List<DeviceSettingAlarmModel> alarms;
    DeviceModel deviceModel;

    /**
     * Request code that identifies the return from AlarmActivity in onActivityResult.
     */
    public static final int ACTION_REQUEST_ALARM = 1;
    private String[] WeekShortList;

    CustomAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customtime);

        WeekShortList = new String[]{
                getString(R.string.sun),
                getString(R.string.mon),
                getString(R.string.tue),
                getString(R.string.wed),
                getString(R.string.thu),
                getString(R.string.fri),
                getString(R.string.sat)
        };

        deviceModel = UserModel.GetDefaultUser().Device;

        alarms = new ArrayList<DeviceSettingAlarmModel>();
        alarms.add(deviceModel.Alarm1);
        alarms.add(deviceModel.Alarm2);
        alarms.add(deviceModel.Alarm3);
        customAdapter = new CustomAdapter();

        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(customAdapter);


        /*
        onItemclick will show toast with position of row clicked
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toast only reports the tapped position. Editing is started by the click
                // listener on the row's rl_customtime layout.
                Toast.makeText(AlarmMainActivity.this, getString(R.string.sel_pos) + position, Toast.LENGTH_LONG).show();
            }
        });

        customAdapter.notifyDataSetChanged();

        toolbar =  (Toolbar) findViewById(R.id.toolbar_center);
        TextView tooltext = (TextView) findViewById(R.id.tool_center);
        tooltext.setText(getString(R.string.toolbar_alarm_setting));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase,
                SystemModel.GetLocale(newBase)));
    }


    /**
     * CustomAdapter Class
     *
     */
    public class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer alarms field on every call, so replacing that list and calling
            // notifyDataSetChanged is enough to refresh the rows. Here the count is three.
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the three slots never move.
            return position;
        }

        /**
         * A new row is inflated on each call and convertView is not reused, so the listeners set
         * below are always bound to this row's final position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            /**
             * inflate view layout from xml
             */
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_alarmmain,null);
            ToggleButton toggleEnable = (ToggleButton) view.findViewById(R.id.toggle_enable);
            TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
            TextView txtRepeat = (TextView) view.findViewById(R.id.txt_repeat);

            DeviceSettingAlarmModel alarm = alarms.get(position);
            // The checked state is set before the listener is attached, so filling in the row does
            // not trigger a save.
            toggleEnable.setChecked(alarm.Enable);
            toggleEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    List<UserModel> rawUserList = new ArrayList<UserModel>();
                    List<DeviceModel> rawDevList = new ArrayList<DeviceModel>();
                    List<DeviceSettingAlarmModel> rawAlarmList = new ArrayList<DeviceSettingAlarmModel>();
                    // The alarm is re-fetched by position when the toggle changes, so the change
                    // lands on the current list entry. Then the alarm, the device and the default
                    // user are saved, in that order.
                    DeviceSettingAlarmModel alarm = alarms.get(position);
                    alarm.Enable = isChecked;
                    rawAlarmList.add(alarm);
                    DeviceSettingAlarmModel.saveInTx(rawAlarmList);

                    DeviceModel.saveInTx(deviceModel);
                    rawUserList.add(UserModel.GetDefaultUser());
                    UserModel.saveInTx(rawUserList);
                }
            });
            // Global.ConvAlarmTimeToString formats the time from hour and minute. The repeat days
            // use the short Sunday-first day names.
            txtTime.setText(Global.ConvAlarmTimeToString(alarm.Hour, alarm.Minute));
            txtRepeat.setText(alarm.toString(Arrays.asList(WeekShortList)));

            /**
             * onClick event for each row opens the alarm editor
             */

            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_customtime);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AlarmMainActivity.this, AlarmActivity.class);
                    Bundle bundle = new Bundle();
                    // Positions 0 to 2 map to the slot that the editor opens.
                    bundle.putInt("index", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ACTION_REQUEST_ALARM);
                }
            });
            /**
             * Returns view
             */
            return view;
        }
    }

    @Override
    protected void onResume(){
        // Nothing is reloaded here. The list is refreshed only when the editor returns through
        // onActivityResult.
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The result code is not checked, so a plain back press from the editor also triggers the
        // reload. That reload is what shows the edits AlarmActivity has already saved.
        switch(requestCode){
            case ACTION_REQUEST_ALARM:
                deviceModel = UserModel.GetDefaultUser().Device;
                alarms = new ArrayList<DeviceSettingAlarmModel>();
                alarms.add(deviceModel.Alarm1);
                alarms.add(deviceModel.Alarm2);
                alarms.add(deviceModel.Alarm3);
                customAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the other settings screens in this package, the back arrow explicitly
                // starts DeviceSetting before finishing this one.
                startActivity(new Intent(this, DeviceSetting.class));
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

}
