/*
 * Runs a GPS workout screen: it shows a map, collects location points into an in-memory
 * SportActivity, and on finish saves the activity, its segments and its raw points through the
 * model classes before opening the details screen. Fixes arrive from a LocationListener and from
 * Device_TimerEvent messages on the default EventBus, and both feed SportActivity.Add and then
 * DrawMap. A one-second Handler loop, periodTimerTask, branches on SportActivity.State. Before a
 * workout it centres the map. During one it copies the event counters into the activity, redraws
 * the figures, voices segment reminders through TextToSpeech and syncs the band service. The
 * start, pause, resume and finish controls move the activity between its states, and blBtnStart
 * marks a running workout so onResume and onDestroy leave it intact.
 */
package com.dalvavo.gofit2.GPS;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.Event.BLE_Event;
import com.dalvavo.gofit2.Event.Device_HeartRateEvent;
import com.dalvavo.gofit2.Event.Device_TimerEvent;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.SportActivityModel;
import com.dalvavo.gofit2.MODEL.SportActivityRawModel;
import com.dalvavo.gofit2.MODEL.SportActivitySegmentModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.SETTINGS.InfoRowData;
import com.dalvavo.gofit2.Utils.Global;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnMapReadyCallback so that the child SupportMapFragment hands back the GoogleMap used
 * by every drawing and camera call.
 */
public class GpsTrackFragment extends Fragment implements OnMapReadyCallback {
    private static double la;
    private static double lon;
    static SupportMapFragment supportMapFragment;
    TextView txtReminderPeriod;
    TextView txtReminderData;
    RelativeLayout reminder_data;
    LinearLayout items;
    RelativeLayout reminder_period;
    ToggleButton enable;
    Button resume, pause, finish, btnOk;
    RelativeLayout walk;
    private static final String TAG = GpsTrackFragment.class.getSimpleName();
    UserModel userModel;
    private EventBus events;
    TextView sport_timer;
    TextView sport_distance;
    TextView sport_calories;
    TextView sport_heart;
    TextView sport_avg_speed;
    TextView sport_avg_speed_title;
    ImageView imageViewWalk;
    String[] reminderTypeList;
    String[] reminderTypeDisUnit;
    String[] reminderData;
    private String[] activityTypeList;
    int activityTypeSel;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * These two values are passed to requestLocationUpdates in prepareGpsLocation: a fix at most
     * every 2000 ms, and only after 5 m of movement.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 5; // in Meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 2000; // in Milliseconds

    private static final long MIN_TIME_BW_UPDATES = 60000; // in Milliseconds
    /**
     * Static, and assigned by checkGPSOpen. prepareGpsLocation relies on that call having run
     * first. The finish-and-save path sets it back to null.
     */
    public static LocationManager locationManager;

    public long i;
    Location location;
    double latitude;
    double longitude;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;

    Button btnGPSstart;
    RelativeLayout rlInitayout, rlStartLayout, rlFinishLayout, dontstore, keepon, yes;
    private Marker userMarker = null;

    /**
     * Latest fix. It is seeded from a last-known location in prepareGpsLocation or set by
     * GPSLocationListener, and the start button refuses to begin a workout while it is null.
     */
    Location currLocation = null;
    Location lastLocation = null;

    private final static int PERMISSION_LOCATION_REQUEST_CODE = 3;
    GPSLocationListener gpsListener;
    /**
     * Static copy of the host activity. It is set at the start of onCreateView and read by
     * acquireWakeLock and prepareGpsLocation.
     */
    private static Context context;
    private static final int ALARM_ID = 102;

