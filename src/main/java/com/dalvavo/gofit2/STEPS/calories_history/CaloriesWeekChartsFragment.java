/*
 * Shows one Sunday-to-Saturday week of calorie totals for the default user's device as a seven-bar
 * chart. It also shows a header of that week's stored totals and a list of every stored week.
 * onCreateView binds the views and sets stDate/enDate to the current week's Sunday and Saturday.
 * loadData then queries the daily rows in that range, sums calories per weekday and builds or
 * updates the chart, and finally calls loadHeader and loadItems. The prev/next buttons shift both
 * dates by a week and tapping a list row replaces them with that row's bounds, each followed by
 * loadData again.
 */
package com.dalvavo.gofit2.STEPS.calories_history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.DeviceDailyModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.DeviceWeeklyModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.MyMarkerView;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceHistoryActivity;
import com.dalvavo.gofit2.STEPS.steps_history.StepsHistoryActivity;
import com.dalvavo.gofit2.Utils.Global;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements IAxisValueFormatter so the chart's x-axis asks this fragment for weekday labels, and
 * OnClickListener for the two history buttons and the prev/next week buttons.
 */
public class CaloriesWeekChartsFragment extends Fragment implements View.OnClickListener, IAxisValueFormatter {
    private static final String TAG = CaloriesWeekChartsFragment.class.getSimpleName();

    BarChart mChart;
    TextView txtCurrentDate;
    Button btnCenter;
    TextView txtCenterTotal,txtCenterTitle,txtCenter, txtCenterUnit;
    Button btnLeft;
    TextView txtLeft, txtLeftUnit;
    Button btnRight;
    TextView txtRight, txtRightUnit;
    /**
     * Weekday labels indexed 0 = Sunday to 6 = Saturday, matching the bar positions built in
     * loadData.
     */
    String[] mWeekAxisValues;
    /**
     * Distance unit labels indexed by userModel.Device.Unit, so the unit value must be 0 (km) or 1
     * (miles).
     */
    String[] units;
    UserModel userModel;
    /**
     * Bounds of the week on screen; after onCreateView, prev and next move both by the same
     * amount, so stDate stays the Sunday and enDate the Saturday.
     */
    Calendar stDate, enDate;

