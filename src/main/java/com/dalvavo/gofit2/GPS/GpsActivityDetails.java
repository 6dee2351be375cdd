/*
 * Shows one stored sport activity. onCreate reads the activity id from the launching intent's
 * extras, loads that row, and fills the header with distance, time, average speed, calories, date
 * and time in the user's units. It then lists the activity's segments in Serial_id order and asks
 * for the map. Once the map is ready, the raw GPS points are drawn as a polyline with start and
 * end markers. Without intent extras only the toolbar and back button are set up, and the map is
 * never requested.
 */
package com.dalvavo.gofit2.GPS;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.SportActivityModel;
import com.dalvavo.gofit2.MODEL.SportActivityRawModel;
import com.dalvavo.gofit2.MODEL.SportActivitySegmentModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.Utils.Global;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;
import java.util.List;

public class GpsActivityDetails extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = GpsActivityDetails.class.getSimpleName();

    /**
     * Intent extra key; its value is read with getLong as the activity's id.
     */
    public static String ARG_ACTIVITY_ID = "ARG_ACTIVITY_ID";

    private long activityId;

    private UserModel userModel;

    private SportActivityModel activity;

    private TextView txtDistance;
    private TextView txtDistanceUnit;
    private TextView txtTimer;
    private TextView txtTimerUnit;
    private TextView txtAvgSpeed;
    private TextView txtAvgSpeedUnit;
    private TextView txtDate;
    private TextView txtTime;
    private TextView txtSegmentTitle;

    private Button btnMapScale;

    private TextView txtCalories;

    ListView listView;
    List<SportActivitySegmentModel> listItems;
    private listAdapter listAdapter;

    /**
     * Indexed by activity.Type: indexes 0 and 1 give the pace label and 2 gives the speed label,
     * so any other Type throws ArrayIndexOutOfBoundsException.
     */
    private String[] speedUnit;

    private LinearLayout llHeader;
    private LinearLayout llData;

    /**
     * True while the header and data panels are hidden, giving the map more room.
     */
    private boolean isMax = false;
    Handler handler;

    private GoogleMap mMap = null;
    /**
     * Set by DrawMap to the last raw point in Serial_id order and used as the camera target.
     */
    private LatLng lastPoint;

    static SupportMapFragment supportMapFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gps_record_details);

        userModel = UserModel.GetDefaultUser();

        speedUnit = new String[] {
                getString(R.string.speed_pace),
                getString(R.string.speed_pace),
                getString(R.string.speed_speed),
        };

        Toolbar rlToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(rlToolBar);
        TextView txtTitle = (TextView) findViewById(R.id.tooltitle);
        txtTitle.setText(getString(R.string.noti_gps));
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // init header's box
        llHeader = (LinearLayout) findViewById(R.id.ll_header);
        llData = (LinearLayout) findViewById(R.id.ll_data);

        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            // getLong returns 0 when the key is absent.
            activityId = bundle.getLong(ARG_ACTIVITY_ID);
            activity = SportActivityModel.findById(SportActivityModel.class, activityId);

            // init controls
            txtDistance = (TextView) findViewById(R.id.txt_distance);
            txtDistanceUnit = (TextView) findViewById(R.id.txt_distance_unit);
            txtTimer = (TextView) findViewById(R.id.txt_timer);
            txtTimerUnit = (TextView) findViewById(R.id.txt_timer_unit);
            txtAvgSpeed = (TextView) findViewById(R.id.txt_avg_speed);
            txtAvgSpeedUnit = (TextView) findViewById(R.id.txt_avg_speed_unit);
            txtDate = (TextView) findViewById(R.id.txt_date);
            txtTime = (TextView) findViewById(R.id.txt_time);
            txtSegmentTitle = (TextView) findViewById(R.id.txt_segment_title);
            txtCalories = (TextView) findViewById(R.id.txt_calories);

            btnMapScale = (Button) findViewById(R.id.btn_map_scale);
            btnMapScale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each press flips between hiding and showing both panels.
                    isMax=!isMax;
                    if(isMax){
                        llHeader.setVisibility(View.GONE);
                        llData.setVisibility(View.GONE);
                    }
                    else{
                        llHeader.setVisibility(View.VISIBLE);
                        llData.setVisibility(View.VISIBLE);
                    }

                }
            });

            // init list view
            listView = (ListView) findViewById(R.id.listview);
            // The adapter is attached before loadItems runs; getCount reports 0 while listItems is
            // still null.
            listAdapter = new listAdapter(this);
            listView.setAdapter(listAdapter);

            // init data
            txtDistance.setText(Global.formatDistance(activity.Distance, userModel.Device.Unit));
            txtDistanceUnit.setText(Global.DistanceUnit(userModel.Device.Unit));

            txtTimer.setText(Global.formatTimer(activity.Timer));

            txtAvgSpeed.setText(Global.formatAvgSpeed(activity.Type, userModel.Device.Unit, activity.Timer, activity.Distance));
            // For example, Type 2 shows the speed label and Types 0 and 1 show the pace label; the
            // segment title below uses the same lookup.
            txtAvgSpeedUnit.setText(speedUnit[activity.Type]);

            txtCalories.setText(String.format("%s %s", Global.formatCalories( activity.Calories), Global.CaloriesUnit()));

            // The stored date and time columns are combined into one Calendar. "hh:mm aaa" gives a
            // 12-hour time with an AM/PM marker, such as 07:05 PM.
            Calendar cal = Global.ConvDbDateToDate(activity.Date, activity.Time);
            txtDate.setText(Global.ConvDateToString(cal, "yyyy/MM/dd"));
            txtTime.setText(Global.ConvDateToString(cal, "hh:mm aaa"));
            txtSegmentTitle.setText(speedUnit[activity.Type]);

            // load list view data
            loadItems();

            // Created on the main thread, so the delayed DrawMap posted from onMapReady also runs
            // there.
            handler = new Handler();
            supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // Calls onMapReady on this activity once the map can be used.
            supportMapFragment.getMapAsync(this);
        }
    }

    private void loadItems() {
        // Selects only this activity's segments, in ascending Serial_id order, then refreshes the
        // list so getView reads the new rows.
        listItems = SportActivitySegmentModel.find(SportActivitySegmentModel.class, "Activity_id = ?", new String[]{String.valueOf(activity.getId())}, null, "Serial_id", null);

        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("map", "call");
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Drawing starts one second after the map becomes ready.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DrawMap();
            }
        }, 1000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Log.d(TAG, "attachBaseContext");
        // Wraps the base context with the stored locale before onCreate, so getString and layouts
        // resolve in the app's chosen language.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    private void DrawMap() {
        List<SportActivityRawModel> raws = SportActivityRawModel.find(SportActivityRawModel.class, "Activity_id = ?", new String[]{String.valueOf(activity.getId())}, null, "Serial_id", null);
        Log.d(TAG, String.format("displayMap %d", raws.size()));

        // With no raw points, nothing is drawn and the camera keeps its default position.
        if(raws.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            PolylineOptions polylineOpts = new PolylineOptions();
            // Each point both widens the bounds and extends the polyline, so the bounds cover the
            // whole route.
            for(SportActivityRawModel raw :raws) {

                LatLng point = new LatLng(raw.Lat, raw.Lon);
                builder.include(point);
                polylineOpts.add(point);
               lastPoint = point;
            }
            Log.e("Marker", "===========GpsActivityDetails==DrawMap==lastPoint===:" + lastPoint);
            polylineOpts.width(10).color(Color.rgb(190, 16, 85));
            LatLngBounds bounds = builder.build();
            // 50 dp converted to pixels; at density 2.0 the padding is 100 px.
            int padding = (int) (50 * Global.getDensity(getBaseContext()));
            Log.d(TAG, String.format("bounding %f %f %f %f",
                    bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude));

            mMap.addPolyline(polylineOpts);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);

            // A fixed view centred on the route's last point: zoom 15, facing east, tilted 30
            // degrees.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(lastPoint)
                    .zoom(15)                                 // Sets the zoom
                    .bearing(90)                             // Sets the orientation of the camera to east
                    .tilt(30)                                // Sets the tilt of the camera to 30 degrees
                    .build();                               // Creates a CameraPosition from the builder

            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // The start marker goes on the first point; the end marker is added only with at least
            // two points, so a one-point route shows only the start marker.
            if(raws.size() > 0) {
                SportActivityRawModel raw = raws.get(0);
                LatLng point = new LatLng(raw.Lat, raw.Lon);
                drawMarker(point, "", R.drawable.ic_map_start);

                if(raws.size() > 1) {
                    raw = raws.get(raws.size() - 1);
                    point = new LatLng(raw.Lat, raw.Lon);
                    drawMarker(point, "", R.drawable.ic_map_current);
                }
            }
        }
    }

    /**
     * Any exception is printed and swallowed, and the method then returns null. If only setIcon
     * fails, the marker stays on the map with the default icon.
     */
    private Marker drawMarker(LatLng point, String message, int imageId) {
        Marker marker = null;
        try {
            MarkerOptions markerOpts = new MarkerOptions().position(point).title(message);
            marker = mMap.addMarker(markerOpts);
            marker.setIcon(BitmapDescriptorFactory.fromResource(imageId));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return marker;
    }

    /**
     * Adapter over listItems. Rows are recycled through convertView, so the IsBest and IsMax
     * branches each set the text colour, the background and the icon visibility; a plain row takes
     * the colour of its speed text, which is never changed.
     */
    private class listAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        Context context;

        public listAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        public int getCount() {
            // Null-safe, so the list shows no rows before loadItems has run.
            return listItems != null ? listItems.size() : 0;
        }

        public Object getItem(int position) {
            // Called only for positions below getCount, so listItems is non-null here.
            return listItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;

            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                // Inflated without a parent; recycled rows skip this step and reuse the earlier
                // views.
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_gps_segment_item, null);
            }

            SportActivitySegmentModel segment = (SportActivitySegmentModel) this.getItem(position);

            RelativeLayout rlTitle = (RelativeLayout) vg.findViewById(R.id.rl_title);
            TextView txtTitle = (TextView) vg.findViewById(R.id.txt_title);
            RelativeLayout rlHeartTitle = (RelativeLayout) vg.findViewById(R.id.rl_hearttitle);
            TextView txtHeartTitle = (TextView) vg.findViewById(R.id.txt_hearttitle);
            TextView txtAvgSpeed = (TextView) vg.findViewById(R.id.txt_avg_speed);
            Button btnStar = (Button) vg.findViewById(R.id.btn_star);
            Button btnHeart = (Button) vg.findViewById(R.id.btn_heart);

            // Walk segments are titled by elapsed time; every other type is titled by distance.
            if(activity.Type == SportActivityModel.TYPE_WALK) {
                txtTitle.setText(Global.formatTimer(segment.Timer));
            }
            else {
                txtTitle.setText(Global.formatDistance(segment.Distance));
            }

            //Timer to Heart Rate
            txtHeartTitle.setText(String.format("%d", segment.HeartRate));
            Log.e("Marker","======GpsActivityDetails==segment===:"+segment.Timer+"-"+segment.HeartRate+"-"
                    + Global.formatAvgSpeed(activity.Type, userModel.Device.Unit, segment.Timer, segment.Distance));
            // Each segment's speed uses its own timer and distance with the same formatter as the
            // header, so header and rows share one unit.
            txtAvgSpeed.setText(Global.formatAvgSpeed(activity.Type, userModel.Device.Unit, segment.Timer, segment.Distance));

            if(segment.IsBest) {
                txtTitle.setTextColor(Color.rgb(255, 255, 255));
                rlTitle.setBackgroundResource(R.drawable.btn_segment_star_bg);
                btnStar.setVisibility(View.VISIBLE);
            }
            else {
                txtTitle.setTextColor(txtAvgSpeed.getTextColors());
                rlTitle.setBackground(null);
                btnStar.setVisibility(View.GONE);
            }

            if(segment.IsMax) {
                txtHeartTitle.setTextColor(Color.rgb(255, 255, 255));
                rlHeartTitle.setBackgroundResource(R.drawable.btn_segment_heart_bg);
                btnHeart.setVisibility(View.VISIBLE);
            }
            else {
                txtHeartTitle.setTextColor(txtAvgSpeed.getTextColors());
                rlHeartTitle.setBackground(null);
                btnHeart.setVisibility(View.GONE);
            }

            return vg;
        }
    }
}
