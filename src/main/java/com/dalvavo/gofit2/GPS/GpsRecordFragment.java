/*
 * Lists the default user's recorded sport activities, newest first, with each row showing type,
 * start time, duration, distance, average speed or pace, calories and a small map of the route.
 * onCreateView loads walks only. The sport-type header opens a dialog, and the choice confirmed
 * with OK becomes type_filter and reloads through loadItems, which queries SportActivityModel and
 * notifies listAdapter. Rows reuse ViewHolders whose MapViews get their GoogleMap asynchronously.
 * The row's activity is stored as the MapView tag, so whichever of getView or onMapReady runs
 * second draws the route through displayMap. Tapping a row opens GpsActivityDetails with that
 * activity's id.
 */
package com.dalvavo.gofit2.GPS;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.SportActivityModel;
import com.dalvavo.gofit2.MODEL.SportActivityRawModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.Global;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class GpsRecordFragment extends Fragment {

    private static final String TAG = GpsRecordFragment.class.getSimpleName();

    /**
     * The values follow the order of the four option strings built in mSportListener and are
     * compared directly with the stored Type column; SPORT_TYPE_ALL is the fourth option and drops
     * the Type condition.
     */
    private static final int SPORT_TYPE_WALK = 0;
    private static final int SPORT_TYPE_RUN = 1;
    private static final int SPORT_TYPE_BIKE = 2;
    private static final int SPORT_TYPE_ALL = 3;

    UserModel userModel;
    List<SportActivityModel> listItems;
    private listAdapter listAdapter;
    ListView listView;
    RelativeLayout sport_type;
    /**
     * type_filter is the filter behind listItems; type_temp holds the dialog's pending choice, so
     * Cancel leaves type_filter unchanged.
     */
    int type_filter;
    int type_temp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gps_record, container, false);
        userModel = UserModel.GetDefaultUser();
        sport_type = (RelativeLayout)view.findViewById(R.id.rl_sporttype);
        sport_type.setOnClickListener(mSportListener);

        listView = (ListView) view.findViewById(R.id.listview);
        listAdapter = new listAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);
        // loadItems reads type_filter, so it must be set before the first query.
        type_filter = SPORT_TYPE_WALK;
        loadItems();
        return view;
    }

    /**
     * The rows' MapViews follow this fragment: resumed and paused with it, destroyed with its view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // mMaps is only ever added to, so this reaches every MapView the adapter has inflated,
        // including those in rows now recycled off screen.
        for (MapView mapView : listAdapter.getMaps())
            mapView.onResume();
    }

    @Override
    public void onPause() {
        // The maps are paused before super.onPause, the reverse of onResume, where super runs
        // first.
        for (MapView mapView : listAdapter.getMaps())
            mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        for (MapView mapView : listAdapter.getMaps())
            mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * A new dialog is built on each click, and nothing changes the applied filter until OK is
     * pressed.
     */
    View.OnClickListener mSportListener = new View.OnClickListener(){
        public void onClick(View v)
        {
            final Dialog mod = new Dialog(getActivity());
            mod.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mod.setContentView(R.layout.setup_alert);

            //Set text alert information
            TextView txtTitle = (TextView)mod.findViewById(R.id.text_info);
            txtTitle.setText(getString(R.string.toolbar_track_type));

            //Set list data
            final ListView alertList = (ListView)mod.findViewById(R.id.list_alert);
            ArrayList<String> arrayList = new ArrayList<>();
            // The pending choice starts from the applied filter, so reopening the dialog shows the
            // current filter checked.
            type_temp = type_filter;
            alertList.setItemChecked(type_temp, true);
            alertList.setSelection(type_temp);

            //Set data
            arrayList.clear();
            arrayList.add(getString(R.string.sport_walk));
            arrayList.add(getString(R.string.sport_run));
            arrayList.add(getString(R.string.sport_bike));
            arrayList.add(getString(R.string.sport_all));

            // type_temp decides which radio is drawn checked on first display; the icon array
            // needs one entry per string, in the same order.
            CustomList customlist = new CustomList(getActivity(),arrayList, type_temp, new int[]{R.drawable.walk_image, R.drawable.running_image, R.drawable.cycling_image, R.drawable.all_image});
            alertList.setAdapter(customlist);

            alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("onItemClick", position + "");
                    // Only the pending value changes here; for example, tapping the second option
                    // sets type_temp to 1.
                    type_temp = position;
                    // The radios are not tied to the ListView's checked state, so every child's
                    // radio is cleared before the tapped one is checked.
                    for(int i = 0; i < parent.getCount(); i++){
                        View v = parent.getChildAt(i);
                        RadioButton radio_check = (RadioButton)v.findViewById(R.id.checkButton_check);
                        radio_check.setChecked(false);
                    }

                    RadioButton radio_checked = (RadioButton)view.findViewById(R.id.checkButton_check);
                    radio_checked.setChecked(true);
                }
            });

            Button btnOk=(Button)mod.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK commits the pending choice and re-queries; picking the fourth option sets
                    // type_filter to 3, so loadItems drops the Type condition.
                    mod.cancel();
                    type_filter = type_temp;
                    loadItems();
                }
            });

            Button btnCancel = (Button)mod.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel discards type_temp; the next open resets it from type_filter.
                    mod.cancel();
                }
            });

            mod.show();
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemClick(position);
        }
    };

    private void loadItems() {
        // Any filter except 3 adds the Type condition, so a type_filter of 2 returns bike records
        // only; both branches sort by Date then Time, newest first.
        if(type_filter != SPORT_TYPE_ALL) {
            listItems = SportActivityModel.find(SportActivityModel.class, "User_id = ? and Type = ?",
                    new String[]{String.valueOf(userModel.getId()), String.valueOf(type_filter)}, null,
                    "Date Desc,Time Desc", null);
        }else{
            listItems = SportActivityModel.find(SportActivityModel.class, "User_id = ?",
                    new String[]{String.valueOf(userModel.getId())}, null,
                    "Date Desc,Time Desc", null);
        }

        // Replacing listItems alone does not redraw the ListView; notifying makes getCount and
        // getView read the new list.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes listItems directly, the same list getItem uses, so rows and records stay
     * aligned; only the database id travels in the extras.
     */
    private void listItemClick(int position) {
        Log.d(TAG, String.format("listItemClick %d", position));
        SportActivityModel activity = listItems.get(position);

        Intent intent = new Intent(getActivity(), GpsActivityDetails.class);
        Bundle bundle = new Bundle();
        bundle.putLong(GpsActivityDetails.ARG_ACTIVITY_ID, activity.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Reads the fragment's listItems field rather than holding its own copy, so the list it shows
     * changes whenever loadItems replaces that field.
     */
    private class listAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        /**
         * Each new row adds its MapView here and nothing removes it, so the fragment can forward
         * lifecycle calls to all of them.
         */
        private final HashSet<MapView> mMaps = new HashSet<>();

        /**
         * Indexed by activity.Type, so the order must follow SPORT_TYPE_WALK, RUN and BIKE.
         */
        int[] typeImageResourcesId = {
                R.drawable.img_gps_list_walking,
                R.drawable.img_gps_list_running,
                R.drawable.img_gps_list_cycling,
        };

        /**
         * Resolved through the fragment's getString when the adapter is built in onCreateView,
         * while the fragment is attached.
         */
        String[] typeString = {
                getString(R.string.sport_walk),
                getString(R.string.sport_run),
                getString(R.string.sport_bike),
        };

        public listAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Returns 0 before the first query, so the adapter can be attached before loadItems
            // runs.
            return listItems != null ? listItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the list position, not the record's database id.
            return position;
        }

        public HashSet<MapView> getMaps() {
            return mMaps;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            // On the new-row path the views are looked up once and kept in the tagged holder; map
            // setup happens only here, so each MapView gets onCreate and getMapAsync once.
            if (row == null) {
                row = inflater.inflate(R.layout.fragment_gps_record_item, null);
                holder = new ViewHolder();
                holder.mapView = (MapView) row.findViewById(R.id.map);
                holder.btnType = (Button) row.findViewById(R.id.btn_sport_type);
                holder.txtType = (TextView) row.findViewById(R.id.txt_sport_type);
                holder.txtTime = (TextView) row.findViewById(R.id.text_sport_time);
                holder.txtTimer = (TextView) row.findViewById(R.id.txt_sport_timer);
                holder.txtDistance = (TextView) row.findViewById(R.id.txt_sport_distance);
                holder.txtAvgSpeed = (TextView) row.findViewById(R.id.txt_sport_avg_speed);
                holder.txtCalories = (TextView) row.findViewById(R.id.txt_sport_calories);
                row.setTag(holder);

                // Initialise the MapView
                holder.initializeMapView();
                mMaps.add(holder.mapView);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Bind the data
            SportActivityModel activity = (SportActivityModel) getItem(position);
            holder.btnType.setBackgroundResource(typeImageResourcesId[activity.Type]);
            holder.txtType.setText(typeString[activity.Type]);
            holder.txtTime.setText(displayActivityTime(activity));
            holder.txtTimer.setText(displayTimer(activity));
            holder.txtDistance.setText(displayDistance(activity, userModel.Device.Unit));
            holder.txtAvgSpeed.setText(displayAvgSpeed(activity, userModel.Device.Unit));
            holder.txtCalories.setText(displayCalories(activity));
            // The tag marks which activity now owns this MapView; a recycled row overwrites it, so
            // a late onMapReady draws the latest record.
            holder.mapView.setTag(activity);
            // map stays null until onMapReady has run for this holder; until then the route is
            // drawn from the callback instead.
            if (holder.map != null) {
                displayMap(activity, holder.map);
            }

            return row;
        }
    }

    /**
     * Holds one row's views and serves as that row's map-ready callback, keeping the GoogleMap for
     * later binds.
     */
    class ViewHolder implements OnMapReadyCallback{
        MapView mapView;
        GoogleMap map;

        Button btnType;
        TextView txtType;
        TextView txtTime;
        TextView txtTimer;
        TextView txtDistance;
        TextView txtAvgSpeed;
        TextView txtCalories;

        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(getActivity());
            map = googleMap;
            map.getUiSettings().setZoomControlsEnabled(true);
            // Reads the activity stored by getView; it is null if the callback comes before any
            // binding, and then nothing is drawn.
            SportActivityModel activity = (SportActivityModel) mapView.getTag();
            if (activity != null) {
                displayMap(activity, map);
                mapView.onResume();
                // With every gesture off, the thumbnail map does not pan or zoom while the user
                // scrolls the list.
                map.getUiSettings().setAllGesturesEnabled(false);
                mapView.getRootView().setClickable(false);
            }

        }

        /**
         * The MapView is created with no saved state; getMapAsync hands the GoogleMap to this
         * holder's onMapReady.
         */
        public void initializeMapView() {
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                // Set the map ready callback to receive the GoogleMap object
                mapView.getMapAsync(this);
            }
        }

    }

    private void displayMap(SportActivityModel activity, GoogleMap map) {
        map.clear(); // a recycled row's map still holds the previous record's route
        // Points are ordered by Serial_id so the polyline follows recording order; with no points
        // the map is left cleared and the camera is not moved.
        List<SportActivityRawModel> raws = SportActivityRawModel.find(SportActivityRawModel.class, "Activity_id = ?",
                new String[] {String.valueOf(activity.getId())}, null, "Serial_id", null);
        Log.d(TAG, String.format("displayMap %d", raws.size()));
        if (raws.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng point;

            PolylineOptions polylineOpts = new PolylineOptions();
            for (SportActivityRawModel raw : raws) {
                point = new LatLng(raw.Lat, raw.Lon);
                // Each point widens the bounds and extends the line, so three points give a
                // two-segment line inside a box enclosing all three.
                builder.include(point);
                polylineOpts.add(point);
            }
            polylineOpts.width(5).color(Color.rgb(0xbe, 0x10, 0x55));

            LatLngBounds bounds = builder.build();
            // The 10-unit margin is scaled by Global.getDensity, so a value of 3 gives 30 pixels.
            int padding = (int) (10 * Global.getDensity(getContext()));
            map.addPolyline(polylineOpts);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            // moveCamera jumps straight to the fitted bounds without animation.
            map.moveCamera(cu);

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            Log.d(TAG, String.format("bounding %f %f %f %f",
                    bounds.northeast.latitude, bounds.northeast.longitude,
                    bounds.southwest.latitude, bounds.southwest.longitude));
        }
    }

    private String displayActivityTime(SportActivityModel activity) {
        String result;
        Calendar cal = Calendar.getInstance();
        int nowDate = Global.ConvDateToDBDate(cal);
        // Today's date is converted to the same database form as activity.Date, so a plain integer
        // comparison picks the shorter time-only text for activities recorded today.
        if (activity.Date == nowDate) {
            result = String.format(getString(R.string.sport_record_today),
                    Global.ConvDbDateTimeToString(activity.Date, activity.Time, "hh:mm aaa"));
        } else {
            result = Global.ConvDbDateTimeToString(activity.Date, activity.Time, "MM/dd hh:mm aaa");
        }

        return result;
    }

    public String displayTimer(SportActivityModel activity) {
        return Global.formatTimer(activity.Timer);
    }

    public String displayDistance(SportActivityModel activity, int unit) {
        double dis = Global.ConvDistance(activity.Distance, unit);
        return String.format("%s %s", Global.formatDistance(dis), Global.DistanceUnit(unit));
    }

    public String displayCalories(SportActivityModel activity) {
        return String.format("%s %s", Global.formatCalories(activity.Calories), Global.CaloriesUnit());
    }

    public String displayAvgSpeed(SportActivityModel activity, int unit) {
        double speed = Global.calSpeed(activity.Timer, activity.Distance);
        // The speed from Global.calSpeed is scaled by KM2MILE for imperial users before
        // formatting.
        if (unit == UserModel.UNIT_IMPERIAL) {
            speed =  Global.KM2MILE * speed;
        }

        // Only bikes show speed; walks and runs show pace formatted from the same value.
        return activity.Type == SPORT_TYPE_BIKE ? Global.formatSpeed(speed) : Global.formatPace(speed);
    }

    /**
     * Adapter for the dialog options; selectedPosition is fixed at construction, and later taps
     * change the radios directly in onItemClick.
     */
    public class CustomList extends  BaseAdapter{
        int[] imageResId;
        Context context;
        ArrayList<String> arrayList;
        int selectedPosition = 0;
        CustomList(Context context, ArrayList<String> arrayList, int selectedPosition, int[] imageResId)
        {
            this.context=context;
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

            // Returns the position itself, not the option string.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a fresh view without using convertView; with four options the
            // cost stays small.
            View view = inflater.inflate(R.layout.walk_list_item_custom, null);
            TextView textView = (TextView)view.findViewById(R.id.text_item_name);
            RadioButton checkBox = (RadioButton)view.findViewById(R.id.checkButton_check);
            ImageView icon = (ImageView)view.findViewById(R.id.img_custom);
            textView.setText(arrayList.get(position));
            icon.setImageResource(imageResId[position]);
            // Only the row matching selectedPosition is drawn checked, so the dialog opens with
            // the applied filter marked.
            checkBox.setChecked(position == selectedPosition ? true: false);


            return view;

        }

    }
}
