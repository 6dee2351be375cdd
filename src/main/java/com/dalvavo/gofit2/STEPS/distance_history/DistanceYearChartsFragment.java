/*
 * Shows one calendar year of a device's distance as a bar chart with twelve monthly bars, a header
 * with that year's totals, and a list of every yearly record. onCreateView sets stDate to January
 * 1 of the current year and calls loadData, which sums monthly records into month slots, fills or
 * refreshes the chart, then calls loadHeader and loadItems. The previous and next buttons shift
 * stDate by one year, and tapping a list row moves stDate to that row's date; each path reruns
 * loadData. Distances pass through Global.ConvDistance with the device's Unit, and that same Unit
 * indexes the units labels.
 */
package com.dalvavo.gofit2.STEPS.distance_history;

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

import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.DeviceYearlyModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.MyMarkerView;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesHistoryActivity;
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
 * The fragment is its own click listener for the four buttons and its own x-axis label formatter
 * through getFormattedValue.
 */
public class DistanceYearChartsFragment extends Fragment  implements View.OnClickListener, IAxisValueFormatter {
    private static final String TAG = DistanceYearChartsFragment.class.getSimpleName();

    BarChart mChart;
    /**
     * Holds the device's yearly records, newest first; it stays null until loadItems runs, and
     * getCount treats null as an empty list.
     */
    List<DeviceYearlyModel> listItems;
    ListView listView;
    private DistanceYearChartsFragment.listAdapter listAdapter;

    TextView txtCurrentDate;
    Button btnCenter;
    TextView txtCenterTitle;
    TextView txtCenterTotal;
    TextView txtCenter;
    TextView txtCenterUnit;
    Button btnLeft;
    TextView txtLeft;
    TextView txtLeftUnit;
    Button btnRight;
    TextView txtRight;
    TextView txtRightUnit;

    /**
     * Label array indexed by userModel.Device.Unit, with the km string at 0 and the miles string
     * at 1, so Unit must be 0 or 1.
     */
    String[] units;

    /**
     * stDate is January 1 of the shown year and drives every query; enDate is rebuilt in loadData
     * as December 31 of the same year.
     */
    Calendar stDate;
    Calendar enDate;