    //list
    ListView listView;
    /**
     * The adapter reads listItems straight from this fragment, so loadItems must replace listItems
     * before notifying it.
     */
    private listAdapter listAdapter;
    /**
     * Stays null until loadItems first runs; getCount treats null as an empty list.
     */
    List<DeviceWeeklyModel> listItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calories_weekchart,container,false);

        units = new String[]{getString(R.string.km), getString(R.string.miles)};
        mWeekAxisValues = new String[]{getString(R.string.sun), getString(R.string.mon), getString(R.string.tue), getString(R.string.wed), getString(R.string.thu), getString(R.string.fri), getString(R.string.sat)};
        // Every query below filters by this user's device id, so every load depends on this value.
        userModel = UserModel.GetDefaultUser();

        mChart = (BarChart)view.findViewById(R.id.chart);
        txtCurrentDate = (TextView)view.findViewById(R.id.txt_chart_current);

        btnCenter = (Button)view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_kcal_s);
        txtCenterTotal = (TextView)view.findViewById(R.id.txt_toal);
        txtCenterTitle = (TextView)view.findViewById(R.id.txt_avg_title);
        txtCenterTitle.setText(getString(R.string.day_avg));
        txtCenter = (TextView)view.findViewById(R.id.txt_avg);
        txtCenterUnit = (TextView)view.findViewById(R.id.txt_avg_unit);
        txtCenterUnit.setText(getString(R.string.kcal));

        btnLeft = (Button)view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_distance_n);
        btnLeft.setOnClickListener(this);
        txtLeft = (TextView)view.findViewById(R.id.txt_left);
        txtLeftUnit = (TextView)view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(units[userModel.Device.Unit]);

        btnRight = (Button)view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_steps_n);
        btnRight.setOnClickListener(this);
        txtRight = (TextView)view.findViewById(R.id.txt_right);
        txtRightUnit = (TextView)view.findViewById(R.id.txt_right_unit);

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        //listview
        listView = (ListView)view.findViewById(R.id.listview);
        listAdapter = new listAdapter(getActivity(),this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // With Sunday as the first day of the week, setting DAY_OF_WEEK to SUNDAY moves to the
        // Sunday of the current week, e.g. from a Wednesday it goes back three days; the time of
        // day is kept but dropped by the yyMMdd formatting.
        stDate = Calendar.getInstance();
        stDate.setFirstDayOfWeek(Calendar.SUNDAY);
        stDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The same rule moves forward to this week's Saturday, e.g. from a Wednesday it goes ahead
        // three days.
        enDate = Calendar.getInstance();
        enDate.setFirstDayOfWeek(Calendar.SUNDAY);
        enDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        // Runs only after both dates are set, because loadData formats them into its query and the
        // date label.
        loadData();

        return view;
    }

    /**
     * Shows the weekly record whose Start_date equals stDate as yyMMdd, so the header fills only
     * when a stored week starts exactly on the Sunday shown; otherwise every field reads 0.
     */
    private void loadHeader(){
        List<DeviceWeeklyModel> items;
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");

        String queryDate = sdf.format(stDate.getTime());
        items = DeviceWeeklyModel.find(DeviceWeeklyModel.class,
                "Device_id = ? and Start_date = ?",
                String.valueOf(userModel.Device.getId()), queryDate);

        Log.d(TAG,"loadHeader "+queryDate+" count " + items.size());
        if(items.size() > 0) {
            // If several rows share the start date, only the first is used.
            DeviceWeeklyModel item = items.get(0);
            Log.d(TAG, String.format("item %s %d %d %d", item.StartDate, item.Steps, item.Distance, item.Calories));
            txtRight.setText(String.format("%d", item.Steps));
            txtCenterTotal.setText(String.format("%d", item.Calories));
            // Distance is converted for the device unit and shown with one decimal.
            txtLeft.setText(String.format("%.1f", Global.ConvDistance(item.Distance, userModel.Device.Unit)));
            // Integer division by 7 whatever the number of days with data, e.g. 1000 kcal shows
            // 142.
            txtCenter.setText(String.format("%d", item.Calories/7));
        }
        else {
            txtCenterTotal.setText("0");
            txtCenter.setText("0");
            txtLeft.setText("0");
            txtRight.setText("0");
        }
    }

    private void loadData(){

        List<DeviceDailyModel> items;
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // Bounds are stDate and enDate as yyMMdd, results ordered by Date.
        items = DeviceDailyModel.find(DeviceDailyModel.class,
                "Device_id = ? and Date >= ? and Date <= ?",
                new String[]{String.valueOf(userModel.Device.getId()),sdf.format(stDate.getTime()), sdf.format(enDate.getTime())}, null, "Date", null);

        // One slot per weekday; several records on the same day are added into the same slot.
        int[] ChartDatas = new int[7];
        int maxValue = 0;
        for(DeviceDailyModel item : items){
            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0 to 6,
            // e.g. a Tuesday record lands in slot 2.
            ChartDatas[Global.ConvDbDateToDate(item.Date).get(Calendar.DAY_OF_WEEK) - 1] += item.Calories;
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for(int i = 0; i < ChartDatas.length;i++) {
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            // maxValue keeps the busiest day for the y-axis top below.
            maxValue = Math.max(maxValue, ChartDatas[i]);
        }

        //create chart
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            // On later loads the existing first data set is reused and only its values are
            // swapped, keeping its styling; the data is told to recompute its bounds, then the
            // chart, then it redraws.
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            // First load only: one white data set with an empty label (the legend is turned off
            // below), and the 2.5 second rise animation runs only here.
            BarDataSet set1 = new BarDataSet(yVals1, "");
            set1.setColor(getResources().getColor(R.color.colorWhite));
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(true);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            mChart.animateY(2500);
            data.setDrawValues(false);


            // set data
            mChart.setData(data);
            mChart.setFitBars(true);
        }

        SimpleDateFormat sdf1;
        SimpleDateFormat sdf2;
        // A week within one year shows "yyyy/MM/dd-MM/dd"; a week crossing New Year shows the year
        // on both ends.
        if(stDate.get(Calendar.YEAR) == enDate.get(Calendar.YEAR)) {
            sdf1 = new SimpleDateFormat("yyyy/MM/dd");
            sdf2 = new SimpleDateFormat("MM/dd");
        }
        else {
            sdf1 = new SimpleDateFormat("yyyy/MM/dd");
            sdf2 = new SimpleDateFormat("yyyy/MM/dd");
        }

        txtCurrentDate.setText(String.format("%s-%s",sdf1.format(stDate.getTime()), sdf2.format(enDate.getTime())));
        // The chart styling below is applied again on every load, not only the first.
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // X-axis labels come from getFormattedValue below.
        xAxis.setValueFormatter(this);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8f);
        leftAxis.setAxisMinimum(0f);
        // With a calories target the top is the larger of the busiest day and the daily target,
        // e.g. max 300 with target 500 gives 500; with any other target type it is the busiest
        // day.
        if(userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_CALORIES){
            if(maxValue > userModel.Device.Target.toValue()) {
                leftAxis.setAxisMaximum(maxValue);
            }
            else {
                leftAxis.setAxisMaximum(userModel.Device.Target.toValue());
            }
        }
        else {
            leftAxis.setAxisMaximum(maxValue);
        }

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new marker view is created and attached on every load.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Header and list are refreshed after the chart, each with its own query.
        loadHeader();
        loadItems();
    }

    /**
     * Loads every weekly row for the device, newest start date first, not only the week on screen.
     */
    private void loadItems(){
        //load list
        listItems = DeviceWeeklyModel.find(DeviceWeeklyModel.class,
                "Device_id = ?", new String[]{String.valueOf(userModel.Device.getId())}, null, "Start_date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * One list row per stored week, read from the fragment's listItems.
     */
    private class listAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        CaloriesWeekChartsFragment parent;
        public listAdapter(Context context,CaloriesWeekChartsFragment parent){
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.parent = parent;
        }
        @Override
        public int getCount() {
            return parent.listItems != null ? parent.listItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return parent.listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewGroup vg;

            // A recycled row is reused, so every field below is set again for the new position.
            if(convertView != null){
                vg = (ViewGroup)convertView;
            }
            else {
                vg = (ViewGroup)inflater.inflate(R.layout.fragment_activity_list_item,null);
            }

            DeviceWeeklyModel item = (DeviceWeeklyModel)getItem(position);

            TextView txtTitle = (TextView)vg.findViewById(R.id.txt_title);
            // Title is the week's start and end dates as MM/dd.
            txtTitle.setText(Global.ConvDbDateToString(item.StartDate,"MM/dd") + "-" + Global.ConvDbDateToString(item.EndDate,"MM/dd"));

            TextView txtData = (TextView)vg.findViewById(R.id.txt_data);
            TextView txtDataUnit = (TextView)vg.findViewById(R.id.txt_data_unit);
            txtData.setText(String.valueOf(item.Calories));
            txtDataUnit.setText(getString(R.string.kcal));

            Button btnType = (Button)vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.icon_steps_kcal_n);

            Button btnCrown = (Button)vg.findViewById(R.id.btn_crown);
            // Each branch sets visibility explicitly so a recycled row never keeps a crown from
            // its last week.
            if(userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_CALORIES){
                // The crown needs the week to reach seven times the daily target, e.g. target 300
                // needs at least 2100 kcal.
                if(item.Calories >= userModel.Device.Target.toValue() * 7){
                    btnCrown.setVisibility(Button.VISIBLE);
                }
                else {
                    btnCrown.setVisibility(Button.GONE);
                }
            }
            else {
                btnCrown.setVisibility(Button.GONE);

            }

            return vg;
        }
    }

    /**
     * Forwards the tapped row position to listItemClick.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemClick(position);
        }
    };

    //Button processor
    private void btnLeftProcess(){
        Intent intent = new Intent(getActivity(), DistanceHistoryActivity.class);
        this.startActivity(intent);
    }
    private void btnRightProcess(){
        Intent intent = new Intent(getActivity(), StepsHistoryActivity.class);
        this.startActivity(intent);
    }

    private void btnPrevProcess(){
        // Adding whole weeks moves both dates by seven days, rolling over months and years.
        stDate.add(Calendar.WEEK_OF_YEAR, -1);
        enDate.add(Calendar.WEEK_OF_YEAR, -1);
        loadData();
    }

    private void btnNextProcess(){
        stDate.add(Calendar.WEEK_OF_YEAR, 1);
        enDate.add(Calendar.WEEK_OF_YEAR, 1);
        loadData();
    }

    /**
     * Makes the tapped row's start and end dates the shown week and redraws chart, header and
     * list.
     */
    private void listItemClick(int position){
        Log.d(TAG,"listItemClick");
        DeviceWeeklyModel item = listItems.get(position);
        stDate = Global.ConvDbDateToDate(item.StartDate);
        enDate = Global.ConvDbDateToDate(item.EndDate);
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        switch (v.getId()){
            case R.id.btn_left:
                btnLeftProcess();
                break;
            case R.id.btn_right:
                btnRightProcess();
                break;
            case R.id.btn_chart_prev:
                btnPrevProcess();
                break;
            case R.id.btn_chart_next:
                btnNextProcess();
                break;
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // The cast truncates the x position; bars sit at 0 to 6, so those positions map to Sunday
        // through Saturday.
        return mWeekAxisValues[(int) value];
    }
}
