/*
 * Shows one month of calorie data for the default user's device as a bar chart, with a header of
 * monthly totals and a list of every stored month below it. onCreateView wires the views, sets
 * stDate to the first day of the current month and calls loadData. loadData rebuilds the chart for
 * stDate's month, then calls loadHeader and loadItems. The prev/next buttons and list taps move
 * stDate and call loadData again. The inner adapter reads the fragment's listItems directly, so
 * that list must be replaced before the adapter is notified.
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
import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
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
 * Implements IAxisValueFormatter so the fragment labels its own chart x axis, and OnClickListener
 * so one onClick handles every button.
 */
public class CaloriesMonthChartsFragment extends Fragment
        implements View.OnClickListener, IAxisValueFormatter {
    private static final String TAG = CaloriesMonthChartsFragment.class.getSimpleName();

    TextView txtCurrentDate, txtCenterTotal, txtCenterTitle, txtCenter, txtCenterUnit, txtLeft, txtLeftUnit, txtRight, txtRightUnit;
    Button btnLeft, btnCenter, btnRight;
    BarChart mChart;
    /**
     * Indexed by userModel.Device.Unit: 0 selects the km string and 1 the miles string.
     */
    String[] units;

    /**
     * Built with a reference to this fragment so it can read listItems when the ListView asks for
     * rows.
     */
    private CaloriesMonthChartsFragment.listAdapter listAdapter;
    ListView listView;

    UserModel userModel;
    /**
     * Null until the first loadItems call; the adapter's getCount treats null as an empty list.
     */
    List<DeviceMonthlyModel> listItems;
    /**
     * stDate selects the month being shown; loadData sets enDate to the last day of that same
     * month.
     */
    Calendar stDate, enDate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calories_monthchart, container, false);

        units = new String[]{getString(R.string.km), getString(R.string.miles)};
        userModel = UserModel.GetDefaultUser();
        mChart = view.findViewById(R.id.chart);
        txtCurrentDate = view.findViewById(R.id.txt_chart_current);
        //center summary value: average calories value
        btnCenter = view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_kcal_s);
        txtCenterTotal = view.findViewById(R.id.txt_toal);

        txtCenterTitle = view.findViewById(R.id.txt_avg_title);
        txtCenterTitle.setText(getString(R.string.day_avg));
        txtCenter = view.findViewById(R.id.txt_avg);
        txtCenterUnit = view.findViewById(R.id.txt_avg_unit);
        txtCenterUnit.setText(getString(R.string.kcal));

        //left summary  value: distance
        btnLeft = view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_distance_n);

        btnLeft.setOnClickListener(this);
        txtLeft = view.findViewById(R.id.txt_left);
        txtLeftUnit = view.findViewById(R.id.txt_left_unit);
        // The distance unit label follows the device setting, matching the conversion done later
        // in loadHeader.
        txtLeftUnit.setText(units[userModel.Device.Unit]);

        Log.e("Marker", "=========== CaloriesMonthChartsFragment===userModel.Device.Unit==:="+userModel.Device.Unit);
        //right summary value: steps
        btnRight = view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_steps_n);
        btnRight.setOnClickListener(this);
        txtRight = view.findViewById(R.id.txt_right);
        txtRightUnit = view.findViewById(R.id.txt_right_unit);

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        //list view
        listView = view.findViewById(R.id.listview);
        // Passing the fragment lets the adapter see listItems after each reload without being
        // handed a new list.
        listAdapter = new CaloriesMonthChartsFragment.listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        stDate = Calendar.getInstance();
        // The time of day is left as it is; every query formats stDate as yyMMdd, so only the date
        // matters.
        stDate.set(Calendar.DAY_OF_MONTH, 1);
        loadData();

        return view;
    }

    private void loadHeader() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // A stDate on the first of a month formats as yyMM01, so the monthly row must be stored
        // under that exact string to be found.
        String queryDate = sdf.format(stDate.getTime());
        List<DeviceMonthlyModel> items = DeviceMonthlyModel.find(DeviceMonthlyModel.class, "Device_id = ? and Date = ?", String.valueOf(userModel.Device.getId()), queryDate);

        Log.d(TAG, "loadHeader " + queryDate + " count "+ items.size());
        if (items.size() > 0) {
            DeviceMonthlyModel item = items.get(0);
            Log.d(TAG, String.format("item %s %d %d %d", item.Date, item.Steps, item.Distance, item.Calories));
            // The month length in days is the divisor for the daily average below.
            int days = stDate.getActualMaximum(Calendar.DAY_OF_MONTH);

            txtRight.setText(String.format("%d", item.Steps));

            txtCenterTotal.setText(String.format("%d", item.Calories));
            // The stored distance is converted to the device's unit and shown with one decimal.
            txtLeft.setText(String.format("%.1f", Global.ConvDistance(item.Distance, userModel.Device.Unit)));
            // Integer division truncates the average: 3100 kcal over 31 days shows 100, and so
            // does 3129.
            txtCenter.setText(String.format("%d", item.Calories / days));
        } else {
            txtCenterTotal.setText("0");
            txtCenter.setText("0");
            txtLeft.setText("0");
            txtRight.setText("0");
        }
    }

    private void loadData() {

        int days = stDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        enDate = Calendar.getInstance();
        // enDate copies stDate and then moves to the month's last day, e.g. day 29 for February in
        // a leap year.
        enDate.setTime(stDate.getTime());
        enDate.set(Calendar.DAY_OF_MONTH, days);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // Both bounds are yyMMdd strings, which sort in the same order as the dates within one
        // century, so the range covers exactly the shown month.
        List<DeviceDailyModel> items = DeviceDailyModel.find(DeviceDailyModel.class,
                "Device_id = ? and Date >= ? and Date <= ?",
                new String[]{String.valueOf(userModel.Device.getId()), sdf.format(stDate.getTime()), sdf.format(enDate.getTime())}, null, "Date", null);

        // One slot per day of the month; days with no stored row stay at zero and show as empty
        // bars.
        int ChartDatas[] = new int[days];
        int maxValue = 0;
        for (DeviceDailyModel item : items) {
            // The slot index is day-of-month minus one, so a row dated the 5th adds to
            // ChartDatas[4]. Several rows for the same day are summed.
            ChartDatas[Global.ConvDbDateToDate(item.Date).get(Calendar.DAY_OF_MONTH) - 1] += item.Calories;
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < ChartDatas.length; i++) {
            // Bars sit at x = 0..days-1, and getFormattedValue shifts these indices back to day
            // numbers.
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            maxValue = Math.max(maxValue, ChartDatas[i]);
        }


        BarDataSet set1;

        // On later loads the existing data set is reused and only its values are swapped, so
        // colours are kept and the entry animation is not replayed.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            set1 = new BarDataSet(yVals1, "");
            set1.setColor(getResources().getColor(R.color.colorWhite));
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(true);
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            // The 2.5-second rise animation runs only when the chart gets its first data.
            mChart.animateY(2500);
            data.setDrawValues(false);
            mChart.setData(data);
            mChart.setFitBars(true);

        }
        txtCurrentDate.setText(Global.ConvDateToString(stDate, "yyyy/MM"));

        // apply styling
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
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
        // The axis top is at least 100, so a month of small values still has a scale. With a
        // maximum of 40 the axis runs 0 to 100; with 450 it ends at 450.
        leftAxis.setAxisMaximum(Math.max(maxValue, 100));
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new marker view is created and attached on every load.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        // set the marker to the chart
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // The header and the month list are refreshed after the chart, each time the shown month
        // changes.
        loadHeader();
        loadItems();
    }

    private void loadItems() {
        // Lists every month stored for the device, newest first; it does not depend on stDate.
        listItems = DeviceMonthlyModel.find(DeviceMonthlyModel.class, "Device_id = ?", new String[]{String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    private void btnLeftProcess() {
        Intent intent = new Intent(getActivity(), DistanceHistoryActivity.class);
        startActivity(intent);
    }

    private void btnRightProcess() {
        Intent intent = new Intent(getActivity(), StepsHistoryActivity.class);
        startActivity(intent);
    }

    private void btnPrevProcess() {
        // Calendar.add rolls the year when needed, so one month before January is December of the
        // prior year.
        stDate.add(Calendar.MONTH, -1);
        loadData();
    }

    private void btnNextProcess() {
        stDate.add(Calendar.MONTH, 1);
        loadData();
    }

    private void listItemClick(int position) {
        Log.d(TAG, "listItemClick");
        DeviceMonthlyModel item = listItems.get(position);
        // stDate is replaced by the tapped month's parsed date, and loadData then derives that
        // month's range from it.
        stDate = Global.ConvDbDateToDate(item.Date);
        loadData();
    }

    private ListView.OnItemClickListener mItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemClick(position);
        }
    };

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; ids not listed here are ignored.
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
            default:
                break;
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Converts a bar index into a day label by adding one, so index 0 reads "1".
        return String.format("%d", (int)(value + 1));
    }

    private class listAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        CaloriesMonthChartsFragment parent;

        public listAdapter(Context context, CaloriesMonthChartsFragment parent) {
            this.context = context;

            this.inflater = LayoutInflater.from(context);
            this.parent = parent;
        }


        @Override
        public int getCount() {
            // Returns zero before the first loadItems call, when listItems is still null.
            return parent.listItems != null ? parent.listItems.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return parent.listItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewGroup vg;
            // A recycled row is reused, and every field below is set again, so nothing from its
            // earlier item remains.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_activity_list_item, null);
            }

            DeviceMonthlyModel item = (DeviceMonthlyModel) getItem(i);

            TextView txtTitle = vg.findViewById(R.id.txt_title);
            txtTitle.setText(Global.ConvDbDateToString(item.Date, "yyyy/MM"));

            TextView txtData = vg.findViewById(R.id.txt_data);
            TextView txtDataUnit = vg.findViewById(R.id.txt_data_unit);
            txtData.setText(String.valueOf(item.Calories));
            txtDataUnit.setText(getString(R.string.kcal));

            Button btnType =  vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.icon_steps_kcal_n);

            Button btnCrown = vg.findViewById(R.id.btn_crown);

            // The month's length comes from the item's own date, not from stDate, because the list
            // spans all months.
            int days = Global.ConvDbDateToDate(item.Date).getActualMaximum(Calendar.DAY_OF_MONTH);
            if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_CALORIES) {
                // The crown shows when the month's calories reach the daily target times the days
                // in that month. For example, a target of 300 in a 30-day month needs at least
                // 9000.
                if (item.Calories >= userModel.Device.Target.toValue() * days) {
                    btnCrown.setVisibility(View.VISIBLE);
                } else {
                    btnCrown.setVisibility(View.GONE);
                }
            } else {
                // For any non-calorie target type the crown is hidden, so a recycled row never
                // keeps a visible crown.
                btnCrown.setVisibility(View.GONE);
            }
            return vg;
        }
    }

}
