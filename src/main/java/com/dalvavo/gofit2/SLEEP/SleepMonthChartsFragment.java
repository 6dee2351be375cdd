/*
 * Shows one calendar month of sleep as stacked bars, one per day, with a list of monthly summaries
 * shown as per-night averages. loadData creates a slot for every day of stDate's month and fills
 * the days that have a daily row with deep, light and awake hours; days without a row get bars
 * with a null stack. Tapping a bar shows a marker with its three stack values, and
 * getFormattedValue labels the x axis with day numbers. Prev/next move stDate by a month and a
 * list tap jumps to that item's month; each path re-runs loadData, which ends by reloading the
 * list.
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
import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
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

public class SleepMonthChartsFragment extends Fragment implements View.OnClickListener, IAxisValueFormatter {
    private static final String TAG = SleepMonthChartsFragment.class.getSimpleName();

    UserModel userModel;
    BarChart mChart;

    TextView txtCurrentDate;
    TextView txtListTitle;
    ListView listView;
    private listAdapter listAdapter;

    Calendar stDate;
    Calendar enDate;

    List<DeviceMonthlyModel> listItems;

    // Stacked bar colors: deep, light, awake
    private int[] colorTB = {Color.rgb(219, 153, 29), Color.rgb(45, 170, 189), Color.rgb(245, 252, 206)};

    /**
     * Per-day slot: X is the zero-based day index and Y holds the stacked hours in deep, light,
     * awake order, or null when no daily row exists for that day.
     */
    private class ChartData {
        public int X;
        public float[] Y;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the day-chart layout; only the list title set below tells the two views apart.
        View view = inflater.inflate(R.layout.fragment_sleep_daycharts, container, false);

        userModel = UserModel.GetDefaultUser();
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        mChart = view.findViewById(R.id.chart);

        txtCurrentDate = view.findViewById(R.id.txt_chart_current);
        txtListTitle = view.findViewById(R.id.list_title);
        txtListTitle.setText(getString(R.string.monthly_avg));

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        listView = view.findViewById(R.id.listview);
        listAdapter = new listAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        stDate = Calendar.getInstance();
        // Moving to day 1 makes stDate the first day of the month, which is the lower bound of the
        // month query.
        stDate.set(Calendar.DAY_OF_MONTH, 1);

        loadData();

        return view;
    }

    /**
     * Unlike the day view, this neither reloads the user nor redraws anything.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    private void loadData() {
        // The number of days in stDate's month sets both the slot count and enDate. A 30-day month
        // gives slots 0..29 and puts enDate on day 30.
        int _days = stDate.getActualMaximum(Calendar.DAY_OF_MONTH);

        enDate = Calendar.getInstance();
        enDate.setTime(stDate.getTime());
        enDate.set(Calendar.DAY_OF_MONTH, _days);

        SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
        List<DeviceDailyModel> dailyModels = DeviceDailyModel.find(DeviceDailyModel.class,
                "Device_id = ? and Date >= ? and Date <= ?",
                new String[]{String.valueOf(userModel.Device.getId()), df.format(stDate.getTime()), df.format(enDate.getTime())},
                null, "Date", null);

        ArrayList<BarEntry> values = new ArrayList<>();

        List<ChartData> chartDatas = new ArrayList<>();

        float maxValue = 0;

        int index = 0;
        // One slot is pre-created per day, so days without data still take an x position and the
        // bars line up with day numbers.
        for (int i = 0; i < _days; i++) {
            ChartData charData = new ChartData();
            charData.X = index++;

            chartDatas.add(charData);
        }

        for (DeviceDailyModel daily : dailyModels) {
            // The day of month minus one picks the slot, so a row on the 15th fills slot 14.
            // Minutes are divided by 60 to give hours.
            chartDatas.get(Global.ConvDbDateToDate(daily.Date).get(Calendar.DAY_OF_MONTH) - 1).Y = new float[]{daily.Sleep_Deep / 60f, daily.Sleep_Light / 60f, daily.Sleep_Awake / 60f};
            Log.d(TAG, String.format("%d %d %d %d", daily.Date, daily.Sleep_Deep, daily.Sleep_Light, daily.Sleep_Awake));

            // maxValue tracks the tallest nightly total in hours and is used for the axis ceiling
            // below.
            maxValue = Math.max(maxValue, (daily.Sleep_Deep + daily.Sleep_Light + daily.Sleep_Awake) / 60f);
        }

        for (int i = 0; i < chartDatas.size(); i++) {
            values.add(new BarEntry(i, chartDatas.get(i).Y));
        }

        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            // An int array of three colours is applied to the stack segments in deep, light, awake
            // order.
            set1.setColors(colorTB);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            BarDataSet set1 = new BarDataSet(values, "");

            set1.setColors(colorTB);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setBarWidth(1.f);

            mChart.animateY(1000);

            data.setDrawValues(false);
            mChart.setData(data);

            mChart.setFitBars(true);
        }

        txtCurrentDate.setText(Global.ConvDateToString(stDate, "yyyy/MM"));

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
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
        leftAxis.setAxisMinimum(0f);
        // The axis top is at least 8 hours and rises to the tallest day: a 9.5-hour maximum gives
        // 9.5, and all days under 8 hours give 8.
        leftAxis.setAxisMaximum(Math.max(8, maxValue));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new marker is built on each loadData call and replaces the previous one on the chart.
        MarkerView mv = new _MarkerView(getActivity(), R.layout.fragment_sleep_marker_view);
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        loadItems();
    }

    /**
     * Tap marker that shows the touched bar's three stack values and sits above the touched point.
     */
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
            // Days filled in loadData carry a three-value stack; days left empty have no stack and
            // show blank text.
            BarEntry barEntry = (BarEntry) e;
            float[] v = barEntry.getYVals();
            if (v != null) {
                String text = String.format("%.1f, %.1f, %.1f", v[0], v[1], v[2]);
                tvContent.setText(text);
            } else {
                tvContent.setText("");
            }

            // this will perform necessary layouting
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Moves the marker left by a sixth of its width and up by its full height, so it
            // appears above the touched point instead of covering it.
            return new MPPointF(-(getWidth() / 6), -getHeight());
        }
    }

    /**
     * Loads every monthly row for the device, newest first; the inner adapter reads the same
     * listItems field.
     */
    private void loadItems() {
        listItems = DeviceMonthlyModel.find(DeviceMonthlyModel.class,
                "Device_id = ?", new String[]{String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    private void btnPrevProcess() {
        // Calendar.add rolls into the previous year when moving back from the first month.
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
        stDate = Global.ConvDbDateToDate(item.Date);
        loadData();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemClick(position);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_chart_prev:
                btnPrevProcess();
                break;

            case R.id.btn_chart_next:
                btnNextProcess();
                break;
        }
    }

    /**
     * Turns a zero-based bar index into a one-based day number: 0 gives "1" and 29.7 gives "30".
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format("%d", (int) (1 + value));
    }

    /**
     * As an inner class, this adapter reads the fragment's listItems and userModel directly.
     */
    private class listAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public listAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (listItems != null) ? listItems.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return listItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewGroup vg;

            if (view != null) {
                vg = (ViewGroup) view;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_sleep_list_item, null);
            }

            DeviceMonthlyModel item = (DeviceMonthlyModel) getItem(position);

            SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
            // Rebuilds the item's month range, from its date to the month's last day, in the same
            // way loadData does. This runs one daily-row query each time a row is rendered.
            Calendar tmpStDate = Global.ConvDbDateToDate(item.Date);
            Calendar tmpEnDate = Calendar.getInstance();
            int _days = tmpStDate.getActualMaximum(Calendar.DAY_OF_MONTH);

            tmpEnDate.setTime(tmpStDate.getTime());
            tmpEnDate.set(Calendar.DAY_OF_MONTH, _days);

            List<DeviceDailyModel> dailyModels = DeviceDailyModel.find(DeviceDailyModel.class,
                    "Device_id = ? and Date >= ? and Date <= ?",
                    new String[]{String.valueOf(userModel.Device.getId()), df.format(tmpStDate.getTime()), df.format(tmpEnDate.getTime())},
                    null, "Date", null);
            // Average only over days that have recorded sleep
            int _avgDivider = 0;
            for (DeviceDailyModel daily : dailyModels) {
                if (daily.Sleep_Deep + daily.Sleep_Light + daily.Sleep_Awake > 0)
                _avgDivider++;
            }
            // Prevents division by zero; a month with no sleep days shows its raw totals in hours.
            if (_avgDivider == 0)
                _avgDivider = 1;

            TextView txtDate = vg.findViewById(R.id.txt_date);
            txtDate.setText(Global.ConvDbDateToString(item.Date, "yyyy/MM"));

            int totalSleep = item.Sleep_Deep + item.Sleep_Light + item.Sleep_Awake;
            TextView txtTotal = vg.findViewById(R.id.txt_total);
            // Monthly totals are in minutes and are divided by 60 times the number of nights with
            // sleep. For example, 2100 minutes over 5 nights shows "7.0 Hrs".
            txtTotal.setText(String.format("%.1f %s", totalSleep / (60. * _avgDivider), "Hrs"));

            TextView txtDeep = vg.findViewById(R.id.txt_deep);
            txtDeep.setText(String.format("%.1f %s", item.Sleep_Deep / (60. * _avgDivider), "Hrs"));

            TextView txtLight = vg.findViewById(R.id.txt_light);
            txtLight.setText(String.format("%.1f %s", item.Sleep_Light / (60. * _avgDivider), "Hrs"));

            TextView txtWake = vg.findViewById(R.id.txt_wake);
            txtWake.setText(String.format("%.1f %s", item.Sleep_Awake / (60. * _avgDivider), "Hrs"));

            return vg;
        }
    }
}
