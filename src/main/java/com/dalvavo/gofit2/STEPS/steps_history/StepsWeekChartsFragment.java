/*
 * Shows one Sunday-to-Saturday week of step counts for the default user's device as a bar chart,
 * with step, calorie and distance totals above it and a list of every stored week for the device
 * below. onCreateView builds the views, sets stDate and enDate to the current week and calls
 * loadData. loadData redraws the chart from daily rows and then calls loadHeader, which fills the
 * totals from the weekly row, and loadItems, which reloads the list. The previous, next and
 * list-tap actions only move stDate and enDate and call loadData again, so those two calendars are
 * the state every reload reads.
 */
package com.dalvavo.gofit2.STEPS.steps_history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesHistoryActivity;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceHistoryActivity;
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
 * Acts both as the click handler for the four buttons and as the chart's x-axis label formatter,
 * so both roles are registered with this instance.
 */
public class StepsWeekChartsFragment extends Fragment  implements View.OnClickListener, IAxisValueFormatter {

    private static final String TAG = StepsWeekChartsFragment.class.getSimpleName();

    BarChart mChart;
    TextView txtCurrentDate;

    Button btnCenter;
    TextView txtCenterTotal, txtCenterTitle, txtCenter, txtCenterUnit;

    Button btnLeft;
    TextView txtLeft, txtLeftUnit;

    Button btnRight;
    TextView txtRight, txtRightUnit;

    /**
     * Indexed by userModel.Device.Unit in loadHeader, so index 0 is the km label and index 1 is
     * the miles label.
     */
    String [] units;


    ListView listView;
    private listAdapter listAdapter;

    /**
     * Stays null until loadItems runs; the adapter treats null as an empty list.
     */
    List<DeviceWeeklyModel> listItems;
    UserModel userModel;

    /**
     * Bounds of the shown week; only their yyMMdd form is used in queries, so the time of day they
     * carry does not matter.
     */
    Calendar stDate, enDate;

