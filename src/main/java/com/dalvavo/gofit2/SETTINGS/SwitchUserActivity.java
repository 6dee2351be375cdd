/*
 * Lists every stored user so one can be made the active user or removed. The user list and the
 * current default user are reloaded from storage in onResume, and the adapter reads them straight
 * from the activity's fields when drawing rows. A SmartBandService binding is held from onStart to
 * onStop, and switching users needs it: the tapped user is marked active and the old one inactive,
 * then the service is told to refresh and disconnect and the app restarts at the launch screen.
 * The remove button sets a shared flag that makes rows show delete buttons, and confirming a
 * delete clears that flag, erases the user's records and reloads the list.
 */
package com.dalvavo.gofit2.SETTINGS;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.LOGIN.LoginActivity;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.Utils.Global;

import java.util.List;

public class SwitchUserActivity  extends AppCompatActivity{

    private static final String TAG = SettingHome.class.getSimpleName();

    ListView listView;
    /**
     * Snapshot of all stored users, replaced whole whenever storage may have changed; the
     * adapter's count and rows read it directly, so notifyDataSetChanged must follow each
     * reassignment.
     */
    List<UserModel> users;

    /**
     * The default user as of the last onResume; tapping this user's row does nothing, and a switch
     * clears its Actived flag.
     */
    UserModel currentUser;
    public Toolbar tool;
    TextView text;

    public static UserAdapter customAdapter;

    public int selectedPosition;
    RelativeLayout remove,add;
    LinearLayout allbuttons;

    /**
     * True while in remove mode: set by the remove button, read by getView to show delete buttons,
     * and cleared in this class only when a delete is confirmed.
     */
    public boolean statedel = false;

    SmartBandService mService = null;
    /**
     * mService stays null until the bind in onStart connects. It is cleared again on disconnect,
     * and the switch confirmation does nothing while it is null.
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switchuser);

        tool = (Toolbar) findViewById(R.id.toolbar_center);
        text = (TextView)findViewById(R.id.tool_center);

        text.setText(getString(R.string.toolbar_switch_user));

        setSupportActionBar(tool);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        users = UserModel.listAll(UserModel.class);
        Log.e("Dana", "========SwitchUserActivity==== users.size()===:" + users.size());
        remove = (RelativeLayout) findViewById(R.id.rl_remove);
        add = (RelativeLayout) findViewById(R.id.rl_add);
        allbuttons = (LinearLayout) findViewById(R.id.rl_buttons);


        customAdapter = new UserAdapter();
        listView = (ListView) findViewById(R.id.switchList);
        listView.setAdapter(customAdapter);

        // The new account is added through LoginActivity; on return, onResume reloads the list so
        // it appears.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SwitchUserActivity.this, LoginActivity.class));
            }
        });

        // Enters remove mode by hiding the add/remove buttons, changing the title and redrawing
        // the rows so getView exposes delete buttons.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                allbuttons.setVisibility(View.GONE);
                text.setText(getString(R.string.remove_user));
                Log.e("btn clicked", ""+remove);
                statedel=true;

                customAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();

        Log.d(TAG, "onResume");

        // Reloaded on every resume so users added through the add button show up; currentUser must
        // be set before any row is tapped, because the row handler compares against it.
        users = UserModel.listAll(UserModel.class);
        currentUser = UserModel.GetDefaultUser();

        customAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop keeps the service connection only while the
        // activity is visible; BIND_AUTO_CREATE creates the service if it is not running.
        service_init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mServiceConnection!=null) {
            service_deinit();
        }
    }

    private void service_init() {
        Intent bindIntent = new Intent(this, SmartBandService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void service_deinit() {
        Log.d(TAG, "service_deinit");
        unbindService(mServiceConnection);
    }

    /**
     * Removes the device's child settings (target, three alarms, auto sleep, break reminder)
     * before the device record itself, then the notice settings and last the user row. Each
     * reference is dereferenced without a check, so none may be null.
     */
    private void UserDelete(UserModel userModel){

        userModel.Device.Target.delete();
        userModel.Device.Alarm1.delete();
        userModel.Device.Alarm2.delete();
        userModel.Device.Alarm3.delete();
        userModel.Device.AutoSleep.delete();
        userModel.Device.BreakReminder.delete();
        userModel.Device.delete();
        userModel.OpenNotice.delete();
        userModel.delete();
    }

    /**
     * getItem and getItemId both return the position, so rows look users up by index in the users
     * field themselves.
     */
    public class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            // A fresh row is inflated on each call rather than reusing convertView, so each row's
            // listeners capture only this position's user.
            view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_custom_switchuser, null);

            ImageView imageview = (ImageView) view.findViewById(R.id.profile_image);
            TextView textView1 = (TextView) view.findViewById(R.id.Name);
            RelativeLayout rlUser = (RelativeLayout) view.findViewById(R.id.rl_user);

            final Button btnDelete = (Button) view.findViewById(R.id.btndelete);

            final UserModel userModel = users.get(position);

            Log.d(TAG, String.format("getView %b %d", statedel, position));

            textView1.setText(userModel.Email);

            // Facebook and Google Plus accounts get their logos; any other register type gets the
            // default profile icon.
            if (userModel.RegisterType == UserModel.REGISTER_TYPE_FB) {
                imageview.setImageResource(R.drawable.ic_noti_facebook);
            } else if (userModel.RegisterType == UserModel.REGISTER_TYPE_GPLUS) {
                imageview.setImageResource(R.drawable.ic_google);
            } else {
                imageview.setImageResource(R.drawable.ic_male);
            }

            // In remove mode, the active user cannot be deleted
            if(statedel){
                btnDelete.setVisibility(View.VISIBLE);

                if(!userModel.Actived){
                    btnDelete.setVisibility(View.VISIBLE);
                }
                else {
                    btnDelete.setVisibility(View.INVISIBLE);
                }
            }

            rlUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compared by id because currentUser and the list entries come from separate
                    // loads.
                    if(!currentUser.getId().equals(userModel.getId())){
                        String message = String.format(getString(R.string.switch_user_msg), userModel.Email);
                        Global.ShowYesNoAlert(SwitchUserActivity.this, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mService == null) return;

                                // Both Actived flags are saved before the service calls and the
                                // restart, so the tapped user is already stored as active when
                                // LaunchScreen starts.
                                userModel.Actived=true;
                                userModel.save();

                                currentUser.Actived=false;
                                currentUser.save();

                                mService.Refresh();
                                mService.Disconnect(true);

                                Intent intent = new Intent(SwitchUserActivity.this,LaunchScreen.class);
                                startActivity(intent);
                                finish();
                            }
                        }, null);

                    }
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining this confirmation leaves remove mode on.
                    String message = String.format(getString(R.string.remove_user_msg), userModel.Email);

                    Global.ShowYesNoAlert(SwitchUserActivity.this, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Restores the normal title, buttons and rows, then reloads from
                            // storage so the deleted row disappears.
                            text.setText(getString(R.string.toolbar_switch_user));
                            allbuttons.setVisibility(View.VISIBLE);
                            statedel = false;

                            // The user is deleted after remove mode is cleared, and the list is
                            // reloaded from storage rather than edited in place, keeping adapter
                            // and storage in step.
                            UserDelete(userModel);
                            users = UserModel.listAll(UserModel.class);
                            notifyDataSetChanged();
                        }

                    }, null);
                }
            });

            return view;


        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale stored in SystemModel so this screen's resources
        // use that locale.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }
}