    /**
     * The loop, the map updates and the delayed details screen all run on the main thread through
     * Handlers.
     */
    private Handler gpsHandler = new Handler();
    /**
     * Reposts itself every 1000 ms until isExit is set. prepareGpsLocation removes any pending
     * post before posting again, so repeated calls do not start a second chain.
     */
    private Runnable periodTimerTask = new Runnable() {
        @Override
        public void run() {
            // Before a workout starts, only the camera follows the current fix. Without permission
            // or a fix, it calls prepareGpsLocation again on this tick.
            if (activity.State == SportActivity.ACTIVITY_STATE_INIT) {
                if (checkPermission() && currLocation != null) {
                    if (mMap != null) {
                        LatLng pos = new LatLng(currLocation.getLatitude(), currLocation.getLongitude());
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
                        lastLocation = currLocation;
                        if (lastLocation == null)
                            DrawMap(pos);
                    }
                } else
                    prepareGpsLocation();
            } else if (activity.State == SportActivity.ACTIVITY_STATE_GOING) {
                // Refresh pulls the timer counters delivered by Device_TimerEvent into the
                // activity before the figures are redrawn.
                activity.Refresh();
                Refresh_Sport_Info();
                // ReminderProcess runs before SegmentRollOver, so the spoken segment figures
                // describe the segment just completed rather than the new empty one.
                if (activity.CheckSegmentRollOver()) {
                    ReminderProcess();
                    activity.SegmentRollOver();
                }

                // Timer counts seconds taken from the event counters, so the camera recentres once
                // per workout minute, for example at Timer 60, 120 and 180.
                if ((activity.Timer % 60) == 0) {
                    LatLng pos = new LatLng(currLocation.getLatitude(), currLocation.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                // Syncs the band on every even Timer value: 2, 4, 6 and so on.
                if ((activity.Timer % 2) == 0)
                    BandCmdSync();
            }

            // onDestroy sets isExit and removes the pending callback. This check stops a run that
            // is already executing from posting again.
            if (!isExit)
                gpsHandler.postDelayed(periodTimerTask, 1000);
        }
    };

    /**
     * Holds the whole workout state. It is replaced with a fresh instance in onCreateView, and in
     * onResume when no workout is running.
     */
    private SportActivity activity = null;

    private boolean isExit = false;

    /**
     * Set and cleared by mServiceConnection. The BandCmd methods test it for null before sending
     * anything.
     */
    public SmartBandService mService = null;

    TextToSpeech tts;

    /**
     * Working copy of the reminder-data checkboxes for the open dialog. Its values are written
     * back to activity.ReminderData only when OK is pressed.
     */
    private ArrayList<InfoRowData> rowData;

    private Boolean isStarted = false;
    private Boolean isVisible = false;

    ReminderDataList distanceCustomList;

    /**
     * True from the start button until either finish choice. While it is true, onResume keeps the
     * current activity and onDestroy skips most of its teardown.
     */
    private boolean blBtnStart = false;

    /**
     * Latest counters from Device_TimerEvent, which SportActivity.Refresh copies into the activity
     * each second. event_CurrSegment_Timer instead counts received events, and is reset by Start
     * and by each segment rollover.
     */
    private int event_Timer = 0;
    private int event_Calories_timer = 0;
    private int event_CurrSegment_Timer = 0;
    private double event_Lat = 0.0;
    private double event_Lon = 0.0;

    /**
     * Screen-bright wake lock, held from onCreateView until onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Binding starts in service_init from onCreateView. It is released in service_deinit from
     * onDestroy, but only when no workout is running.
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
    /**
     * The single moving marker for the current position. resetMap sets it to null, so
     * drawCurrentMarker then creates a new one.
     */
    Marker CurrMarker = null;
    private double myLat = 0.0, myLng = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_gps_main, container, false);
        acquireWakeLock();
        events = EventBus.getDefault();
        events.register(this);

        // These arrays are indexed by activity.ReminderType, userModel.Device.Unit, the
        // REMINDER_DATA_* constants and activity.Type, so their order must match those values.
        reminderTypeList = new String[]{getString(R.string.distance), getString(R.string.time)};
        reminderTypeDisUnit = new String[]{getString(R.string.km), getString(R.string.miles)};
        reminderData = new String[]{getString(R.string.reminder_distance), getString(R.string.reminder_time), getString(R.string.reminder_avg_speed), getString(R.string.reminder_seg_speed), getString(R.string.reminder_calories), getString(R.string.reminder_heart)};
        activityTypeList = new String[]{getString(R.string.sport_walk), getString(R.string.sport_run), getString(R.string.sport_bike)};
        userModel = UserModel.GetDefaultUser();
        activity = new SportActivity();

        enable = (ToggleButton) view.findViewById(R.id.toggle_voice);
        enable.setOnCheckedChangeListener(enableListener);

        items = (LinearLayout) view.findViewById(R.id.rl_items);
        reminder_period = (RelativeLayout) view.findViewById(R.id.rl_period_section);
        reminder_period.setOnClickListener(mTypeListener);
        txtReminderPeriod = (TextView) view.findViewById(R.id.txt_period_type);
        // displayReminderType reads both txtReminderPeriod and activity, so it can only run after
        // both are set.
        displayReminderType();

        reminder_data = (RelativeLayout) view.findViewById(R.id.rl_data_section);
        reminder_data.setOnClickListener(mReminderDataListener);
        txtReminderData = (TextView) view.findViewById(R.id.txt_data);

        btnGPSstart = (Button) view.findViewById(R.id.btn_gpsstart);
        resume = (Button) view.findViewById(R.id.btn_resume);
        pause = (Button) view.findViewById(R.id.btn_pause);
        finish = (Button) view.findViewById(R.id.btn_finish);
        finish.setOnClickListener(mFinish);

        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady. Until then mMap is null.
        supportMapFragment.getMapAsync(this);
        btnOk = (Button) view.findViewById(R.id.btn_ok);

        sport_timer = (TextView) view.findViewById(R.id.txt_timer);
        sport_distance = (TextView) view.findViewById(R.id.txt_distance);
        sport_calories = (TextView) view.findViewById(R.id.txt_calories);
        sport_heart = (TextView) view.findViewById(R.id.txt_heart);
        sport_avg_speed = (TextView) view.findViewById(R.id.txt_avg_speed);
        sport_avg_speed_title = (TextView) view.findViewById(R.id.lbl_avg_speed);

        // Fills the counters with the zero values of the new activity.
        Refresh_Sport_Info();

        rlInitayout = (RelativeLayout) view.findViewById(R.id.rl_track);
        rlStartLayout = (RelativeLayout) view.findViewById(R.id.rl_pause);
        rlFinishLayout = (RelativeLayout) view.findViewById(R.id.rl_finish);
        rlInitayout.setVisibility(View.VISIBLE);
        rlStartLayout.setVisibility(View.GONE);

        // Any status other than ERROR counts as ready. Chinese is chosen when
        // SystemModel.GetLanguageIndex returns 1, and English otherwise.
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    if (SystemModel.GetLanguageIndex() == 1)
                        tts.setLanguage(Locale.CHINESE);
                    else
                        tts.setLanguage(Locale.ENGLISH);
                }
            }
        });

        btnGPSstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPermission may itself show the permission request and return false, in
                // which case the tap does nothing more.
                if (checkPermission()) {
                    if (currLocation != null) {
                        // After onDestroy has stopped the loop, the loop is restarted here so the
                        // workout still gets its per-second refresh.
                        if (isExit) {
                            isExit = false;
                            gpsHandler.postDelayed(periodTimerTask, 1000);
                        }

                        rlInitayout.setVisibility(View.GONE);
                        rlStartLayout.setVisibility(View.VISIBLE);
                        btnGPSstart.setVisibility(View.INVISIBLE);
                        pause.setVisibility(View.VISIBLE);
                        getActivity().startService(new Intent(getActivity(), GPSTimerService.class));
                        // Start zeroes the totals, points, segments and event counters, and
                        // switches the state to going, which lets Add accept points.
                        activity.Start();
                        Refresh_Sport_Info();
                        // The band commands are skipped while mService is null, that is until the
                        // binding started in service_init connects or after it disconnects.
                        BandCmdStart();
                        blBtnStart = true;
                        textSpeak(getString(R.string.tts_workout_start));
                        // Resume stays disabled until the pause button enables it.
                        resume.setEnabled(false);
                    } else {
                        Global.ShowAlert(getActivity(), getString(R.string.gps_no_location_title), getString(R.string.gps_no_location_msg), null);

                    }
                }
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech is heard only when reminders are enabled; textSpeak enforces that.
                textSpeak(getString(R.string.tts_workout_pause));
                // Posts a stop-timer event on the bus and moves the state to pause. Refresh and
                // Add then ignore updates until resume.
                events.post(new BLE_Event(BLE_Event.EVENT_STOP_GPS_TIMER));
                pause.setVisibility(View.INVISIBLE);
                rlFinishLayout.setVisibility(View.VISIBLE);
                finish.setEnabled(true);
                resume.setEnabled(true);
                activity.Pause();
            }
        });

        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSpeak(getString(R.string.tts_workout_resume));
                // Posts a start-timer event and returns the state to going, so counting and point
                // collection continue from the kept totals.
                events.post(new BLE_Event(BLE_Event.EVENT_START_GPS_TIMER));
                rlFinishLayout.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
                activity.Resume();
            }
        });
        walk = (RelativeLayout) view.findViewById(R.id.rl_walk);
        walk.setOnClickListener(mWalkListener);

        // On API 23 and above this asks for location permission at once if neither fine nor coarse
        // access is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        // mService stays null until the connection callback runs.
        service_init();

        return view;
    }

    /**
     * Formats the timer, distance, calories and pace from the activity in the user's unit; heart
     * rate is set separately by Refresh_HeartRate. The bike type shows speed under the
     * average-speed label, and the other types show pace.
     */
    private void Refresh_Sport_Info() {
        sport_timer.setText(activity.displayTimer());
        sport_distance.setText(activity.displayDistance(userModel.Device.Unit));
        sport_calories.setText(activity.displayCalories());
        sport_avg_speed.setText(activity.displayAvgSpeed(userModel.Device.Unit));
        if (activity.Type == SportActivity.ACTIVITY_TYPE_BIKE)
            sport_avg_speed_title.setText(getString(R.string.avg_speed));
        else
            sport_avg_speed_title.setText(getString(R.string.avg_pace));
    }

    /**
     * Request code used by checkPermission and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 200;
    String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        switch (permissions[i]) {
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    Log.e("msg","ACCESS_FINE_LOCATION");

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

    @Override
    public void onResume() {
        Log.e("Marker","===========GpsTrackFragment===onResume===:");
        super.onResume();
        Log.d(TAG, "onResume");
        if (!blBtnStart) {
            activity = new SportActivity();
            ((TextView) getView().findViewById(R.id.textView6)).setText(activityTypeList[activity.Type]);
            ((ImageView) getView().findViewById(R.id.imageView)).setImageResource(R.drawable.ic_walk_highlight);
            enable.setChecked(activity.ReminderEnabled);
            items.setVisibility(View.GONE);
            displayReminderType();
            displayReminderData();
            Refresh_Sport_Info();

        }
        prepareGpsLocation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Device_HeartRateEvent event) {
        activity.HeartRate = event.HeartRate;

        Refresh_HeartRate(event.HeartRate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Device_TimerEvent event) {
        Log.e(TAG, "=======Device_TimerEvent=====onMessageEvent==event.Steps=:" + event.Timer);

        event_Timer = event.Timer;
        event_Calories_timer = event.Calories_timer;
        // The segment timer grows by one per event received, rather than taking a value from the
        // event.
        event_CurrSegment_Timer++;
        event_Lat = event.Lat;
        event_Lon = event.Lon;
        // Only a latitude greater than zero is added as a point; any other value leaves the route
        // unchanged.
        if(event_Lat > 0.0) {
            LatLng point = new LatLng(event_Lat, event_Lon);
            activity.Add(point);
            DrawMap(point);
        }
    }

    private void Refresh_HeartRate(int heartrate) {
        Log.d(TAG, "Refresh");
        sport_heart.setText(String.format("%d", heartrate));
    }

    /**
     * The null check turns a second call into a no-op while the lock is held. releaseWakeLock
     * clears the field, so a later call can acquire the lock again.
     */
    private void acquireWakeLock() {
        Log.e("MyGPS", "正在申請電源鎖");
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while this fragment
            // exists.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"");
            if (mWakeLock != null) {
                mWakeLock.acquire();
                Log.e("MyGPS", "電源鎖申請成功");
            }
        }
    }

    private  void releaseWakeLock() {
        Log.e("MyGPS", "正在釋放電源鎖");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
            Log.e("MyGPS", "電源鎖釋放成功");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, String.format("setUserVisibleHint %d", isVisibleToUser? 1:0));
        isVisible = isVisibleToUser;
    }

    /**
     * Needs checkGPSOpen to pass first, because that call assigns locationManager. currLocation is
     * seeded from the last GPS fix, falling back to the network provider, so the start button can
     * work before a live fix arrives.
     */
    private void prepareGpsLocation() {
        if (checkGPSOpen() && checkPermission()) {
            Log.d(TAG, "prepareGpsLocation");
            currLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (currLocation == null) {
                currLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (Build.VERSION.SDK_INT >= 23 &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                }
            }

            // Removes the previous listener before creating a new one, so repeated onResume calls
            // keep a single registration.
            if (gpsListener != null)
                locationManager.removeUpdates(gpsListener);
            gpsListener = new GPSLocationListener();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MINIMUM_TIME_BETWEEN_UPDATES,
                    MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
                    gpsListener);

            // Removing before posting keeps exactly one pending loop callback, however often this
            // method runs.
            gpsHandler.removeCallbacks(periodTimerTask);
            gpsHandler.postDelayed(periodTimerTask, 1000);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void viewDidAppear() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * The wake lock, the one-second loop and the location listener are always released. The rest
     * of the teardown is skipped while a workout is running, so the event subscription, speech and
     * the service binding stay alive.
     */
    @Override
    public void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
        isExit = true;
        gpsHandler.removeCallbacks(periodTimerTask);
        if (gpsListener != null)
            locationManager.removeUpdates(gpsListener);
        if (!blBtnStart) {
            events.unregister(this);

            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }

            if (mServiceConnection != null)
                service_deinit();
        }

    }

    private GoogleMap mMap = null;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG, "onMapReady");
        mMap = googleMap;

        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Opens a dialog listing walk, run and bike with icons. Tapping a row only updates
     * activityTypeSel. OK copies that value into activity.Type and the header text and icon, while
     * Cancel leaves activity.Type unchanged.
     */
    View.OnClickListener mWalkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog mod = new Dialog(getActivity());
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setCancelable(false);
            mod.setCanceledOnTouchOutside(false);
            mod.setContentView(R.layout.setup_alert);

            TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
            txtTitle.setText(getString(R.string.toolbar_track_type));

            ListView l1 = (ListView) mod.findViewById(R.id.list_alert);

            // The icon order must match activityTypeList and the ACTIVITY_TYPE_* values 0 to 2.
            final int[] imageResId = {R.drawable.ic_walk_highlight, R.drawable.ic_runing_highlight, R.drawable.ic_cycling_highlight};
            ArrayList<String> arrayList = new ArrayList<>();

            activityTypeSel = activity.Type;
            l1.setItemChecked(activityTypeSel, true);
            l1.setSelection(activityTypeSel);
            arrayList.clear();
            arrayList.add(activityTypeList[0]);
            arrayList.add(activityTypeList[1]);
            arrayList.add(activityTypeList[2]);

            final WalkingCustomList customlist = new WalkingCustomList(getActivity(), arrayList, activityTypeSel, imageResId);

            l1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            l1.setAdapter(customlist);
            l1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("onItemClick", "" + position);
                    activityTypeSel = position;
                    // Clears the radio button in every child row before checking the tapped one,
                    // which gives single selection by hand.
                    for (int i = 0; i < parent.getCount(); i++) {
                        View v = parent.getChildAt(i);
                        ((RadioButton) v.findViewById(R.id.checkButton_check)).setChecked(false);
                    }
                    ((RadioButton) view.findViewById(R.id.checkButton_check)).setChecked(true);
                }
            });

            Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                    activity.Type = activityTypeSel;
                    TextView textView = (TextView) getView().findViewById(R.id.textView6);
                    textView.setText(activityTypeList[activity.Type]);

                    imageViewWalk = (ImageView) getView().findViewById(R.id.imageView);
                    imageViewWalk.setImageResource(imageResId[activity.Type]);
                    Log.e("update tracktypt", "called");
                }
            });

            Button btnCancel = (Button) mod.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                }
            });

            mod.show();
        }
    };

    /**
     * Offers three choices: discard, save or keep going. Discard and save both stop the timer
     * service, stop the activity, tell the band to stop, clear blBtnStart and reset the map. Only
     * save writes to storage and opens the details screen.
     */
    View.OnClickListener mFinish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog mod = new Dialog(getActivity());
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setCancelable(false);

            mod.setContentView(R.layout.activity_gpsfinish_dialogue);
            mod.setCanceledOnTouchOutside(false);

            dontstore = (RelativeLayout) mod.findViewById(R.id.rl_dont);
            keepon = (RelativeLayout) mod.findViewById(R.id.rl_no);
            yes = (RelativeLayout) mod.findViewById(R.id.rl_yes);

            dontstore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discard: the stopped activity keeps its data until onResume replaces it or
                    // the next Start clears it.
                    mod.cancel();
                    getActivity().stopService(new Intent(getActivity(), GPSTimerService.class));
                    textSpeak(getString(R.string.tts_workout_stop));
                    activity.Stop();
                    BandCmdStop();
                    blBtnStart = false;
                    events.post(new BLE_Event(BLE_Event.EVENT_STOP_GPS_TIMER));
                    resetMap();
                    rlStartLayout.setVisibility(View.INVISIBLE);
                    rlFinishLayout.setVisibility(View.INVISIBLE);
                    rlInitayout.setVisibility(View.VISIBLE);
                    btnGPSstart.setVisibility(View.VISIBLE);
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                    getActivity().stopService(new Intent(getActivity(), GPSTimerService.class));
                    textSpeak(getString(R.string.tts_workout_stop));
                    activity.Stop();
                    BandCmdStop();
                    blBtnStart = false;
                    events.post(new BLE_Event(BLE_Event.EVENT_STOP_GPS_TIMER));

                    // SaveActivity runs after Stop, so Add no longer changes the data being
                    // written. It also runs before resetMap.
                    SportActivityModel activityModel = SaveActivity();
                    resetMap();
                    rlStartLayout.setVisibility(View.INVISIBLE);
                    rlFinishLayout.setVisibility(View.INVISIBLE);
                    rlInitayout.setVisibility(View.VISIBLE);
                    btnGPSstart.setVisibility(View.VISIBLE);

                    // The details screen opens after a delay; ShowActivityResultActivity schedules
                    // it.
                    ShowActivityResultActivity(activityModel);

                    // Save also stops the loop and the location listener, and nulls
                    // locationManager. checkGPSOpen assigns it again on the next
                    // prepareGpsLocation.
                    gpsHandler.removeCallbacks(periodTimerTask);
                    if (locationManager != null) {
                        locationManager.removeUpdates(gpsListener);
                        locationManager = null;
                    }

                    // Clearing gpsListener also keeps onDestroy from calling removeUpdates on the
                    // now null locationManager.
                    if(gpsListener != null) {
                        gpsListener = null;
                    }
                }
            });

            // Keep going: restarts the timer through the bus and returns the state to going. The
            // finish row stays visible.
            keepon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                    rlFinishLayout.setVisibility(View.VISIBLE);
                    events.post(new BLE_Event(BLE_Event.EVENT_START_GPS_TIMER));
                    activity.Resume();
                }
            });

            mod.show();
        }
    };

    /**
     * Shared by the period dialog and the reminder-data dialog as the last tapped row.
     */
    int reminderPeriodTypeSel;

    /**
     * Works in two steps. The first dialog picks distance or time, and its OK opens a second
     * dialog with a NumberPicker over the matching Global list. Only the second OK writes both
     * ReminderType and ReminderValue, so cancelling at either step keeps the old settings.
     */
    View.OnClickListener mTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog mod = new Dialog(getActivity());
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setContentView(R.layout.setup_alert);
            mod.setCancelable(false);
            mod.setCanceledOnTouchOutside(false);

            TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
            txtTitle.setText(getString(R.string.toolbar_track_type));

            ListView l1 = (ListView) mod.findViewById(R.id.list_alert);

            ArrayList<String> arrayList = new ArrayList<>();
            reminderPeriodTypeSel = activity.ReminderType;
            arrayList.clear();
            arrayList.add(reminderTypeList[0]);
            arrayList.add(reminderTypeList[1]);
            TypeList customlist = new TypeList(getActivity(), arrayList, reminderPeriodTypeSel);
            l1.setAdapter(customlist);
            l1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    reminderPeriodTypeSel = position;
                    for (int i = 0; i < parent.getCount(); i++) {
                        View v = parent.getChildAt(i);
                        ((RadioButton) v.findViewById(R.id.radioButton_check)).setChecked(false);
                    }
                    ((RadioButton) view.findViewById(R.id.radioButton_check)).setChecked(true);
                }
            });
            Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.dismiss();

                    // ReminderValue is an index into Global.reminderTimeList or
                    // Global.reminderDistanceList, depending on ReminderType. The same index is
                    // preset in the picker when switching between the two.
                    if (reminderPeriodTypeSel == SportActivity.REMINDER_TYPE_TIME) {
                        final Dialog mod = new Dialog(getActivity());
                        mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mod.setCancelable(false);
                        mod.setCanceledOnTouchOutside(false);
                        mod.setContentView(R.layout.gps_distance_alert);

                        TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
                        txtTitle.setText(getString(R.string.toolbar_set_time));


                        final List<String> titles = new ArrayList<>();
                        for (int i = 0; i < Global.reminderTimeList.length; i++)
                            titles.add(Global.ConvReminderTimer(Global.reminderTimeList[i]));

                        final NumberPicker np = (NumberPicker) mod.findViewById(R.id.number_picker);
                        np.setTextColor(getResources().getColor(R.color.black));
                        np.setMinValue(0);
                        np.setWrapSelectorWheel(true);
                        np.setDisplayedValues(titles.toArray(new String[0]));
                        np.setMaxValue(Global.reminderTimeList.length - 1);
                        // The picker shows formatted labels but returns the list index, and that
                        // index is what ReminderValue stores.
                        np.setValue(activity.ReminderValue);

                        Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mod.cancel();
                                activity.ReminderType = reminderPeriodTypeSel;
                                activity.ReminderValue = np.getValue();
                                displayReminderType();
                            }
                        });

                        Button btnCancel = (Button) mod.findViewById(R.id.btn_cancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mod.cancel();
                            }
                        });

                        mod.show();
                    } else {
                        final Dialog mod = new Dialog(getActivity());
                        mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mod.setCancelable(false);
                        mod.setCanceledOnTouchOutside(false);
                        mod.setContentView(R.layout.gps_distance_alert);

                        TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
                        txtTitle.setText(getString(R.string.toolbar_set_distance));

                        final NumberPicker np = (NumberPicker) mod.findViewById(R.id.number_picker);
                        np.setTextColor(getResources().getColor(R.color.black));

                        final List<String> titles = new ArrayList<>();
                        for (int i = 0; i < Global.reminderDistanceList.length; i++) {
                            // Shows each distance with two decimals, so 1.5 appears as 1.50.
                            titles.add(String.format("%3.2f", Global.reminderDistanceList[i]));
                        }

                        final NumberPicker np1 = (NumberPicker) mod.findViewById(R.id.number_picker);
                        np1.setTextColor(getResources().getColor(R.color.black));
                        np1.setMinValue(0);
                        np1.setWrapSelectorWheel(true);
                        np1.setDisplayedValues(titles.toArray(new String[0]));
                        np1.setMaxValue(Global.reminderDistanceList.length - 1);
                        np1.setValue(activity.ReminderValue);

                        Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mod.cancel();
                                activity.ReminderType = reminderPeriodTypeSel;
                                activity.ReminderValue = np1.getValue();
                                displayReminderType();
                            }
                        });

                        Button btnCancel = (Button) mod.findViewById(R.id.btn_cancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mod.cancel();
                            }
                        });

                        mod.show();
                    }
                }
            });

            Button btnCancel = (Button) mod.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                }
            });

            mod.show();
        }
    };

    /**
     * Lists the six report items with checkboxes backed by rowData. OK copies each row's isclicked
     * into activity.ReminderData and refreshes the summary, while Cancel discards the changes held
     * in rowData.
     */
    View.OnClickListener mReminderDataListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog mod = new Dialog(getActivity());
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setContentView(R.layout.setup_alert);

            TextView txtTitle = (TextView) mod.findViewById(R.id.text_info);
            txtTitle.setText(getString(R.string.toolbar_set_distance));

            ListView l1 = (ListView) mod.findViewById(R.id.list_alert);

            // rowData is rebuilt from activity.ReminderData each time the dialog opens, so edits
            // from a cancelled dialog do not carry over.
            rowData = new ArrayList<>();
            for (int i = 0; i < reminderData.length; i++)
                rowData.add(new InfoRowData(activity.ReminderData[i], i));

            distanceCustomList = new ReminderDataList();
            l1.setAdapter(distanceCustomList);
            distanceCustomList.notifyDataSetChanged();

            l1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row taps only move radio buttons. The checkbox click listener in
                    // ReminderDataList is what changes rowData.
                    reminderPeriodTypeSel = position;
                    for (int i = 0; i < parent.getCount(); i++) {
                        View v = parent.getChildAt(i);
                        ((RadioButton) v.findViewById(R.id.radioButton_check)).setChecked(false);
                    }
                    ((RadioButton) view.findViewById(R.id.radioButton_check)).setChecked(true);
                }
            });
            Button btnOk = (Button) mod.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();

                    // Relies on rowData having REMINDER_DATA_COUNT entries, which equals the
                    // length of reminderData.
                    for (int i = 0; i < SportActivity.REMINDER_DATA_COUNT; i++)
                        activity.ReminderData[i] = rowData.get(i).isclicked;

                    displayReminderData();
                }
            });

            Button btnCancel = (Button) mod.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mod.cancel();
                }
            });

            mod.show();
        }
    };

    /**
     * Acts only when the user presses the toggle, so setChecked from onResume does not change the
     * activity. Checked enables reminders and speech and shows the reminder settings; unchecked
     * hides them.
     */
    CompoundButton.OnCheckedChangeListener enableListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer count;
            if (enable.isPressed()) {
                if (enable.isChecked()) {
                    activity.ReminderEnabled = true;
                    items.setVisibility(View.VISIBLE);
                    count = 1;
                } else {
                    items.setVisibility(View.GONE);
                    activity.ReminderEnabled = false;
                    count = 0;
                }

                Log.e(TAG, String.format("onCheckedChanged %b", enable.isChecked()));
            }
        }
    };

    /**
     * Adapter for the type dialog. Each row is inflated anew, shows its icon and name, and checks
     * the radio button at selectedPosition.
     */
    public class WalkingCustomList extends BaseAdapter {
        Context context;
        ArrayList<String> arrayList;
        ArrayList<String> arrayListImage;
        int selectedPosition = 0;
        int[] imageResId;

        WalkingCustomList(Context context, ArrayList<String> arrayList, int selectedPosition, int[] imageResId) {
            this.context = context;
            this.arrayList = arrayList;
            this.selectedPosition = selectedPosition;
            this.imageResId = imageResId;
        }

        @Override
        public int getCount() {
            return arrayList.size();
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
        public View getView(final int position, View view, final ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.walk_list_item_custom, null);
            TextView textViewName = (TextView) view.findViewById(R.id.text_item_name);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.checkButton_check);
            // Points the fragment's imageViewWalk field at this row's image view. The type
            // dialog's OK handler reassigns it to the header image before using it.
            imageViewWalk = (ImageView) view.findViewById(R.id.img_custom);
            textViewName.setText(arrayList.get(position));
            imageViewWalk.setImageResource(imageResId[position]);
            radioButton.setChecked(position == selectedPosition);
            return view;
        }
    }

    /**
     * Adapter for the period-type dialog. It follows the same pattern without icons, checking the
     * row at selectedPosition.
     */
    public class TypeList extends BaseAdapter {
        Context context;
        ArrayList<String> arrayList;
        int selectedPosition = 0;

        TypeList(Context context, ArrayList<String> arrayList, int selectedPosition) {
            this.context = context;
            this.arrayList = arrayList;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return arrayList.size();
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
        public View getView(final int position, View convertView, final ViewGroup parent) {

            //inflate the layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.setup_list_item_custom, null);

            TextView textViewName = (TextView) convertView.findViewById(R.id.text_item_name);
            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton_check);

            textViewName.setText(arrayList.get(position));
            radioButton.setChecked(position == selectedPosition);
            return convertView;
        }

    }

    /**
     * Row labels come from reminderData and checkbox states from rowData, so rowData must be built
     * before the list is drawn.
     */
    public class ReminderDataList extends BaseAdapter {
        Context context;

        @Override
        public int getCount() {
            return reminderData.length;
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View row = View.inflate(getContext(), R.layout.list_item, null);
            TextView tvContent = (TextView) row.findViewById(R.id.tvContent);
            tvContent.setText(reminderData[position]);
            final CheckBox cb = (CheckBox) row.findViewById(R.id.chbContent);
            Log.e("remindertyep", "" + reminderData[position]);
            // Each checkbox click toggles that row's isclicked.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowData.get(position).isclicked) {
                        rowData.get(position).isclicked = false;
                    } else {
                        rowData.get(position).isclicked = true;
                    }
                }
            });

            // Sets the checkbox from rowData after the listener is attached. setChecked does not
            // fire an OnClickListener, so this does not toggle the stored value.
            if (rowData.get(position).isclicked) {
                cb.setChecked(true);
            } else
                cb.setChecked(false);
            return row;
        }
    }

    /**
     * Voices nothing while ReminderEnabled is false, so the start, pause, stop and reminder speech
     * all depend on the toggle. QUEUE_FLUSH drops anything still queued, and API 21 and above use
     * the four-argument speak overload.
     */
    private void textSpeak(String text) {
        Log.d(TAG, String.format("textSpeak %s", text));
        if (activity.ReminderEnabled) {
            if (Build.VERSION.SDK_INT >= 21) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * OK opens the system location settings screen; Cancel only closes the dialog.
     */
    public static void displayPromptForEnablingGPS(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String message = activity.getString(R.string.gps_msg);

        builder.setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface d, final int id) {
                                activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                d.dismiss();
                            }
                        })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface d, final int id) {
                        d.cancel();
                    }
                });

        builder.create().show();
    }

    /**
     * Returns true only when permission is held and the GPS provider is enabled. With permission
     * but GPS off, it shows the settings prompt and returns false. As a side effect it assigns the
     * static locationManager that prepareGpsLocation uses.
     */
    public boolean checkGPSOpen() {
        Log.e("Marker","=========== checkGPSOpen=====00=");
        if (checkPermission()) {
            Log.e("Marker","=========== checkGPSOpen=====11=");
             locationManager = (LocationManager) getContext()
                    .getSystemService(Context.LOCATION_SERVICE);

           if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    return true;
            else
                displayPromptForEnablingGPS(getActivity());
        }
        return false;
    }

    /**
     * Time reminders show the type label and the converted time label. Distance reminders show the
     * type label, the value with two decimals and the km or miles label chosen by
     * userModel.Device.Unit, for example the distance label followed by 1.00 and the km label.
     */
    private void displayReminderType() {
        if (activity.ReminderType == SportActivity.REMINDER_TYPE_TIME)
            txtReminderPeriod.setText(String.format("%s - %s", reminderTypeList[activity.ReminderType], Global.ConvReminderTimer(Global.reminderTimeList[activity.ReminderValue])));
        else
            txtReminderPeriod.setText(String.format("%s - %3.2f %s", reminderTypeList[activity.ReminderType], Global.reminderDistanceList[activity.ReminderValue], reminderTypeDisUnit[userModel.Device.Unit]));
    }

    /**
     * Joins the labels of the enabled items with ", " and trims the trailing separator, so
     * distance plus time gives the two labels separated by one comma. With no item enabled, the
     * text is empty.
     */
    private void displayReminderData() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < SportActivity.REMINDER_DATA_COUNT; i++)
            if (activity.ReminderData[i])
                sb.append(reminderData[i] + ", ");

        String buff = sb.toString();
        if (buff.length() > 0)
            buff = buff.substring(0, buff.length() - 2);

        txtReminderData.setText(buff);
    }

    /**
     * Opens GpsActivityDetails with the saved activity id after 1000 ms, using a new Handler on
     * the calling main thread.
     */
    private void ShowActivityResultActivity(final SportActivityModel activityModel) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), GpsActivityDetails.class);
                Bundle bundle = new Bundle();
                bundle.putLong(GpsActivityDetails.ARG_ACTIVITY_ID, activityModel.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }, 1000);
    }

    /**
     * Splits Timer seconds into hours, minutes and seconds and picks the shortest phrase. For
     * example, 3725 s gives 1 h 2 min 5 s, 125 s gives 2 min 5 s, and 45 s gives seconds only.
     */
    private String ReportTime() {
        int timer = activity.Timer;
        int hh = timer / 3600;
        int mm = (timer % 3600) / 60;
        int ss = timer % 60;

        String report;
        if (hh > 0)
            report = String.format(getString(R.string.tts_spend_time_0), hh, mm, ss);
        else if (mm > 0)
            report = String.format(getString(R.string.tts_spend_time_1), mm, ss);
        else
            report = String.format(getString(R.string.tts_spend_time_2), ss);
        return report;
    }

    /**
     * Converts the metre total through Global.ConvDistance, then picks the metric or imperial
     * phrase.
     */
    private String ReportDistance() {
        double dis = Global.ConvDistance(activity.Distance, userModel.Device.Unit);

        String report;
        if (userModel.Device.Unit == DeviceModel.UNIT_METRIC)
            report = String.format(getString(R.string.tts_distance_0), dis);
        else
            report = String.format(getString(R.string.tts_distance_1), dis);

        return report;
    }

    /**
     * Converts metres with Global.M2KM and divides by hours. For example, 1500 m in 600 s is 1500
     * × M2KM / 0.1667, which is 9 when M2KM is 0.001. A timer of 0 divides by zero, giving
     * Infinity, or NaN when the distance is also 0.
     */
    private double cal_speed(int timer, double distance) {
        return Global.M2KM * distance / (timer / 3600.0);
    }

    /**
     * Speeds below Global.GPS_STATIC_SPEED count as standing still. Bikes report speed, and other
     * types report pace in seconds per unit. For example, speed 9 gives 3600 / 9 = 400 s, spoken
     * as 6 min 40 s; speed 0 gives pace 0.
     */
    private String ReportAvgPace() {
        double speed = cal_speed(activity.Timer, activity.Distance);
        if (userModel.Device.Unit == UserModel.UNIT_IMPERIAL)
            speed *= Global.KM2MILE;
        if (speed < Global.GPS_STATIC_SPEED)
            speed = 0.0;

        String report;

        if (activity.Type == SportActivity.ACTIVITY_TYPE_BIKE)
            report = String.format(getString(R.string.tts_avg_speed), speed);
        else {
            int pace;

            if (speed > 0.0)
                pace = (int) (3600.0 / speed);
            else
                pace = 0;
            int mm = pace / 60;
            int ss = pace % 60;

            if (mm > 0)
                report = String.format(getString(R.string.tts_avg_pace_0), mm, ss);
            else
                report = String.format(getString(R.string.tts_avg_pace_1), ss);
        }
        return report;
    }

    private String ReportCalories() {
        String report = String.format(getString(R.string.tts_calories), (int) activity.Calories);
        return report;
    }

    private String ReportHeartrate() {
        String report = String.format(getString(R.string.tts_heartrate), activity.HeartRate);
        return report;
    }

    /**
     * Works like ReportAvgPace, but over one segment's timer and distance. ReminderProcess passes
     * the segment just finished.
     */
    private String ReportSegmentAvgPace(SportActivity.SportSegment segment) {
        double speed = cal_speed(segment.Timer, segment.Distance);
        if (userModel.Device.Unit == UserModel.UNIT_IMPERIAL)
            speed *= Global.KM2MILE;
        if (speed < Global.GPS_STATIC_SPEED)
            speed = 0.0;

        String report;

        if (activity.Type == SportActivity.ACTIVITY_TYPE_BIKE)
            report = String.format(getString(R.string.tts_seg_speed), speed);
        else {
            int pace;
            if (speed > 0.0)
                pace = (int) (3600.0 / speed);
            else
                pace = 0;
            int mm = pace / 60;
            int ss = pace % 60;

            if (mm > 0)
                report = String.format(getString(R.string.tts_seg_pace_0), mm, ss);
            else
                report = String.format(getString(R.string.tts_seg_pace_1), ss);
        }
        return report;
    }

    private void BandCmdStart() {
        HomeActivity activity = (HomeActivity) getActivity();
        if (mService != null)
            mService.CMD_Sport_Start(this.activity.Type);
    }

    private void BandCmdStop() {
        HomeActivity activity = (HomeActivity) getActivity();
        if (mService != null)
            mService.CMD_Sport_Stop();
    }

    /**
     * Sends the type, elapsed seconds, distance as whole metres, speed as a float and whole
     * calories. The doubles are truncated, not rounded.
     */
    private void BandCmdSync() {
        HomeActivity activity = (HomeActivity) getActivity();
        if (mService != null)
            mService.CMD_GPSSport(this.activity.Type, this.activity.Timer, (int) this.activity.Distance, (float) this.activity.Speed, (int) this.activity.Calories);
    }

    /**
     * Builds one spoken report: a header with the segment count, then each enabled item in the
     * fixed order distance, time, average pace, segment pace, calories and heart rate. It runs
     * before SegmentRollOver, so at the first rollover the count is 1.
     */
    private void ReminderProcess() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(getString(R.string.tts_report), activity.segments.size()));
        if (activity.ReminderData[SportActivity.REMINDER_DATA_DISTANCE])
            sb.append(ReportDistance());
        if (activity.ReminderData[SportActivity.REMINDER_DATA_TIME])
            sb.append(ReportTime());
        if (activity.ReminderData[SportActivity.REMINDER_DATA_AVG_PACE])
            sb.append(ReportAvgPace());
        if (activity.ReminderData[SportActivity.REMINDER_DATA_SEG_PACE])
            sb.append(ReportSegmentAvgPace(activity.CurrSegment()));
        if (activity.ReminderData[SportActivity.REMINDER_DATA_CALORIES])
            sb.append(ReportCalories());
        if (activity.ReminderData[SportActivity.REMINDER_DATA_HEART])
            sb.append(ReportHeartrate());
        textSpeak(sb.toString());
    }

    /**
     * Returns true when no activity is attached or when the check throws. When neither permission
     * is granted, it asks for both and returns false.
     */
    private boolean checkPermission() {
        try {
            Activity myActivity = getActivity();
            if (myActivity != null) {
                // either fine or coarse location is enough
                boolean permissionAllow = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (!permissionAllow) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ID_MULTIPLE_PERMISSIONS);
                    return false;
                }
            }

            return true;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * While going, the start marker is placed at the first point when the list holds exactly two
     * points, and each call with two or more points joins the last two with a polyline. The
     * current-position marker is updated in every state.
     */
    private void DrawMap(LatLng point) {
        if (activity.State == SportActivity.ACTIVITY_STATE_GOING) {
            if(activity.locations.size() == 2) {
                SportActivity.RawPoint raw1 = activity.locations.get(0);

                drawMarker(raw1.Position, "Start", R.drawable.ic_map_start);
            }

            if(activity.locations.size() >= 2) {
                SportActivity.RawPoint raw2 = activity.locations.get(activity.locations.size() - 1);
                SportActivity.RawPoint raw1 = activity.locations.get(activity.locations.size() - 2);
                drawPolyLine(raw1.Position, raw2.Position);
            }
        }

        drawCurrentMarker(point);
    }

    /**
     * Clears all shapes and markers and forgets CurrMarker, so the next drawCurrentMarker creates
     * a fresh one.
     */
    public void resetMap()
    {
        mMap.clear();
        CurrMarker = null;
    }

    /**
     * Draws one 10-pixel line between two points per call, so the route is built as a chain of
     * two-point polylines.
     */
    private void drawPolyLine(LatLng p1, LatLng p2) {
        PolylineOptions lineOpts = new PolylineOptions()
                .add(p1,p2)
                .width(10)
                .color(Color.rgb(190, 16, 85));

        mMap.addPolyline(lineOpts);
    }

    private void drawCurrentMarker(LatLng point) {
        try {
            // The current marker is created once per cleared map and then only moved, so repeated
            // updates do not pile up markers.
            if (CurrMarker == null) {
                CurrMarker = drawMarker(point, "", R.drawable.ic_map_current);
            }
            else {
                CurrMarker.setPosition(point);
            }

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null if adding or styling the marker throws; the exception is only printed.
     */
    private Marker drawMarker(LatLng point, String message, int imageId) {
        Marker marker = null;
        try {
            MarkerOptions markerOpts = new MarkerOptions()
                    .position(point)
                    .title(message);

            marker = mMap.addMarker(markerOpts);

            marker.setIcon(BitmapDescriptorFactory.fromResource(imageId));
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return marker;
    }

    /**
     * Each fix updates currLocation in every state, but Add keeps the point only while the
     * activity is going. Status and provider callbacks are ignored.
     */
    private class GPSLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            currLocation = location;

            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

            activity.Add(point);
            DrawMap(point);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }
    }

    /**
     * Holds one workout: its state, type, totals, raw points, segments and reminder settings.
     * Start opens the first segment, and Add accumulates distance from fixes. Each second, Refresh
     * copies the fragment's event counters and works out calories and speed. CheckSegmentRollOver
     * and SegmentRollOver split the route into reminder segments.
     */
    private class SportActivity {
        private static final int REMINDER_TYPE_DISTANCE = 0;
        private static final int REMINDER_TYPE_TIME = 1;
        private static final int REMINDER_DATA_DISTANCE = 0;
        private static final int REMINDER_DATA_TIME = 1;
        private static final int REMINDER_DATA_AVG_PACE = 2;
        private static final int REMINDER_DATA_SEG_PACE = 3;
        private static final int REMINDER_DATA_CALORIES = 4;
        private static final int REMINDER_DATA_HEART = 5;
        private static final int REMINDER_DATA_COUNT = 6;
        /**
         * Add and Refresh do their work only in the GOING state.
         */
        private static final int ACTIVITY_STATE_INIT = 0;
        private static final int ACTIVITY_STATE_GOING = 1;
        private static final int ACTIVITY_STATE_PAUSE = 2;
        private static final int ACTIVITY_STATE_STOP = 3;
        private static final int ACTIVITY_STATE_END = 4;
        private static final int ACTIVITY_TYPE_WALK = 0;
        private static final int ACTIVITY_TYPE_RUN = 1;
        private static final int ACTIVITY_TYPE_BIKE = 2;
        public int State;
        public int Type;
        public int Date;
        public int Time;
        public int Timer;
        public double Distance;
        public double Speed;
        public double Calories;
        public int HeartRate;
        /**
         * Every accepted point, in order. Each one records the total distance and Timer at the
         * moment it was added.
         */
        public ArrayList<RawPoint> locations;
        public ArrayList<SportSegment> segments;
        public int ReminderType;
        public int ReminderValue;
        public boolean ReminderEnabled;
        public boolean[] ReminderData;
        public int _maxHeartRate;

        private List<Calories_Item> run_calories;
        private List<Calories_Item> bike_calories;

        /**
         * Time and distance of the current calorie chunk. Both are reset when the chunk is turned
         * into calories.
         */
        private int calories_timer;
        private double calories_distance;


        /**
         * A speed band, exclusive below and inclusive above, with a rate that is multiplied by the
         * user's weight and by hours.
         */
        private class Calories_Item {
            double LBound;
            double UBound;
            double Calories;

            public Calories_Item(double l, double u, double c) {
                LBound = l;
                UBound = u;
                Calories = c;
            }
        }


        /**
         * Timer and Distance stay 0 for the first point, because Add sets them only when a
         * previous point exists.
         */
        public class RawPoint {
            LatLng Position;
            int Timer;
            double Distance;

            public RawPoint(LatLng pos) {
                Position = pos;
            }
        }

        public class SportSegment {
            int Timer;
            double Distance;
            int HeartRate;

            public SportSegment() {
                Timer = 0;
                Distance = 0.0;
                HeartRate = 0;
            }
        }

        /**
         * Defaults: walk type, distance reminders switched off, only the distance item selected,
         * and ReminderValue 4 as the list index.
         */
        public SportActivity() {
            State = ACTIVITY_STATE_INIT;
            Type = ACTIVITY_TYPE_WALK;
            ReminderType = REMINDER_TYPE_DISTANCE;
            ReminderEnabled = false;
            ReminderValue = 4;

            locations = new ArrayList<>();
            segments = new ArrayList<>();
            ReminderData = new boolean[REMINDER_DATA_COUNT];
            ReminderData[REMINDER_DATA_DISTANCE] = true;
            ReminderData[REMINDER_DATA_TIME] = false;
            ReminderData[REMINDER_DATA_AVG_PACE] = false;
            ReminderData[REMINDER_DATA_SEG_PACE] = false;
            ReminderData[REMINDER_DATA_CALORIES] = false;
            ReminderData[REMINDER_DATA_HEART] = false;

            run_calories = new ArrayList<>();
            // Used for walk and run. The upper bound of 10000.0 in the last band catches every
            // higher speed, while a speed of exactly 0 falls in no band because lower bounds are
            // exclusive.
            run_calories.add(new Calories_Item(0.0, 3.2, 2.0));
            run_calories.add(new Calories_Item(3.2, 4.0, 2.5));
            run_calories.add(new Calories_Item(4.0, 4.8, 3.0));
            run_calories.add(new Calories_Item(4.8, 5.6, 3.3));
            run_calories.add(new Calories_Item(5.6, 6.4, 3.8));
            run_calories.add(new Calories_Item(6.4, 7.2, 5.0));
            run_calories.add(new Calories_Item(7.2, 8.0, 6.3));
            run_calories.add(new Calories_Item(8.0, 8.4, 8.0));
            run_calories.add(new Calories_Item(8.4, 9.7, 9.0));
            run_calories.add(new Calories_Item(9.7, 10.8, 10.0));
            run_calories.add(new Calories_Item(10.8, 11.3, 11.0));
            run_calories.add(new Calories_Item(11.3, 12.1, 12.0));
            run_calories.add(new Calories_Item(12.1, 12.9, 13.0));
            run_calories.add(new Calories_Item(12.9, 13.8, 14.0));
            run_calories.add(new Calories_Item(13.8, 14.5, 16.0));
            run_calories.add(new Calories_Item(14.5, 16.1, 16.0));
            run_calories.add(new Calories_Item(16.1, 17.5, 17.0));
            run_calories.add(new Calories_Item(17.5, 10000.0, 18.0));
            bike_calories = new ArrayList<>();
            // Used only for the bike type, with the same band rules.
            bike_calories.add(new Calories_Item(0.0, 16.10, 4.0));
            bike_calories.add(new Calories_Item(16.10, 19.20, 6.0));
            bike_calories.add(new Calories_Item(19.20, 22.40, 8.0));
            bike_calories.add(new Calories_Item(22.40, 25.60, 10.0));
            bike_calories.add(new Calories_Item(25.60, 30.60, 12.0));
            bike_calories.add(new Calories_Item(30.60, 32.20, 14.0));
            bike_calories.add(new Calories_Item(32.20, 10000.0, 16.0));


            Distance = 0.0;
            Timer = 0;
            Speed = 0.0;
            Calories = 0;
            HeartRate = 0;
        }

        /**
         * Clears the totals, points and segments, and also resets the fragment's event counters.
         * It stamps Date and Time through Global, then opens the first segment so that CurrSegment
         * has one to return.
         */
        public void Start() {
            Distance = 0.0;
            Timer = 0;
            Speed = 0.0;
            Calories = 0;
            HeartRate = 0;
            _maxHeartRate = 0;
            event_Timer = event_Calories_timer = event_CurrSegment_Timer = 0;

            calories_timer = 0;
            calories_distance = 0.0;
            locations.clear();
            segments.clear();

            State = ACTIVITY_STATE_GOING;
            Calendar cal = Calendar.getInstance();
            Date = Global.ConvDateToDBDate(cal);
            Time = Global.ConvDateToDBTime(cal);

            SportSegment segment = new SportSegment();
            segments.add(segment);
        }

        /**
         * Throws on an empty list; Start is what adds the first segment.
         */
        public SportSegment CurrSegment() {
            return segments.get(segments.size() - 1);
        }

        /**
         * Checks only while reminders are enabled. Time mode compares the segment's seconds with
         * reminderTimeList at ReminderValue. Distance mode compares the segment's metres with the
         * reminderDistanceList entry times Global.KM2M.
         */
        private boolean CheckSegmentRollOver() {
            if (ReminderEnabled) {
                SportSegment segment = CurrSegment();
                if (ReminderType == REMINDER_TYPE_TIME) {
                    if (segment.Timer >= Global.reminderTimeList[GpsTrackFragment.this.activity.ReminderValue])
                        return true;
                } else if (ReminderType == REMINDER_TYPE_DISTANCE) {
                    if (segment.Distance >= (Global.reminderDistanceList[ReminderValue] * Global.KM2M))
                        return true;
                }
            }
            return false;
        }

        /**
         * Stores the segment's peak heart rate, then restarts the peak and the segment timer. In
         * distance mode the overshoot carries into the new segment: with a 1000 m target and 1012
         * m covered, the old segment is set to 1000 m and the new one starts at 12 m. Time mode
         * starts the new segment at zero.
         */
        private void SegmentRollOver() {
            Log.d(TAG, "SegmentRollOver");
            SportSegment segment = CurrSegment();
            segment.HeartRate = _maxHeartRate;
            _maxHeartRate = 0;
            event_CurrSegment_Timer = 0;

            if (ReminderType == REMINDER_TYPE_TIME)
                segments.add(new SportSegment());
            else if (ReminderType == REMINDER_TYPE_DISTANCE) {
                double segmentValue = Global.reminderDistanceList[ReminderValue] * Global.KM2M;
                double diff = segment.Distance - segmentValue;
                segment.Distance = segmentValue;
                SportSegment newSegment = new SportSegment();
                newSegment.Distance = diff;
                segments.add(newSegment);
            }
        }

        public void Stop() {
            State = ACTIVITY_STATE_STOP;
        }

        public void Pause() {
            State = ACTIVITY_STATE_PAUSE;
        }

        public void Resume() {
            State = ACTIVITY_STATE_GOING;
        }

        /**
         * Copies Timer, the calorie timer and the segment timer from the fragment's event
         * counters, and does so only while going.
         */
        public void Refresh() {
            if (State == ACTIVITY_STATE_GOING) {
                Timer = event_Timer;
                calories_timer = event_Calories_timer;
                CurrSegment().Timer = event_CurrSegment_Timer;
                // calculate calories
                if (calories_timer >= Global.GPS_SPORT_CALORIES_PERIOD && calories_distance > 0.0) {
                    // A chunk that reaches Global.GPS_SPORT_CALORIES_PERIOD seconds with some
                    // distance has its calories added to the total. EVENT_SET_KCALTIMER_ZERO is
                    // posted so the event source restarts its calorie timer, and the local chunk
                    // counters are cleared.
                    double calories = cal_calories(calories_timer, calories_distance);
                    events.post(new BLE_Event(BLE_Event.EVENT_SET_KCALTIMER_ZERO));
                    calories_timer = 0;
                    calories_distance = 0.0;
                    Calories += calories;
                }

                cal_speed();
                // Keeps the highest heart rate seen since the last rollover, for the segment
                // record.
                if (HeartRate >= _maxHeartRate)
                    _maxHeartRate = HeartRate;
            }
        }

        private double cal_speed(int timer, double distance) {
            return Global.M2KM * distance / (timer / 3600.0);
        }

        /**
         * Finds the band containing the chunk speed and returns rate × weight × hours. For
         * example, speed 9 lies in (8.4, 9.7], giving rate 9.0; with weight 70 and 60 s that is
         * 9.0 × 70 × 60 / 3600 = 10.5.
         */
        private double cal_run_calories(double weight, int timer, double distance) {
            double calories = 0.0;
            double speed = cal_speed(timer, distance);
            for (Calories_Item item: run_calories)
                if (speed > item.LBound && speed <= item.UBound)
                {
                    calories = item.Calories * weight * (timer / 3600.0);
                    break;
                }

            return calories;

        }

        private double cal_bike_calories(double weight, int timer, double distance) {
            double calories = 0.0;
            double speed = cal_speed(timer, distance);
            for (Calories_Item item: bike_calories)
                if (speed > item.LBound && speed <= item.UBound)
                {
                    calories = item.Calories * weight * (timer / 3600.0);
                    break;
                }

            return calories;
        }

        /**
         * Bike uses bike_calories; walk and run share run_calories.
         */
        private double cal_calories(int timer, double distance) {
            double calories;
            if (Type == ACTIVITY_TYPE_BIKE)
                calories = cal_bike_calories(userModel.Weight, timer, distance);
            else
                calories = cal_run_calories(userModel.Weight, timer, distance);
            return calories;
        }

        /**
         * For example, 3725 s is shown as 1:02:05.
         */
        public String displayTimer() {
            int hh = Timer / 3600;
            int mm = (Timer % 3600) / 60;
            int ss = Timer % 60;
            return String.format("%d:%02d:%02d", hh, mm, ss);
        }

        /**
         * Distance is kept in metres and converted only for display, with two decimals.
         */
        public String displayDistance(int unit) {
            double dis;
            if (unit == UserModel.UNIT_IMPERIAL)
                dis = Distance * Global.M2MILE;
            else
                dis = Distance * Global.M2KM;
            return String.format("%.2f", dis);
        }

        public String displayCalories() {
            return String.format("%d", (int) Calories);
        }

        public String displayHeart() {
            return String.format("%d", HeartRate);
        }

        /**
         * Bike shows speed with two decimals, and the other types show pace as m:ss. For example,
         * speed 9 gives 400 s, shown as 6:40, and any speed below GPS_STATIC_SPEED shows 0:00.
         */
        public String displayAvgSpeed(int unit) {
            double speed;
            if (unit == UserModel.UNIT_IMPERIAL)
                speed = Speed * Global.KM2MILE;
            else
                speed = Speed;
            if (speed < Global.GPS_STATIC_SPEED)
                speed = 0.0;

            String s;
            if (Type == ACTIVITY_TYPE_BIKE)
                s = String.format("%.2f", speed);
            else
            {
                int i;
                if (speed > 0.0)
                    i = (int)(3600.0 / speed);
                else
                    i = 0;
                int mm = i / 60;
                int ss = i % 60;
                Log.d(TAG, String.format("dis %.2f, timer %d pace %d", Distance, Timer, i));
                s = String.format("%d:%02d", mm, ss);
            }
            return s;
        }

        /**
         * Speed is 0 with fewer than two points, or when the newest point is 5 or more Timer
         * seconds old. Otherwise the loop walks back from the second-newest point to the first
         * point at least 1000 m behind the current total, or to the oldest point, and divides that
         * distance by that time. For example, a total of 2500 m at Timer 660, with a point at 1400
         * m and Timer 300, gives 1100 m over 360 s.
         */
        private void cal_speed() {
            if (locations.size() < 2)
                Speed = 0.0;
            else {
                RawPoint last = locations.get(locations.size() - 1);
                if ((Timer - last.Timer) >= 5)
                    Speed = 0.0;
                else {
                    for (int i = locations.size() - 2; i >= 0; i--) {
                        RawPoint raw = locations.get(i);
                        double dis = Distance - raw.Distance;
                        int timer = Timer - raw.Timer;
                        if (dis >= 1000.0 || i == 0) {
                            Speed = cal_speed(timer, dis);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Ignored unless going. Each new point adds the Location.distanceBetween metres from the
         * previous point to the total, the calorie chunk and the current segment, then records
         * Distance and Timer in the point.
         */
        public void Add(LatLng location) {
            if (State == ACTIVITY_STATE_GOING) {
                RawPoint pos = new RawPoint(location);

                if (locations.size() > 0) {

                    RawPoint last = locations.get(locations.size() - 1);
                    float[] results = new float[3];
                    Location.distanceBetween(pos.Position.latitude, pos.Position.longitude,
                            last.Position.latitude, last.Position.longitude, results);

                    Log.e("Sophia","=======GpsTrackFragment===Add==Distance=:"+location+"-"+Distance+"-"+results[0]);
                    Distance += results[0];
                    calories_distance += results[0];
                    CurrSegment().Distance += results[0];
                    pos.Distance = Distance;
                    pos.Timer = Timer;
                }
                locations.add(pos);
            }
        }
    }

    /**
     * Saves the activity first, to get the id that every segment and raw point links to. The
     * fastest segment is marked IsBest and the highest heart-rate segment IsMax, with ties going
     * to the later segment because of >=. Segments and points are each saved in one saveInTx call.
     */
    private SportActivityModel SaveActivity() {
        SportActivity.SportSegment Csegment = activity.CurrSegment();
        // The open segment never went through SegmentRollOver, so its peak heart rate is set here.
        Csegment.HeartRate = activity._maxHeartRate;

        // update activity
        SportActivityModel activityModel = new SportActivityModel();
        activityModel.Date = activity.Date;
        activityModel.Time = activity.Time;
        activityModel.Timer = activity.Timer;
        activityModel.Distance = activity.Distance;
        activityModel.Type = activity.Type;
        activityModel.Calories = activity.Calories;
        activityModel.HeartRate = activity._maxHeartRate;
        activityModel.UserId = userModel.getId();
        long activityId = activityModel.save();

        int bestIndex = 0, maxIndex = 0;
        double maxSpeed = 0.0;
        int maxHeartRate = 0;

        List<SportActivitySegmentModel> segmentList = new ArrayList<>();
        for (int i = 0; i < activity.segments.size(); i++) {
            SportActivity.SportSegment segment = activity.segments.get(i);
            SportActivitySegmentModel segmentModel = new SportActivitySegmentModel();
            segmentModel.SerialId = i;
            segmentModel.Type = activity.ReminderType;
            segmentModel.ActivityId = activityId;
            segmentModel.Timer = segment.Timer;
            segmentModel.Distance = segment.Distance;
            segmentModel.HeartRate = segment.HeartRate;

            // check the best pace
            double speed = Global.calSpeed(segmentModel.Timer, segmentModel.Distance);
            if (speed >= maxSpeed) {
                maxSpeed = speed;
                bestIndex = i;
            }

            // check the max heart rate
            if (segmentModel.HeartRate >= maxHeartRate) {
                maxHeartRate = segmentModel.HeartRate;
                maxIndex = i;
            }

            segmentList.add(segmentModel);
        }
        // Start opens a segment, so after a workout the list is not empty and index 0 exists.
        segmentList.get(bestIndex).IsBest = true;
        segmentList.get(maxIndex).IsMax = true;
        SportActivitySegmentModel.saveInTx(segmentList);


        List<SportActivityRawModel> rawList = new ArrayList<>();
        for (int i = 0; i < activity.locations.size(); i++) {
            SportActivity.RawPoint raw = activity.locations.get(i);
            SportActivityRawModel rawModel = new SportActivityRawModel();
            rawModel.SerialId = i;
            rawModel.ActivityId = activityId;
            rawModel.Lat = raw.Position.latitude;
            rawModel.Lon = raw.Position.longitude;
            rawList.add(rawModel);
        }
        SportActivityRawModel.saveInTx(rawList);

        return activityModel;
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; onServiceConnected sets mService later.
     */
    private void service_init() {
        Intent bindIntent = new Intent(getActivity(), SmartBandService.class);
        getActivity().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases the binding made in service_init. onDestroy calls it only when no workout is
     * running.
     */
    private void service_deinit() {
        Log.d(TAG, "service_deinit");
        getActivity().unbindService(mServiceConnection);
    }
}
