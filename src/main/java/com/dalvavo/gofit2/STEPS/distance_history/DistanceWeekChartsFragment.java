/*
 * Shows one Sunday-to-Saturday week of distance as a seven-bar chart, with that week's stored
 * totals in a header and a list of every stored week below. onCreateView sets stDate and enDate to
 * the current week and calls loadData. loadData reads the daily records in that range, fills the
 * bars, date label and axes, then calls loadHeader for the weekly totals and loadItems for the
 * list. The previous and next buttons shift both dates by one week, and a list tap replaces them
 * with the stored week's dates; each path ends in loadData. Distances pass through
 * Global.ConvDistance with the user's unit before they are shown.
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

import com.dalvavo.gofit2.MODEL.DeviceDailyModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.DeviceWeeklyModel;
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
 * The fragment is its own click listener for the four buttons and its own x-axis formatter, so the
 * axis labels come from getFormattedValue below.
 */
public class DistanceWeekChartsFragment extends Fragment implements View.OnClickListener, IAxisValueFormatter {

    private static final String TAG = DistanceWeekChartsFragment.class.getSimpleName();

    BarChart mChart;

    TextView txtCurrentDate;

    Button btnCenter; TextView txtCenterTotal, txtCenterTitle, txtCenter, txtCenterUnit;
    Button btnLeft; TextView txtLeft, txtLeftUnit;
    Button btnRight; TextView txtRight, txtRightUnit;

    ListView listView;
    /**
     * The adapter reads listItems back through its parent reference, so the list shows whatever
     * loadItems last stored.
     */
    private listAdapter listAdapter;

    /**
     * Null until the first loadItems; the adapter's getCount treats null as zero rows.
     */
    List<DeviceWeeklyModel> listItems;

    /**
     * Bounds of the shown week, read by loadData and loadHeader; the prev and next buttons change
     * them in place, and a list tap replaces them.
     */
    Calendar stDate, enDate;

    /**
     * Indexed by userModel.Device.Unit, so that value must be 0 for km or 1 for miles.
     */
    String[] units;
    /**
     * Index 0 is Sunday, matching the DAY_OF_WEEK minus one slot used for the bars.
     */
    String[] mWeekAxisValues;

