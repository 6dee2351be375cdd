/*
 * Shows one day of calorie data: a 24-bar hourly chart, a header with that day's calorie, distance
 * and step totals, and a list of every stored daily record, newest first. stDate holds the
 * selected day. The prev and next buttons move it by one day, tapping a list row jumps to that
 * row's date, and each change reruns loadData, which rebuilds the chart and then calls loadHeader
 * and loadItems. Every query filters DeviceDailyModel or DeviceRawModel records by the default
 * user's device id, and the day queries also by a yyMMdd date string. The left and right buttons
 * open the distance and steps history screens.
 */
package com.dalvavo.gofit2.STEPS.calories_history;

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
import com.dalvavo.gofit2.MODEL.DeviceRawModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.MyMarkerView;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceHistoryActivity;
import com.dalvavo.gofit2.STEPS.steps_history.StepsHistoryActivity;
import com.dalvavo.gofit2.Utils.Global;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CaloriesDayChartsFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = CaloriesDayChartsFragment.class.getSimpleName();

    UserModel userModel;
    /**
     * Indexed by the device Unit value, so index 0 is the km label and 1 the miles label. The same
     * index is passed to Global.ConvDistance, so the label and the converted number agree.
     */
    String[] units;
    /**
     * stDate is the day on display. It starts as the current date in onCreateView and is moved by
     * the buttons and list taps.
     */
    Calendar stDate, enDate;
    BarChart mChart;
    TextView txtCurrentDate;
    Button btnCenter, btnLeft, btnRight;
    TextView txtCenterTotal, txtCenterUnit, txtLeft, txtLeftUnit, txtRight, txtRightUnit;
    ListView listView;
    /**
     * Filled by loadItems. The adapter reads it through its parent reference and reports zero rows
     * while it is still null.
     */
    List<DeviceDailyModel> listItems;
    private listAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_steps_daycharts, container, false);
        units = new String[]{
                getString(R.string.km),
                getString(R.string.miles)
        };
        // Read once when the view is built, so the unit label set below and every later query use
        // this model's device.
        userModel = UserModel.GetDefaultUser();

        mChart = (BarChart) view.findViewById(R.id.chart);
        txtCurrentDate = (TextView) view.findViewById(R.id.txt_chart_current);

        btnCenter = (Button) view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_kcal_s);
        txtCenterTotal = (TextView) view.findViewById(R.id.txt_center);
        txtCenterUnit = (TextView) view.findViewById(R.id.txt_center_unit);
        txtCenterUnit.setText(getString(R.string.kcal));


        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_distance_n);
        btnLeft.setOnClickListener(this);
        txtLeft = (TextView) view.findViewById(R.id.txt_left);
        txtLeftUnit = (TextView) view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(units[userModel.Device.Unit]);
        Log.e("Marker", "===========CaloriesDayChartsFragment===userModel.Device.Unit===" + userModel.Device.Unit);

        btnRight = (Button) view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_steps_n);
        btnRight.setOnClickListener(this);
        txtRight = (TextView) view.findViewById(R.id.txt_right);
        txtRightUnit = (TextView) view.findViewById(R.id.txt_right_unit);
        txtRightUnit.setText(R.string.steps);

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);


        listView = (ListView) view.findViewById(R.id.listview);
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // Must be set before loadData, which formats it into the query date.
        stDate = Calendar.getInstance();
        loadData();
        return view;
    }

    /**
     * Binds each DeviceDailyModel to a row, reusing convertView when the list offers one. A crown
     * marks days that met a calorie target.
     */
    private class listAdapter extends BaseAdapter {
        CaloriesDayChartsFragment parent;
        Context context;
        LayoutInflater inflater;

        public listAdapter(Context context, CaloriesDayChartsFragment parent) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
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

            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_activity_list_item, null);
            }
            DeviceDailyModel daily = (DeviceDailyModel) getItem(position);
            TextView txtTitle = (TextView) vg.findViewById(R.id.txt_title);
            // The stored date string is reformatted to month/day for the row title.
            txtTitle.setText(Global.ConvDbDateToString(daily.Date, "MM/dd"));

            TextView txtData = (TextView) vg.findViewById(R.id.txt_data);
            TextView txtDataUnit = (TextView) vg.findViewById(R.id.txt_data_unit);
            {
                txtData.setText(String.valueOf(daily.Calories));
                txtDataUnit.setText(getString(R.string.kcal));
            }

            Button btnType = (Button) vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.icon_steps_kcal_n);

            Button btnCrown = (Button) vg.findViewById(R.id.btn_crown);
            // The crown shows only under a calorie target and only when that day's calories reach
            // it. With a target of 300, a day of 300 kcal shows it (>=) and 299 hides it. Hiding
            // it explicitly in the other branches matters because a reused row may still have it
            // visible.
            if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_CALORIES) {
                if (daily.Calories >= userModel.Device.Target.toValue()) {
                    btnCrown.setVisibility(View.VISIBLE);
                } else {
                    btnCrown.setVisibility(View.GONE);
                }
            } else {
                btnCrown.setVisibility(View.GONE);
            }


            return vg;
        }
    }

    /**
     * Fills the header from the daily summary stored for stDate, using only the first match.
     * Distance is converted to the user's unit and shown with one decimal. With no summary, all
     * three fields read 0.
     */
    private void loadHeader() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String queryDate = sdf.format(stDate.getTime());
        List<DeviceDailyModel> dailys = DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ? and Date = ?",
                String.valueOf(userModel.Device.getId()), queryDate);
        Log.d(TAG, "loadDailyHeader " + queryDate + " count " + dailys.size());
        if (dailys.size() > 0) {
            DeviceDailyModel daily = dailys.get(0);
            Log.d(TAG, String.format("Daily %s %d %d %d", daily.Date, daily.Steps, daily.Distance, daily.Calories));
            txtRight.setText(String.format("%d", daily.Steps));
            txtCenterTotal.setText(String.format("%d", daily.Calories));

            txtLeft.setText(String.format("%.1f", Global.ConvDistance(daily.Distance, userModel.Device.Unit)));
        } else {
            txtCenterTotal.setText("0");
            txtLeft.setText("0");
            txtRight.setText("0");
        }

    }

    private void loadData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String queryDate = sdf.format(stDate.getTime());
        // Raw rows come back ordered by Time, though the hourly sums below do not depend on that
        // order.
        List<DeviceRawModel> raws = DeviceRawModel.find(DeviceRawModel.class, "Device_id = ? and Date = ?",
                new String[]{String.valueOf(userModel.Device.getId()), queryDate}, null, "Time", null);

        int ChartDatas[] = new int[24];
        int hour = 0;
        int maxValue = 0;

        // Sum the calories per hour of the day (Time is stored as HHmmss)
        for (DeviceRawModel raw : raws) {
            // Dividing the HHmmss integer by 10000 drops minutes and seconds, so 143015 / 10000 =
            // 14 and that row adds to the 14:00 bar.
            hour = raw.Time / 10000;
            ChartDatas[hour] += raw.Calories;
        }
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        // Every hour gets an entry, including empty ones, so the chart always has 24 bars at x 0
        // to 23. maxValue tracks the tallest bar for the axis limit below.
        for (int i = 0; i < ChartDatas.length; i++) {
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            maxValue = Math.max(maxValue, ChartDatas[i]);
        }

        // After the first load, the existing data set is kept and only its values are swapped.
        // notifyDataChanged recomputes the data bounds, notifyDataSetChanged updates the chart,
        // and invalidate redraws it.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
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

            // The 2.5 second rise animation runs only when the chart is first built, not on later
            // date changes.
            mChart.animateY(2500);
            data.setDrawValues(false);
            mChart.setData(data);
            mChart.setFitBars(true);

        }


        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        txtCurrentDate.setText(sdf1.format(stDate.getTime()));


        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8f);
        leftAxis.setAxisMinimum(0.0f);

        // Under a calorie target, the axis top is the larger of the tallest hour and the target. A
        // target of 500 with a tallest bar of 120 gives a top of 500, and bars of 600 give 600.
        // Other target types use only the tallest hour.
        if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_CALORIES) {
            if (maxValue > userModel.Device.Target.toValue()) {
                leftAxis.setAxisMaximum(maxValue);
            } else {
                leftAxis.setAxisMaximum(userModel.Device.Target.toValue());
            }
        } else {
            leftAxis.setAxisMaximum(maxValue);
        }
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new marker is built on each load and replaces the one already set on the chart.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart


        Legend legend = mChart.getLegend();
        legend.setEnabled(false);

        // Header and list are refreshed after the chart, so every date change updates all three
        // views together.
        loadHeader();
        loadItems();
    }

    private void loadItems() {
        // Loads all daily records for the device, not just the selected day's, sorted by the Date
        // string in descending order. For yyMMdd strings this puts the newest day first.
        listItems = DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ?",
                new String[]{String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    private void btnLeftProcess() {
        startActivity(new Intent(getActivity(), DistanceHistoryActivity.class));
    }

    private void btnRightProcess() {
        startActivity(new Intent(getActivity(), StepsHistoryActivity.class));
    }

    private void btnPrevProcess() {
        // Calendar.add carries over month and year, so one day back from 1 March lands on the last
        // day of February.
        stDate.add(Calendar.DATE, -1);
        loadData();
    }

    private void btnNextProcess() {
        stDate.add(Calendar.DATE, 1);
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_chart_next:
                btnNextProcess();
                break;

            case R.id.btn_chart_prev:
                btnPrevProcess();
                break;

            case R.id.btn_left:
                btnLeftProcess();
                break;

            case R.id.btn_right:
                btnRightProcess();
                break;
            default:
                break;
        }

    }

    private void listItemClick(int position) {
        Log.d(TAG, "listItemClick");
        DeviceDailyModel daily = listItems.get(position);
        // Moves stDate to the tapped row's date, so the chart and header show that day while the
        // list still holds every record.
        stDate = Global.ConvDbDateToDate(daily.Date);
        loadData();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            listItemClick(position);
        }
    };
}