    /**
     * Indexed by bar x position 0 to 6, Sunday first, which matches the DAY_OF_WEEK - 1 bucket
     * index used in loadData.
     */
    String [] mWeekAxisValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_steps_weekcharts, container, false);

        units = new String[] { getString(R.string.km), getString(R.string.miles) };
        mWeekAxisValues = new String[] {
                getString(R.string.sun), getString(R.string.mon), getString(R.string.tue),
                getString(R.string.wed), getString(R.string.thu), getString(R.string.fri),
                getString(R.string.sat) };

        // 차트
        mChart = (BarChart)view.findViewById(R.id.chart);
        txtCurrentDate = (TextView)view.findViewById(R.id.txt_chart_current);

        // 합계.
        btnCenter = (Button)view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_select);
        txtCenterTotal = (TextView)view.findViewById(R.id.txt_toal);
        txtCenterTitle = (TextView)view.findViewById(R.id.txt_avg_title);
        txtCenterTitle.setText(getString(R.string.day_avg));
        txtCenter = (TextView)view.findViewById(R.id.txt_avg);
        txtCenterUnit = (TextView)view.findViewById(R.id.txt_avg_unit);
        txtCenterUnit.setText(getString(R.string.steps));

        btnLeft = (Button)view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_kcal_n);
        btnLeft.setOnClickListener(this);
        txtLeft = (TextView)view.findViewById(R.id.txt_left);
        txtLeftUnit = (TextView)view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(getString(R.string.kcal));


        btnRight = (Button)view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_distance_n);
        btnRight.setOnClickListener(this);
        txtRight = (TextView)view.findViewById(R.id.txt_right);
        txtRightUnit = (TextView)view.findViewById(R.id.txt_right_unit);

        // 달력.
        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        // 리스트.
        listView = (ListView) view.findViewById(R.id.listview);
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // The first day of the week is set before DAY_OF_WEEK so the move stays inside a
        // Sunday-first week; on a Wednesday, stDate goes back three days to Sunday and enDate goes
        // forward three days to Saturday.
        stDate = Calendar.getInstance();
        stDate.setFirstDayOfWeek(Calendar.SUNDAY);
        stDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        enDate = Calendar.getInstance();
        enDate.setFirstDayOfWeek(Calendar.SUNDAY);
        enDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

        // Runs last, because loadData writes to the chart, the text views and the list adapter
        // assigned above.
        loadData();

        return view;
    }

    private void loadHeader() {

        // The weekly row is looked up by its start date in the same yyMMdd form, so stDate must
        // fall exactly on a stored Start_date for totals to appear.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        String date = format.format(stDate.getTime());

        List<DeviceWeeklyModel> items = DeviceWeeklyModel.find(DeviceWeeklyModel.class, "Device_id = ? and Start_date = ?",
                String.valueOf(userModel.Device.getId()), date);

        Log.d(TAG, "loadHeader " + date + " count " + items.size());

        if (items.size() > 0 ) {
            // Only the first row is used if several rows share the same device and start date.
            DeviceWeeklyModel item = items.get(0);

            Log.d(TAG, String.format("item %s %d %d %d", item.StartDate, item.Steps,
                    item.Distance, item.Calories));
            txtCenterTotal.setText(String.format("%d", item.Steps));
            // The average always divides by 7, whatever the number of days with data, using
            // integer division; 10000 steps gives 1428.
            txtCenter.setText(String.format("%d", item.Steps / 7));
            txtLeft.setText(String.format("%d", item.Calories));
            // Distance goes through Global.ConvDistance with the device unit and is shown with one
            // decimal.
            txtRight.setText(String.format("%.1f", Global.ConvDistance(item.Distance, userModel.Device.Unit)));
        }
        else {
            // With no weekly row for this start date, every total shows zero.
            txtCenterTotal.setText("0");
            txtCenter.setText("0");
            txtLeft.setText("0");
            txtRight.setText("0");
        }
        // The unit label is set in both branches, so it follows a unit change even when no data
        // exists.
        txtRightUnit.setText(units[userModel.Device.Unit]);
    }

    private void loadData() {

        // The default user is read again on each reload, and loadHeader, loadItems and the adapter
        // all use this field.
        userModel = UserModel.GetDefaultUser();

        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        // Fetches the device's daily rows between stDate and enDate, both bounds inclusive and
        // formatted as yyMMdd, ordered by Date.
        List<DeviceDailyModel> dailys = DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ? and Date >= ? and Date <= ?",
                new String[] {String.valueOf(userModel.Device.getId()), format.format(stDate.getTime()), format.format(enDate.getTime())}, null, "Date", null);

        // One bucket per weekday, index 0 for Sunday through 6 for Saturday; several rows for the
        // same day are added together.
        int [] ChartDatas = new int [7];
        int iMax = 0;
        for ( DeviceDailyModel daily : dailys) {
            Calendar calendar = Global.ConvDbDateToDate(daily.Date);
            // A row dated on a Tuesday has DAY_OF_WEEK 3 and so goes into bucket 2.
            ChartDatas[calendar.get(Calendar.DAY_OF_WEEK) - 1] += daily.Steps;
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for ( int i = 0; i < ChartDatas.length; i++ )
        {
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            // iMax keeps the highest daily total, which sets the y-axis maximum below.
            iMax = Math.max(iMax, ChartDatas[i]);
        }

        // On a reload the existing data set only gets new values and both data and chart are
        // notified; the first load builds the data set instead.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {

            BarDataSet set1 = (BarDataSet)mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }
        else {
            BarDataSet set1;

            set1 = new BarDataSet(yVals1, "");
            set1.setColor(getResources().getColor(R.color.colorWhite));
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(true);
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            BarData data = new BarData(dataSets);


            // The 2.5-second rise animation plays only when the data set is first created, not on
            // later week changes.
            mChart.animateY(2500);
            data.setDrawValues(false);

            // set data
            mChart.setData(data);
            mChart.setFitBars(true);
        }

        // set header.
        SimpleDateFormat st, en;
        // Within one year the end date leaves out the year; across a year boundary both ends show
        // it.
        if ( stDate.get(Calendar.YEAR) == enDate.get(Calendar.YEAR)) {
            st = new SimpleDateFormat("yyyy/MM/dd");
            en = new SimpleDateFormat("MM/dd");
        }
        else {
            st = new SimpleDateFormat("yyyy/MM/dd");
            en = new SimpleDateFormat("yyyy/MM/dd");
        }

        txtCurrentDate.setText(String.format("%s-%s", st.format(stDate.getTime()),
                en.format(enDate.getTime())));

        // value.
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Turns each bar's x value into a weekday name through getFormattedValue.
        xAxis.setValueFormatter(this);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8.0f);
        leftAxis.setAxisMinimum(0f);
        // With a step target, the axis top is the larger of the busiest day and the daily target,
        // so the target level stays in view; any other target type uses only the busiest day.
        if ( userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_STEP ) {
            if ( iMax > userModel.Device.Target.toValue()) {
                leftAxis.setAxisMaximum(iMax);
            }
            else {
                leftAxis.setAxisMaximum(userModel.Device.Target.toValue());
            }
        }
        else {
            leftAxis.setAxisMaximum(iMax);
        }

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);


        // Shows a marker on the highlighted bar, bound to this chart so it stays inside its edges.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart


        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // loadHeader and loadItems rely on userModel being reloaded above.
        loadHeader();

        loadItems();
    }

    private void loadItems() {
        // Every weekly row for the device, newest start date first; the adapter is refreshed right
        // after.
        listItems = DeviceWeeklyModel.find(DeviceWeeklyModel.class, "Device_id = ?",
                new String[] {String.valueOf(userModel.Device.getId())}, null, "Start_date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    private void btnLeftProcess() {
        Intent intent = new Intent(getActivity(), CaloriesHistoryActivity.class);
        startActivity(intent);
    }

    private void btnRightProcess() {
        Intent intent = new Intent(getActivity(), DistanceHistoryActivity.class);
        startActivity(intent);
    }

    private void btnPrevProcess() {
        // Shifting by WEEK_OF_YEAR moves both ends by seven days and carries across year
        // boundaries.
        stDate.add(Calendar.WEEK_OF_YEAR, -1);
        enDate.add(Calendar.WEEK_OF_YEAR, -1);
        loadData();
    }

    private void btnNextProcess() {
        stDate.add(Calendar.WEEK_OF_YEAR, 1);
        enDate.add(Calendar.WEEK_OF_YEAR, 1);
        loadData();
    }

    /**
     * The chart jumps to the tapped week by replacing both bounds with that row's stored start and
     * end dates, so loadHeader then finds the same row by Start_date.
     */
    private void listItemClick(int position) {
        Log.d(TAG, "listItemClick");

        DeviceWeeklyModel item = listItems.get(position);
        stDate = Global.ConvDbDateToDate(item.StartDate);
        enDate = Global.ConvDbDateToDate(item.EndDate);

        loadData();
    }


    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {

            case R.id.btn_chart_prev:
                btnPrevProcess();
                break;
            case R.id.btn_chart_next:
                btnNextProcess();
                break;
            case R.id.btn_left:
                btnLeftProcess();
                break;
            case R.id.btn_right:
                btnRightProcess();
                break;
        }

    }

    /**
     * Passes only the tapped position, which indexes listItems directly.
     */
    private ListView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            listItemClick(position);
        }
    };

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates the x value, so the chart's x values must stay in 0 to 6.
        return mWeekAxisValues[(int) value];
    }


    /**
     * Reads listItems from the fragment on every call, so the notifyDataSetChanged in loadItems is
     * enough to show a new list.
     */
    private class listAdapter extends BaseAdapter {
        Context context;
        StepsWeekChartsFragment parent;
        LayoutInflater inflater;

        public listAdapter(Context context, StepsWeekChartsFragment parent) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.parent = parent;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list can be drawn before loadItems runs.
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

            // 레이아웃 인플레이션
            ViewGroup vg;

            // A recycled row is reused as is, so every field below is set again for each position.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_activity_list_item, null);
            }

            DeviceWeeklyModel weekly = (DeviceWeeklyModel)getItem(position);

            TextView txtTitle = (TextView)vg.findViewById(R.id.txt_title);
            // The title shows the week's start and end as month/day.
            txtTitle.setText(Global.ConvDbDateToString(weekly.StartDate, "MM/dd") + "-" +
                    Global.ConvDbDateToString(weekly.EndDate, "MM/dd"));

            TextView txtData = (TextView)vg.findViewById(R.id.txt_data);
            TextView txtDataUnit = (TextView)vg.findViewById(R.id.txt_data_unit);
            txtData.setText(String.valueOf(weekly.Steps));
            txtDataUnit.setText(getString(R.string.steps));

            Button btnType = (Button)vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.ic_list_steps);

            Button btnCrown = (Button)vg.findViewById(R.id.btn_crown);
            // The crown appears when the week's steps reach seven times the daily step target; a
            // target of 10000 needs 70000. Each branch sets visibility, so a recycled row never
            // keeps an old crown.
            if ( userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_STEP ) {
                if ( weekly.Steps >= userModel.Device.Target.toValue() * 7 ) {
                    btnCrown.setVisibility(View.VISIBLE);
                }
                else {
                    btnCrown.setVisibility(View.GONE);
                }
            }
            else {
                btnCrown.setVisibility(View.GONE);
            }

            return vg;
        }
    }


}