    UserModel userModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_distance_weekchart, container, false);

        units = new String[] {
                getString(R.string.km),
                getString(R.string.miles),
        };

        mWeekAxisValues = new String[] {
                getString(R.string.sun),
                getString(R.string.mon),
                getString(R.string.tue),
                getString(R.string.wed),
                getString(R.string.thu),
                getString(R.string.fri),
                getString(R.string.sat),
        };

        userModel = UserModel.GetDefaultUser();

        mChart = view.findViewById(R.id.chart);
        txtCurrentDate = view.findViewById(R.id.txt_chart_current);

        btnCenter = view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_distance_s);
        txtCenterTotal = view.findViewById(R.id.txt_toal);
        txtCenterTitle = view.findViewById(R.id.txt_avg_title);
        txtCenterTitle.setText(getString(R.string.day_avg));
        txtCenter = view.findViewById(R.id.txt_avg);
        txtCenterUnit = view.findViewById(R.id.txt_avg_unit);
        // The unit label is set once here and is not updated on later loads.
        txtCenterUnit.setText(units[userModel.Device.Unit]);

        btnLeft = view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_steps_n);
        btnLeft.setOnClickListener(this);
        txtLeft = view.findViewById(R.id.txt_left);
        txtLeftUnit = view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(getString(R.string.steps));
        btnRight = view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_kcal_n);
        btnRight.setOnClickListener(this);
        txtRight = view.findViewById(R.id.txt_right);
        txtRightUnit = view.findViewById(R.id.txt_right_unit);
        txtRightUnit.setText(getString(R.string.kcal));

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        listView = (ListView)    view.findViewById(R.id.listview);
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // current week: Sunday to Saturday
        stDate = Calendar.getInstance();
        // The first day is set before the day of week so the week resolves from Sunday; on a
        // Wednesday stDate moves back three days and enDate forward three, keeping the current
        // time of day.
        stDate.setFirstDayOfWeek(Calendar.SUNDAY);
        stDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        enDate = Calendar.getInstance();
        enDate.setFirstDayOfWeek(Calendar.SUNDAY);
        enDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

        // Must run after the views and the adapter are assigned, because it fills them and calls
        // loadHeader and loadItems.
        loadData();

        return view;
    }

    private void loadHeader() {
        // Dates are stored as yyMMdd strings, and the weekly record is matched only when its start
        // date equals stDate exactly.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyMMdd");
        String date = formatter1.format(stDate.getTime());
        List<DeviceWeeklyModel> items = DeviceWeeklyModel.find(DeviceWeeklyModel.class
                , "Device_id = ? and Start_date = ?"
                , String.valueOf(userModel.Device.getId())
                , date
        );
        Log.d(TAG, "loadHeader " + date + " count " + items.size());
        // When several records match, only the first is shown.
        if (items.size() > 0) {
            DeviceWeeklyModel item = items.get(0);

            Log.d(TAG, String.format("item %s %d %d %d"
                        , item.StartDate
                        , item.Steps
                        , item.Distance
                        , item.Calories
                    )
            );

            // The stored distance is converted to the user's unit before both the total and the
            // average are formatted.
            double distance = Global.ConvDistance(item.Distance, userModel.Device.Unit);

            txtLeft.setText(String.format("%d", item.Steps));
            txtRight.setText(String.format("%d", item.Calories));

            txtCenterTotal.setText(String.format("%.2f", distance));
            // The average always divides by seven, whatever the number of days with data; a total
            // of 14.00 shows 2.00.
            txtCenter.setText(String.format("%.2f", distance/7.0));
        }
        else {
            // Without a weekly record all four fields are reset, so values from the previous week
            // do not stay on screen.
            txtCenterTotal.setText("0");
            txtCenter.setText("0");
            txtLeft.setText("0");
            txtRight.setText("0");
        }

    }

    private void loadData() {

        SimpleDateFormat formatter1 = new SimpleDateFormat("yyMMdd");
        // Dates are compared as fixed-width yyMMdd strings, which keeps the range filter in
        // calendar order for dates sharing a century.
        List<DeviceDailyModel> items = DeviceDailyModel.find(DeviceDailyModel.class
                        , "Device_id = ? and Date >= ? and Date <= ?"
                        , new String[]{String.valueOf(userModel.Device.getId()), formatter1.format(stDate.getTime()), formatter1.format(enDate.getTime())}
                        , null
                        , "Date"  // order by
                        , null
                );

        // One slot per weekday: Sunday (DAY_OF_WEEK 1) fills slot 0 and Saturday (7) fills slot 6.
        // Several records on the same day add together.
        float[] ChartDatas = new float[7];
        float maxValue = 0;

        for (DeviceDailyModel item: items) {
            Calendar c = Global.ConvDbDateToDate(item.Date);
            int d = c.get(Calendar.DAY_OF_WEEK);
            ChartDatas[d - 1] += Global.ConvDistance(item.Distance, userModel.Device.Unit);
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < ChartDatas.length; i++) {
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            maxValue = Math.max(maxValue, ChartDatas[i]);
        }

        // On later loads only the values of the existing data set change, so the colour, highlight
        // and animation settings in the else branch apply just to the first build.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet)mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);

            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        } else {
            BarDataSet set1 = new BarDataSet(yVals1, "");
            set1.setColor(getResources().getColor(R.color.colorWhite));
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(true);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // The grow animation plays only when the chart is first given data.
            mChart.animateY(2500);

            data.setDrawValues(false);
            mChart.setData(data);

            mChart.setFitBars(true);
        }


        SimpleDateFormat formatter;

        // Both branches start the label with the full date; the end date drops its year when both
        // ends share a year, as in yyyy/MM/dd-MM/dd, and keeps it across New Year.
        if (stDate.get(Calendar.YEAR) == enDate.get(Calendar.YEAR)) {
            formatter = new SimpleDateFormat("yyyy/MM/dd");
            formatter1 = new SimpleDateFormat("MM/dd");
        }
        else {
            formatter = new SimpleDateFormat("yyyy/MM/dd");
            formatter1 = new SimpleDateFormat("yyyy/MM/dd");
        }


        txtCurrentDate.setText(String.format("%s-%s", formatter.format(stDate.getTime()), formatter1.format(enDate.getTime())));


        // draw chart
        mChart.setDrawBarShadow(false);
        // These chart and axis settings are applied again on every load.
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        mChart.setPinchZoom(false);

        // draw data
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(this);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8);

        // With a distance target, the axis top is the larger of the tallest bar and the target; a
        // target of 5 with a tallest bar of 3.2 gives 5, and a tallest bar of 6 gives 6. Other
        // target types use the tallest bar.
        leftAxis.setAxisMinimum(0f);
        if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_DISTANCE) {

            if (maxValue > userModel.Device.Target.toValue()) {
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

        // A new marker is built and attached on each load.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // The header and the list are refreshed after the chart, with the same week and device.
        loadHeader();
        loadItems();
    }

    private void loadItems() {
        // Every weekly record of the device, newest start date first; list positions index
        // straight into this list in listItemClick and the adapter.
        listItems = DeviceWeeklyModel.find(DeviceWeeklyModel.class
                , "Device_id = ?"
                , new String[]{String.valueOf(userModel.Device.getId())}
                , null
                , "Start_date Desc"
                , null
        );
        listAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The tapped position is passed on unchanged as an index into listItems.
            listItemClick(position);
        }
    };

    private void btnLeftProcess() {
        Intent intent = new Intent(getActivity(), StepsHistoryActivity.class);
        startActivity(intent);
    }

    private void btnRightProcess() {
        Intent intent = new Intent(getActivity(), CaloriesHistoryActivity.class);
        startActivity(intent);
    }

    private void btnPrevProcess() {
        // Both ends move by a week, so the seven-day span stays intact across month and year ends.
        stDate.add(Calendar.WEEK_OF_YEAR, -1);
        enDate.add(Calendar.WEEK_OF_YEAR, -1);
        loadData();
    }

    private void btnNextProcess() {
        stDate.add(Calendar.WEEK_OF_YEAR, 1);
        enDate.add(Calendar.WEEK_OF_YEAR, 1);
        loadData();
    }

    private void listItemClick(int position) {

        Log.d(TAG, "listItemClick");

        DeviceWeeklyModel item = listItems.get(position);

        // The Calendar objects are replaced with ones parsed from the stored record, and the bars
        // are still placed by weekday within that range.
        stDate = Global.ConvDbDateToDate(item.StartDate);
        enDate = Global.ConvDbDateToDate(item.EndDate);

        loadData();
    }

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

    @Override
    public String getFormattedValue(float value, AxisBase axis) { return mWeekAxisValues[(int) value]; }


    /**
     * Builds one row per stored week from the parent's listItems.
     */
    private class listAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        DistanceWeekChartsFragment parent;

        public listAdapter(Context context, DistanceWeekChartsFragment parent) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.parent = parent;
        }

        @Override
        public int getCount() {
            // Zero rows before the first loadItems, when listItems is still null.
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
            // A recycled row is reused, and every field below is set again, so no value from an
            // earlier week is left behind.
            if (convertView != null) {
                vg = (ViewGroup)convertView;
            }
            else {
                // Inflated without a parent view group.
                vg = (ViewGroup)inflater.inflate(R.layout.fragment_activity_list_item, null);
            }

            // Rows follow the newest-first order of loadItems.
            DeviceWeeklyModel item = (DeviceWeeklyModel)getItem(position);

            TextView txtTitle = vg.findViewById(R.id.txt_title);
            txtTitle.setText(
                    String.format("%s-%s"
                            , Global.ConvDbDateToString(item.StartDate, "MM/dd")
                            , Global.ConvDbDateToString(item.EndDate, "MM/dd")
                    )
            );

            TextView txtData = vg.findViewById(R.id.txt_data);
            TextView txtDataUnit = vg.findViewById(R.id.txt_data_unit);

            // The row and the crown check below use the distance converted to the user's unit.
            double dist = Global.ConvDistance(item.Distance, userModel.Device.Unit);
            txtData.setText(String.format("%.2f", dist));
            // Each row carries the same unit label, taken from the user's unit setting.
            txtDataUnit.setText(units[userModel.Device.Unit]);

            Button btnType = vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.ic_list_distance);

            // crown shown when the week reaches seven times the daily distance target
            Button btnCrown = vg.findViewById(R.id.btn_crown);
            if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_DISTANCE) {
                // The week's converted distance is compared with seven daily targets. A target of 5
                // needs at least 35.
                if (dist >= userModel.Device.Target.toValue() * 7) {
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