    UserModel userModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_distance_yearchart, container, false);

        // units and userModel must be set before loadData runs, because the header, the chart
        // values and the adapter all read them.
        units = new String[]{getString(R.string.km), getString(R.string.miles)};
        userModel = UserModel.GetDefaultUser();

        mChart = (BarChart) view.findViewById(R.id.chart);

        txtCurrentDate = (TextView) view.findViewById(R.id.txt_chart_current);

        btnCenter = (Button) view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_distance_s);

        txtCenterTotal = (TextView) view.findViewById(R.id.txt_toal);

        txtCenterTitle = (TextView) view.findViewById(R.id.txt_avg_title);
        txtCenterTitle.setText(getString(R.string.monthly_avg));

        txtCenter = (TextView) view.findViewById(R.id.txt_avg);
        txtCenterUnit = (TextView) view.findViewById(R.id.txt_avg_unit);
        txtCenterUnit.setText(units[userModel.Device.Unit]);

        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_steps_n);
        btnLeft.setOnClickListener(this);

        txtLeft = (TextView) view.findViewById(R.id.txt_left);
        txtLeftUnit = (TextView) view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(getString(R.string.steps));

        btnRight = (Button) view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_kcal_n);
        btnRight.setOnClickListener(this);

        txtRight = (TextView) view.findViewById(R.id.txt_right);
        txtRightUnit = (TextView) view.findViewById(R.id.txt_right_unit);
        txtRightUnit.setText(getString(R.string.kcal));

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listview);
        // The adapter keeps a reference to this fragment and reads listItems on each call, so a
        // later reassignment of listItems shows after notifyDataSetChanged.
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // Only the month and day are reset and the time of day stays at the current time, but
        // every query formats dates as yyMMdd, so the time has no effect.
        stDate = Calendar.getInstance();
        stDate.set(Calendar.MONTH, Calendar.JANUARY);
        stDate.set(Calendar.DAY_OF_MONTH, 1);

        loadData();

        return view;
    }

    private void loadHeader(){

        // The yearly record is matched on a Date string exactly equal to stDate in yyMMdd form,
        // which is always the first of January here unless a list click set another day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String queryDate = sdf.format(stDate.getTime());

        List<DeviceYearlyModel> items = DeviceYearlyModel.find(DeviceYearlyModel.class, "Device_id = ? and Date = ?", String.valueOf(userModel.Device.getId()), queryDate);
        Log.d(TAG, "loadHeader " + queryDate + " count " + items.size());
        // Only the first match is used; with no match all four header fields show 0.
        if (items.size() > 0) {
            DeviceYearlyModel item = items.get(0);

            Log.d(TAG, String.format("Item %s %d %d %d", item.Date, item.Steps, item.Distance, item.Calories));
            double distance = Global.ConvDistance(item.Distance, userModel.Device.Unit);

            txtLeft.setText(String.format("%d", item.Steps));
            txtRight.setText(String.format("%d", item.Calories));

            txtCenterTotal.setText(String.format("%.2f", distance));
            // The monthly average always divides the yearly total by 12, however many months have
            // data; for example, a total of 120.00 gives 10.00.
            txtCenter.setText(String.format("%.2f", distance / 12.0));
        }
        else{
            txtCenterTotal.setText("0");
            txtCenter.setText("0");

            txtLeft.setText("0");
            txtRight.setText("0");
        }
    }

    private void loadData() {

        // enDate copies stDate and then moves to December 31, so the range covers the whole year
        // of stDate.
        enDate = Calendar.getInstance();
        enDate.setTime(stDate.getTime());
        enDate.set(Calendar.MONTH, Calendar.DECEMBER);
        enDate.set(Calendar.DAY_OF_MONTH, 31);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // Dates are compared as strings; within one year, yyMMdd strings sort in calendar order,
        // so the range picks only that year's monthly rows, ordered by Date.
        List<DeviceMonthlyModel> items = DeviceMonthlyModel.find(DeviceMonthlyModel.class,
                "Device_id = ? and Date >= ? and Date <= ?",
                new String[]{String.valueOf(userModel.Device.getId()), sdf.format(stDate.getTime()), sdf.format(enDate.getTime())}, null, "Date", null);

        // There is one slot for each month index from 0 (January) to 11; months without records
        // stay 0, so the chart always gets twelve bars.
        float[] ChartDatas = new float[12];
        float maxValue = 0;
        for (DeviceMonthlyModel item : items) {
            int month = Global.ConvDbDateToDate(item.Date).get(Calendar.MONTH);
            // The value is added rather than assigned, so several records that map to the same
            // month are summed into one bar.
            ChartDatas[month] += Global.ConvDistance(item.Distance, userModel.Device.Unit);
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < ChartDatas.length; i++) {
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            maxValue = Math.max(maxValue, ChartDatas[i]);
        }

        // On a reload the existing dataset takes the new values and the chart is told to
        // recompute, which keeps the styling set on the first build; the else branch runs only
        // when the chart has no data yet.
        if (mChart.getData() != null  &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            BarDataSet set1;
            // create a dataset and give it a type

            set1 = new BarDataSet(yVals1, "");
            set1.setColor(getResources().getColor(R.color.colorWhite));
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(true);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // The two-and-a-half-second rise animation plays only on the first build, not when the
            // year changes.
            mChart.animateY(2500);
            data.setDrawValues(false);

            mChart.setData(data);
            mChart.setFitBars(true);
        }

        txtCurrentDate.setText(Global.ConvDateToString(stDate, "yyyy"));

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Axis labels come from getFormattedValue below, which turns bar indexes into month
        // numbers.
        xAxis.setValueFormatter(this);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8);
        leftAxis.setAxisMinimum(0);
        // The axis top is at least 1, so a year with all zeros still has a non-empty range.
        leftAxis.setAxisMaximum(Math.max(maxValue, 1));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new marker view is created and attached on every loadData call, replacing the previous
        // one.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // The header and the list refresh only after the chart, so all three reflect the same
        // stDate.
        loadHeader();

        loadItems();
    }

    private void loadItems(){
        // Loads every year for the device whatever stDate is, newest first, so the list does not
        // change when the user moves between years.
        listItems = DeviceYearlyModel.find(DeviceYearlyModel.class, "Device_id = ?", new String[]{String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    private void btnLeftProcess() {
        Intent intent = new Intent(getActivity(), StepsHistoryActivity.class);
        startActivity(intent);
    }

    private void btnRightProcess() {
        Intent intent = new Intent(getActivity(), CaloriesHistoryActivity.class);
        startActivity(intent);
    }

    private void btnPrevProcess() {
        // Only the year changes, so the month and day that stDate already holds are kept.
        stDate.add(Calendar.YEAR, -1);
        loadData();
    }

    private void btnNextProcess() {
        stDate.add(Calendar.YEAR, 1);
        loadData();
    }

    private void listItemClick(int position) {
        Log.d(TAG, "listItemClick");
        DeviceYearlyModel item = listItems.get(position);
        // Replaces stDate with the row's converted date, and the chart then spans from that date
        // to December 31 of its year.
        stDate = Global.ConvDbDateToDate(item.Date);
        loadData();
    }

    private ListView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            listItemClick(position);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // Entry x values are month indexes 0 to 11, so adding 1 labels the bars 1 to 12; for
        // example, x 0 shows "1". The int cast truncates any fractional position.
        return String.format("%d", (int) (value + 1));
    }

    /**
     * Rows are built from the fragment's listItems, units and userModel, and the adapter reuses
     * convertView when one is given.
     */
    private class listAdapter extends BaseAdapter {
        DistanceYearChartsFragment parent;
        Context context;
        LayoutInflater inflater;

        public listAdapter(Context context, DistanceYearChartsFragment parent) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.parent = parent;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which covers the time before loadItems first runs.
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewGroup vg;

            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                // The row is inflated without a parent, so any layout parameters on the root of
                // the item layout are not applied.
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_activity_list_item, null);
            }

            DeviceYearlyModel item = (DeviceYearlyModel)getItem(position);

            TextView txtTitle = (TextView) vg.findViewById(R.id.txt_title);
            txtTitle.setText(Global.ConvDbDateToString(item.Date, "yyyy"));

            TextView txtData = (TextView) vg.findViewById(R.id.txt_data);
            TextView txtDataUnit = (TextView) vg.findViewById(R.id.txt_data_unit);

            double dist = Global.ConvDistance(item.Distance, userModel.Device.Unit);
            txtData.setText(String.format("%.2f", dist));
            txtDataUnit.setText(units[userModel.Device.Unit]);

            Button btnType = (Button) vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.ic_list_distance);

            Button btnCrown = (Button) vg.findViewById(R.id.btn_crown);
            // The crown shows only when the goal type is distance and the year's converted
            // distance reaches the target value times the days in that year (365 or 366 from
            // getActualMaximum); for example, a target of 5 over 365 days needs at least 1825.
            if(userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_DISTANCE) {

                int days = Global.ConvDbDateToDate(item.Date).getActualMaximum(Calendar.DAY_OF_YEAR);
                if (dist >= userModel.Device.Target.toValue() * days) {
                    // Visibility is set on every path because a recycled row would otherwise keep
                    // the crown state of an earlier year.
                    btnCrown.setVisibility(View.VISIBLE);
                }
                else
                    btnCrown.setVisibility(View.GONE);
            }
            else
                btnCrown.setVisibility(View.GONE);

            return vg;
        }
    }
}
