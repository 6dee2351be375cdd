/*
 * Shows a notification list held only in memory: onCreate builds eleven NotificationObjects, all
 * starting off, and nothing is saved. A parent toggle above the list sets every row to its own
 * state. Each row's toggle updates its own object, then checks whether all rows are on and moves
 * the parent to match. Moving the parent fires its listener, so the shouldRun flag lets a change
 * driven by a row pass without being spread back to every row. Both paths also build a string of
 * 1s and 0s, one per row, which is only logged.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.ArrayList;

public class NotificationMainActivity extends AppCompatActivity {
    public Toolbar toolbar;
    TextView textView;
    /**
     * Row data for the adapter; list positions match indexes here, and both listeners write row
     * states into these objects.
     */
    ArrayList<NotificationObjects> notificationArray;
    CustomAdapter customAdapter;
    ListView listView;
    /**
     * Reassigned on every getView to the toggle of the row just inflated, so it refers only to the
     * most recent row.
     */
    ToggleButton toggleButtonChild;
    ToggleButton toggleButtonParent;
    SharedPreferences sharedPreferences;
    int isChecked;
    boolean checkedState=false;
    // Cleared while the parent toggle is updated from a child change, so that change is not pushed back to all children.
    boolean shouldRun=true;
    int selectPosition=0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_notification);

        toolbar = (Toolbar)findViewById(R.id.toolbar_center);
        TextView tooltext = (TextView)findViewById(R.id.tool_center);
        tooltext.setText(getString(R.string.toolbar_notice));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        notificationArray = new ArrayList<>();

        NotificationObjects objNotification;
        // Eleven rows, one per case 0 to 10; the case number fixes each row's position in the
        // list, and every row starts off.
        for(int i=0;i<11;i++){
            objNotification = new NotificationObjects();

            switch (i){
                case 0:
                    objNotification.notificationImagename=R.drawable.ic_set_callerid;
                    objNotification.notificationName=getString(R.string.noti_incoming_call);
                    objNotification.notificationValue=false;
                    break;
                case 1:
                    objNotification.notificationImagename=R.drawable.ic_set_miscall;
                    objNotification.notificationName=getString(R.string.noti_miss_call);
                    objNotification.notificationValue=false;
                    break;
                case 2:
                    objNotification.notificationImagename=R.drawable.ic_noti_facebook;
                    objNotification.notificationName=getString(R.string.noti_facebook);
                    objNotification.notificationValue=false;
                    break;
                case 3:
                    objNotification.notificationImagename=R.drawable.ic_noti_line;
                    objNotification.notificationName=getString(R.string.noti_line);
                    objNotification.notificationValue=false;
                    break;
                case 4:
                    objNotification.notificationImagename=R.drawable.icon_set_message;
                    objNotification.notificationName=getString(R.string.noti_sms);
                    objNotification.notificationValue=false;
                    break;
                case 5:
                    objNotification.notificationImagename=R.drawable.ic_noti_skype;
                    objNotification.notificationName=getString(R.string.noti_skype);
                    objNotification.notificationValue=false;
                    break;
                case 6:
                    objNotification.notificationImagename=R.drawable.ic_noti_twitter;
                    objNotification.notificationName=getString(R.string.noti_twitter);
                    objNotification.notificationValue=false;
                    break;
                case 7:
                    objNotification.notificationImagename=R.drawable.icon_set_wechat;
                    objNotification.notificationName=getString(R.string.noti_wechat);
                    objNotification.notificationValue=false;
                    break;
                case 8:
                    objNotification.notificationImagename=R.drawable.icon_set_whatapp;
                    objNotification.notificationName=getString(R.string.noti_whatsapp);
                    objNotification.notificationValue=false;
                    break;
                case 9:
                    objNotification.notificationImagename=R.drawable.ic_set_calendar;
                    objNotification.notificationName=getString(R.string.noti_calendar);
                    objNotification.notificationValue=false;
                    break;
                case 10:
                    objNotification.notificationImagename=R.drawable.ic_set_other;
                    objNotification.notificationName=getString(R.string.noti_others);
                    objNotification.notificationValue=false;
                    break;

            }
            notificationArray.add(objNotification);

        }
        Log.e("",""+notificationArray);


        toggleButtonParent = (ToggleButton) findViewById(R.id.toggle);
        customAdapter = new CustomAdapter();
        listView = (ListView) findViewById(R.id.List);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Log.e("position",""+position);
            }
        });

        // Fires both on user taps and on the setChecked calls made from a row's listener.
        toggleButtonParent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // When false, the change came from a row listener syncing the parent, so the rows
                // are left as they are.
                if(shouldRun)
                {
                String str = "";
                        NotificationObjects objNotify;
                        for ( int i=0;i<notificationArray.size();i++){
                            objNotify = notificationArray.get(i);
                            // The object is changed in place, so the set call below stores the
                            // same reference back. With eleven rows turned on, str ends as eleven
                            // 1s.
                            objNotify.notificationValue = checked;
                            notificationArray.set(i,objNotify);
                            if (objNotify.notificationValue)
                                str = str.concat("1");
                            else
                                str=str.concat("0");

                            // Called inside the loop, so the list is told to redraw once per row
                            // rather than once at the end.
                            customAdapter.notifyDataSetChanged();
                        }
                    Log.e("str",""+str);
                }
                // Reset after every call, so a cleared shouldRun suppresses exactly one parent
                // callback.
                shouldRun=true;
            }
        });

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    public class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notificationArray.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(final int position, View convertview, ViewGroup viewGroup) {

            // A fresh row view is inflated on every call and convertview is never reused, so no
            // listener or state carries over from another row.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_custom_notification, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView textView = (TextView) view.findViewById(R.id.textview);
             toggleButtonChild = (ToggleButton) view.findViewById(R.id.toggle_Line);

            final NotificationObjects objNotification = notificationArray.get(position);
            imageView.setImageResource(objNotification.notificationImagename);
            textView.setText(objNotification.notificationName);
            // The stored value is applied before the listener is attached, so drawing a row does
            // not trigger a write-back.
            toggleButtonChild.setChecked(objNotification.notificationValue);
            toggleButtonChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // objNotification is the object stored at this position, so this already
                    // updates the list; the set call stores the same reference again.
                    objNotification.notificationValue=checked;

                    notificationArray.set(position,objNotification);

                    // Redraws every row, each as a newly inflated view showing the stored values.
                    customAdapter.notifyDataSetChanged();

                    // result stays true only while every row seen so far is on, so it ends true
                    // only when all rows are on. With ten of eleven on, it ends false and the
                    // parent is unchecked.
                    boolean result = true;

                    String dispstr ="";
                    for (int i=0;i<notificationArray.size();i++) {
                        NotificationObjects objNotifyForCheck = notificationArray.get(i);
                        if (objNotifyForCheck.notificationValue)
                            dispstr = dispstr.concat("1");
                        else
                            dispstr=dispstr.concat("0");
                        if (result && objNotifyForCheck.notificationValue) {
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                    Log.e("dispstr",""+dispstr);
                    // setChecked notifies the parent listener only when the state really changes,
                    // so shouldRun is cleared only in that case. If it were cleared with no
                    // change, no callback would reset it, and the next real tap on the parent
                    // would be ignored.
                    if (toggleButtonParent.isChecked() != result) {
                        shouldRun=false;
                    }
                    if (result) {
                        toggleButtonParent.setChecked(true);
                    } else {
                        toggleButtonParent.setChecked(false);
                    }


                }
            });

            return view;
        }
    }

    }
