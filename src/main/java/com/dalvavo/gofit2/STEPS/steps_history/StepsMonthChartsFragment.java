/*
 * Shows one month of step data for the default user's device: a bar chart of daily step totals, a
 * header with the month's total, per-day average, calories and distance, and a list of all stored
 * monthly records, newest first. stDate marks the displayed month and drives everything. The prev
 * and next buttons shift it by one month, and a list tap replaces it with the tapped row's date.
 * Each of these calls loadData, which rebuilds the chart and then calls loadHeader and loadItems.
 * loadData also fetches userModel, which those two methods and the list adapter read, so it must
 * run before them. The fragment acts as its own click listener and x-axis label formatter.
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
import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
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

public class StepsMonthChartsFragment extends Fragment implements View.OnClickListener, IAxisValueFormatter {
    private static final String TAG = StepsMonthChartsFragment.class.getSimpleName();

    Button btnCenter;
    TextView txtCenterTitle;
    TextView txtCenter;
    TextView txtCenterUnit;
    TextView txtCenterTotal;
    TextView txtCurrentDate;


    Button btnLeft;
    TextView txtLeft;
    TextView txtLeftUnit;

    Button btnRight;
    TextView txtRight;
    TextView txtRightUnit;
    /**
     * Indexed by userModel.Device.Unit: slot 0 holds the km label and slot 1 the miles label.
     */
    String[] units;
    BarChart mChart;


    ListView listView;
    List<DeviceMonthlyModel> listItems;
    private listAdapter listAdapter;

    /**
     * Start of the displayed month; loadData derives enDate from it as the same month's last day.
     */
    Calendar stDate;
    Calendar enDate;

    UserModel userModel;

    /**
     * Forwards the tapped row position, which indexes listItems directly because the adapter reads
     * the same list.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemClick(position);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_steps_monthkcharts, container, false);
        units = new String[2];
        units[0] = getString(R.string.km);
        units[1] = getString(R.string.miles);
        mChart = (BarChart) view.findViewById(R.id.chart);
        txtCurrentDate = (TextView) view.findViewById(R.id.txt_chart_current);
        btnCenter = (Button) view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_select);
        txtCenterTotal = (TextView) view.findViewById(R.id.txt_toal);
        txtCenterTitle = (TextView) view.findViewById(R.id.txt_avg_title);
        txtCenterTitle.setText(getString(R.string.day_avg));
        txtCenter = (TextView) view.findViewById(R.id.txt_avg);
        txtCenterUnit = (TextView) view.findViewById(R.id.txt_avg_unit);
        txtCenterUnit.setText(getString(R.string.steps));

        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_kcal_n);
        btnLeft.setOnClickListener(this);
        txtLeft = (TextView) view.findViewById(R.id.txt_left);
        txtLeftUnit = (TextView) view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(getString(R.string.kcal));

        btnRight = (Button) view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_distance_n);
        btnRight.setOnClickListener(this);

        txtRight = (TextView) view.findViewById(R.id.txt_right);
        txtRightUnit = (TextView) view.findViewById(R.id.txt_right_unit);

        (view.findViewById(R.id.btn_chart_prev)).setOnClickListener(this);
        (view.findViewById(R.id.btn_chart_next)).setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listview);
        // The adapter reads listItems from this fragment; it stays null until loadItems runs, so
        // getCount reports 0 until then.
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);
        // Pinning the day to 1 makes the daily query start on the first of the month. It also
        // stops add(MONTH, ±1) from clamping a day such as 31 into a shorter month.
        stDate = Calendar.getInstance();
        stDate.set(Calendar.DAY_OF_MONTH, 1);
        // Called after every view is bound, because loadData writes to the chart and all the
        // header text views.
        loadData();
        return view;
    }

    /**
     * Reads the monthly summary row for this device whose Date equals stDate in yyMMdd form; only
     * the first match is used. It relies on userModel having been set by loadData.
     */
    private void loadHeader() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String queryDate = sdf.format(stDate.getTime());

        List<DeviceMonthlyModel> items = DeviceMonthlyModel.find(DeviceMonthlyModel.class,
                "Device_id = ? and Date = ?",
                String.valueOf(userModel.Device.getId()),
                queryDate);

        Log.d(TAG, "loadHeader " + queryDate + " count " + items.size());
        if (items.size() > 0) {

            DeviceMonthlyModel item = items.get(0);

            Log.d(TAG, String.format("Item %s %d %d %d",
                    item.Date,
                    item.Steps,
                    item.Distance,
                    item.Calories));
            txtCenterTotal.setText(String.format("%d", item.Steps));
            // The average divides by the full length of the month, not by the days elapsed. For
            // example, 62000 steps in a 31-day month shows 2000; integer division drops any
            // remainder.
            int days = stDate.getActualMaximum(Calendar.DATE);
            txtCenter.setText(String.format("%d", item.Steps / days));
            txtLeft.setText(String.format("%d", item.Calories));
            // Distance goes through Global.ConvDistance with the device unit and is shown with one
            // decimal place.
            txtRight.setText(String.format("%.1f", Global.ConvDistance(item.Distance, userModel.Device.Unit)));

        } else {
            txtCenterTotal.setText("0");
            txtCenter.setText("0");
            txtLeft.setText("0");
            txtRight.setText("0");
        }
        txtRightUnit.setText(units[userModel.Device.Unit]);
    }

    /**
     * len is the number of days in stDate's month, for example 29 for a leap-year February. It
     * sizes both the date range and the chart.
     */
    private void loadData() {
        int len = stDate.getActualMaximum(Calendar.DATE);

        // enDate copies stDate and then jumps to the last day of the same month, giving an
        // inclusive range such as the 1st to the 30th.
        enDate = Calendar.getInstance();
        enDate.setTime(stDate.getTime());
        enDate.set(Calendar.DATE, len);
        userModel = UserModel.GetDefaultUser();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");

        // Dates are fixed-width yyMMdd strings, so the >= and <= string comparisons select the
        // month's days; rows come back sorted by Date.
        List<DeviceDailyModel> items = DeviceDailyModel.find(DeviceDailyModel.class,
                "Device_id = ? and Date >= ? and Date <= ?",
                new String[]{String.valueOf(userModel.Device.getId()),
                        sdf.format(stDate.getTime()),
                        sdf.format(enDate.getTime())},
                null, "Date", null);

        // One slot per calendar day; a row dated the 15th lands at index 14.
        int[] ChartDatas = new int[len];
        int maxValue = 0;
        for (DeviceDailyModel item : items) {
            int index = Global.ConvDbDateToDate(item.Date).get(Calendar.DATE) - 1;
            // Using += sums several daily rows that share the same day instead of keeping only the
            // last one.
            ChartDatas[index] += item.Steps;

        }


        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // Bar x values are zero-based day indices, and getFormattedValue adds 1 back when drawing
        // the labels.
        for (int i = 0; i < ChartDatas.length; i++) {
            yVals1.add(new BarEntry(i, ChartDatas[i]));

            maxValue = Math.max(maxValue, ChartDatas[i]);

        }


        // On later loads the existing data set is reused and only its values are replaced. Both
        // the data and the chart must be notified before invalidate for the new bars to be
        // measured and drawn.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            // First build: a single white, highlightable data set with no legend label. The 2500
            // ms rise animation plays only on this path.
            BarDataSet set1;

            set1 = new BarDataSet(yVals1, "");

            set1.setColor(getResources().getColor(R.color.colorWhite));
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(true);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            mChart.animateY(2500);

            data.setDrawValues(false);

            mChart.setData(data);
            mChart.setFitBars(true);
        }

        txtCurrentDate.setText(Global.ConvDateToString(stDate, "yyyy/MM"));

        mChart.setDrawBarShadow(false);

        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);
        // scaling can now only be done on x- and y-axis
        // separately
        mChart.setPinchZoom(false);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(this);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8f);
        leftAxis.setAxisMinimum(0f);

        // Keeps the axis at least 6000 tall so quiet months are not stretched. A best day of 4500
        // gives an axis of 6000, while 9000 gives 9000.
        leftAxis.setAxisMaximum(Math.max(maxValue, 6000));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);


        // The marker view is bound to the chart so its popup can be kept inside the chart bounds.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart


        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Header and list run last because they read the userModel fetched above.
        loadHeader();
        loadItems();

    }


    /**
     * Loads every monthly record for the device regardless of the displayed month, ordered by Date
     * descending, then tells the list to redraw.
     */
    private void loadItems() {
        listItems = DeviceMonthlyModel.find(DeviceMonthlyModel.class,
                "Device_id = ?",
                new String[]{String.valueOf(userModel.Device.getId())},
                null, "Date Desc", null);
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

    /**
     * Calendar.add carries across years, so stepping back from January shows December of the
     * previous year.
     */
    private void btnPrevProcess() {

        stDate.add(Calendar.MONTH, -1);

        loadData();
    }

    private void btnNextProcess() {

        stDate.add(Calendar.MONTH, 1);

        loadData();

    }

    /**
     * Replaces stDate with a new Calendar built from the row's stored Date, then reloads the
     * chart, header and list for that month.
     */
    private void listItemClick(int position) {
        Log.d(TAG, "listItemClick");
        DeviceMonthlyModel item = listItems.get(position);
        stDate = Global.ConvDbDateToDate(item.Date);
        loadData();
    }

    /**
     * One listener serves four buttons, dispatched by view id; clicks on any other view do
     * nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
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
            default:

                break;
        }
    }

    /**
     * Turns a zero-based bar index into a day-of-month label: 0 becomes "1", and 14.0 becomes
     * "15".
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        return String.format("%d", (int) (1f + value));
    }


    /**
     * Builds list rows from the enclosing fragment's listItems, so changes only appear after
     * loadItems calls notifyDataSetChanged.
     */
    private class listAdapter extends BaseAdapter {
        Context context;
        StepsMonthChartsFragment parent;
        LayoutInflater inflater;

        public listAdapter(Context context, StepsMonthChartsFragment parent) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.parent = parent;
        }

        @Override
        public int getCount() {
            // Guards against the window before loadItems first assigns the list.
            return (parent.listItems != null) ? parent.listItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return parent.listItems.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as its id, since rows have no other stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            ViewGroup vg;

            // Reuses a recycled row when one is offered and inflates a new one only when needed.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_activity_list_item, null);
            }

            DeviceMonthlyModel item = (DeviceMonthlyModel) getItem(position);

            TextView txtTitle = (TextView) vg.findViewById(R.id.txt_title);
            txtTitle.setText(Global.ConvDbDateToString(item.Date, "yyyy/MM"));

            TextView txtData = (TextView) vg.findViewById(R.id.txt_data);
            TextView txtDataUnit = (TextView) vg.findViewById(R.id.txt_data_unit);
            txtData.setText(String.valueOf(item.Steps));
            txtDataUnit.setText(getString(R.string.steps));

            Button btnType = (Button) vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.ic_list_steps);
            Button btnCrown = (Button) vg.findViewById(R.id.btn_crown);
            // days is the length of the row's own month.
            int days = Global.ConvDbDateToDate(item.Date).getActualMaximum(Calendar.DATE);
            // The crown shows only for step-type targets, and only when the month's steps reach
            // Target.toValue() times the month's length. For example, a value of 10000 in a 30-day
            // month needs 300000 steps.
            if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_STEP) {

                if (item.Steps >= userModel.Device.Target.toValue() * days)
                    btnCrown.setVisibility(View.VISIBLE);
                else
                    btnCrown.setVisibility(View.GONE);

            } else
                btnCrown.setVisibility(View.GONE);

            return vg;
        }
    }



}
