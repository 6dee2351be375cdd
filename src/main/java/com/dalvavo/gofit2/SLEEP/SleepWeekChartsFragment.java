/*
 * Shows one Sunday-to-Saturday week of sleep as a stacked bar chart, with a list of stored weekly
 * records and their per-day averages below it. onCreateView wires the views, moves stDate to the
 * Sunday of the current week and calls loadData. loadData queries that week's daily records, fills
 * seven weekday slots, updates or creates the chart data, styles the axes and marker, and then
 * reloads the weekly list through loadItems. The prev/next buttons shift the dates by a week and
 * call loadData again, and tapping a row replaces the dates with that record's start and end. The
 * fragment also formats the x-axis labels, and the adapter reads listItems straight from the
 * fragment.
 */
package com.dalvavo.gofit2.SLEEP;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.DeviceDailyModel;
import com.dalvavo.gofit2.MODEL.DeviceWeeklyModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.Global;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleepWeekChartsFragment extends Fragment implements View.OnClickListener, IAxisValueFormatter {

    private static final String TAG = SleepWeekChartsFragment.class.getSimpleName();
    BarChart mChart;
    TextView txtCurrentDate;
    TextView txtListTitle;
    /**
     * Its Device id scopes every daily and weekly query below, so it must be set before loadData
     * runs.
     */
    UserModel userModel;
    ListView listView;
    List<DeviceWeeklyModel> listItems;
    /**
     * Ordered Sunday first, so the index matches DAY_OF_WEEK minus one and the chart slot numbers
     * used in loadData.
     */
    String[] mWeekAxisValues;
    private listAdapter listAdapter;
    Calendar stDate;
    Calendar enDate;
    /**
     * One color per stacked segment, in the same order as the Y arrays built in loadData: deep,
     * light, awake.
     */
    private int[] colorTB = {
            Color.rgb(219, 153, 29),
            Color.rgb(45, 170, 189),
            Color.rgb(245, 252, 206)
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_sleep_daycharts, container, false);

        userModel = UserModel.GetDefaultUser();
        mWeekAxisValues = new String[]{getString(R.string.sun), getString(R.string.mon), getString(R.string.tue), getString(R.string.wed), getString(R.string.thu), getString(R.string.fri), getString(R.string.sat)};
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        mChart = (BarChart) v.findViewById(R.id.chart);
        txtCurrentDate = (TextView) v.findViewById(R.id.txt_chart_current);
        txtListTitle = (TextView) v.findViewById(R.id.list_title);
        txtListTitle.setText(getString(R.string.weekly_avg));

        v.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        v.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        listView = (ListView) v.findViewById(R.id.listview);
        // The adapter must exist before loadData, because loadData ends in loadItems, which
        // notifies this adapter.
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);
        stDate = Calendar.getInstance();
        stDate.setFirstDayOfWeek(Calendar.SUNDAY);
        // With Sunday as the first day, setting DAY_OF_WEEK stays within the current Sunday-based
        // week, so on a Wednesday the date moves back three days rather than forward. The time of
        // day is kept.
        stDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        loadData();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            listItemClick(position);
        }
    };

    private void loadData() {

        // Both bounds are written as six-digit year, month and day strings for the Date range
        // filter.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");

        enDate = Calendar.getInstance();
        // enDate is rebuilt from stDate on every call, so any end date set earlier is replaced by
        // the Saturday of stDate's Sunday-based week.
        enDate.setTime(stDate.getTime());
        enDate.setFirstDayOfWeek(Calendar.SUNDAY);
        enDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        List<DeviceDailyModel> items = DeviceDailyModel.find(
                DeviceDailyModel.class,
                "Device_id = ? and Date >= ? and Date <= ?",
                new String[]{String.valueOf(this.userModel.Device.getId()), format.format(stDate.getTime()), format.format(enDate.getTime())},
                null,
                "Date",
                null);

        ArrayList<BarEntry> values = new ArrayList<>();
        List<ChartData> chartDatas = new ArrayList<>();

        int index = 0;
        // Seven slots with X from 0 (Sunday) to 6 (Saturday); Y stays null for days with no
        // record.
        for (int i = 0; i < 7; i++) {
            ChartData charData = new ChartData();
            charData.X = index++;
            chartDatas.add(charData);
        }

        float MaxValue = 0;
        for (DeviceDailyModel item : items) {

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives the slot.
            // Minutes become hours, so 90 deep minutes plot as 1.5. If two records fall on the
            // same weekday, the later one in Date order overwrites the earlier.
            chartDatas.get(Global.ConvDbDateToDate(item.Date).get(Calendar.DAY_OF_WEEK) - 1).Y = new float[]{(float) item.Sleep_Deep / 60,
                    (float) item.Sleep_Light / 60,
                    (float) item.Sleep_Awake / 60
            };

            Log.d(TAG, String.format("%d %d %d %d", item.Date, item.Sleep_Deep, item.Sleep_Light, item.Sleep_Awake));
            // Tracks the tallest stacked bar in hours; it only serves to raise the y-axis maximum
            // further down.
            MaxValue = Math.max(MaxValue, (float) (item.Sleep_Deep + item.Sleep_Light + item.Sleep_Awake) / 60);
        }

        for (int i = 0; i < chartDatas.size(); i++) {
            // Days without data get a BarEntry with null Y, which the marker shows as blank text.
            values.add(new BarEntry(i, chartDatas.get(i).Y));
        }

        // On later calls the existing data set is updated in place and redrawn without animation;
        // only the first call builds BarData, animates and applies the bar width.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);

            set1.setValues(values);
            set1.setColors(colorTB);

            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            BarDataSet set1;
            set1 = new BarDataSet(values, "");
            set1.setColors(colorTB);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // A width of 1.0 matches the spacing of one x unit, so neighbouring bars touch.
            data.setBarWidth(1.0f);

            mChart.animateY(1000);
            data.setDrawValues(false);

            mChart.setData(data);

            mChart.setFitBars(true);
        }

        // The end label drops the year when both ends share it.
        if (this.stDate.get(Calendar.YEAR) == this.enDate.get(Calendar.YEAR)) {
            txtCurrentDate.setText(String.format("%s-%s", Global.ConvDateToString(stDate, "yyyy/MM/dd"), Global.ConvDateToString(enDate, "MM/dd")));
        } else {
            txtCurrentDate.setText(String.format("%s-%s", Global.ConvDateToString(stDate, "yyyy/MM/dd"), Global.ConvDateToString(enDate, "yyyy/MM/dd")));
        }

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setValueFormatter(this);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8);
        leftAxis.setAxisMinimum(0);
        // The axis shows at least 8 hours; if one day totals 10.5 hours, the top becomes 10.5 so
        // the bar is not clipped.
        leftAxis.setAxisMaximum(Math.max(8, MaxValue));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new marker view is built and attached on every loadData call.
        _MarkerView mv = new _MarkerView(getActivity(), R.layout.fragment_sleep_marker_view);
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // The weekly list is reloaded after each chart load, newest start date first.
        loadItems();
    }

    private void loadItems() {

        listItems = DeviceWeeklyModel.find(
                DeviceWeeklyModel.class,
                "Device_id = ?",
                new String[]{String.valueOf(this.userModel.Device.getId())},
                null,
                "Start_date Desc",
                null);
        listAdapter.notifyDataSetChanged();
    }

    private void btnPrevProcess() {
        // Both dates move by seven days, though loadData then recomputes enDate from stDate
        // anyway.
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

        // The position indexes listItems directly, which holds because the adapter serves rows in
        // the same order.
        DeviceWeeklyModel item = listItems.get(position);
        stDate = Global.ConvDbDateToDate(item.StartDate);
        enDate = Global.ConvDbDateToDate(item.EndDate);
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
        }
    }

    /**
     * One chart slot: X is the weekday index and Y holds the deep, light and awake hours, or null
     * when empty.
     */
    private class ChartData {
        public int X;
        public float[] Y;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Indexes outside 0 to 6 get an empty label, and fractional values are truncated, so 3.0
        // and 3.7 both show the Wednesday string.
        return value < 0 ? "" : value >= 7 ? "" : mWeekAxisValues[(int) value];
    }


    public class _MarkerView extends MarkerView {

        private TextView tvContent;

        public _MarkerView(Context context, int layoutResource) {
            super(context, layoutResource);

            tvContent = (TextView) findViewById(R.id.tvContent);
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The cast relies on the chart holding only BarEntry values built in loadData.
            BarEntry barEntry = (BarEntry) e;
            // For stacked entries the array holds the three segments in deep, light, awake order,
            // each shown in hours to one decimal.
            float[] y = barEntry.getYVals();

            if (y != null) {
                String str = String.format("%.1f, %.1f, %.1f", y[0], y[1], y[2]);
                tvContent.setText(str);
            } else
                tvContent.setText("");

            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Moves the marker left by a fifth of its width and up by its full height, so it sits
            // above the touched point.
            return new MPPointF(-(getWidth() / 5), -getHeight());
        }
    }

    /**
     * Holds no data of its own; every call reads the fragment's listItems, so the list is empty
     * until loadItems has run.
     */
    private class listAdapter extends BaseAdapter {

        LayoutInflater inflater;
        SleepWeekChartsFragment parent;
        Context context;

        public listAdapter(Context context, SleepWeekChartsFragment parent) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.parent = parent;
        }

        @Override
        public int getCount() {
            // A null list, before the first load, counts as zero rows instead of throwing.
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
            View v = convertView;
            if (v != null) {
                v = (ViewGroup) v;
            } else {
                v = (ViewGroup) inflater.inflate(R.layout.fragment_sleep_list_item, null);
            }

            // Each row runs its own daily query for its start-to-end range to find how many days
            // actually recorded sleep.
            DeviceWeeklyModel item = (DeviceWeeklyModel) getItem(position);
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
            List<DeviceDailyModel> dailys = DeviceDailyModel.find(
                    DeviceDailyModel.class,
                    "Device_id = ? and Date >= ? and Date <= ?",
                    new String[]{String.valueOf(SleepWeekChartsFragment.this.userModel.Device.getId()), format.format(Global.ConvDbDateToDate(item.StartDate).getTime()), format.format(Global.ConvDbDateToDate(item.EndDate).getTime())},
                    null,
                    "Date",
                    null);

            int days = 0;
            for (DeviceDailyModel daily : dailys) {
                // Only days with some deep, light or awake minutes count, so days stored with all
                // zeros do not lower the average.
                if (daily.Sleep_Deep + daily.Sleep_Light + daily.Sleep_Awake > 0)
                    ++days;
            }
            // Avoids dividing by zero; a week with no sleep days shows its totals over a single
            // day.
            if (days == 0)
                days = 1;

            TextView txtDate = (TextView) v.findViewById(R.id.txt_date);
            txtDate.setText(String.format("%s-%s", Global.ConvDbDateToString(item.StartDate, "MM/dd"), Global.ConvDbDateToString(item.EndDate, "MM/dd")));

            // The weekly record's own totals are used, not the daily rows; the daily query only
            // supplies the divisor.
            int totalSleep = item.Sleep_Deep + item.Sleep_Light + item.Sleep_Awake;

            TextView txtTotal = (TextView) v.findViewById(R.id.txt_total);
            // Minutes become hours per counted day, so 2100 total minutes over 5 days reads 7.0
            // Hrs.
            txtTotal.setText(String.format("%.1f %s", totalSleep / (60 * (double) days), "Hrs"));

            TextView txtDeep = (TextView) v.findViewById(R.id.txt_deep);
            // The deep, light and awake lines use the same divisor, so the three averages add up
            // to the total shown above.
            txtDeep.setText(String.format("%.1f %s", item.Sleep_Deep / (60.0 * days), "Hrs"));

            TextView txtLight = (TextView) v.findViewById(R.id.txt_light);
            txtLight.setText(String.format("%.1f %s", item.Sleep_Light / (60.0 * days), "Hrs"));

            TextView txtWake = (TextView) v.findViewById(R.id.txt_wake);
            txtWake.setText(String.format("%.1f %s", item.Sleep_Awake / (60.0 * days), "Hrs"));

            return v;
        }
    }

}
