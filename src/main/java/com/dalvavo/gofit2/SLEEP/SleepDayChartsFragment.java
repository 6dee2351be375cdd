/*
 * Shows one day's sleep as a bar chart of raw device records, with a list of every stored daily
 * sleep summary below it. onCreateView wires the views, points stDate at yesterday and calls
 * loadData. loadData reads the daily row for stDate, its sleep segments and the raw records
 * spanning them, then draws one bar per raw record. The raw list is kept in listRaws so that
 * getFormattedValue can label x positions with record times. The prev/next buttons move stDate by
 * a day and a list tap jumps to that row's date; each path re-runs loadData, which ends by
 * reloading the list.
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
import com.dalvavo.gofit2.MODEL.DeviceDailySleepModel;
import com.dalvavo.gofit2.MODEL.DeviceRawModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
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
 * Implements IAxisValueFormatter so the fragment itself supplies the x-axis labels, reading from
 * listRaws.
 */
public class SleepDayChartsFragment extends Fragment implements View.OnClickListener, IAxisValueFormatter {
    private static final String TAG = SleepDayChartsFragment.class.getSimpleName();

    UserModel userModel;
    BarChart mChart;

    TextView txtCurrentDate;
    TextView txtListTitle;
    ListView listView;
    private listAdapter listAdapter;

    Calendar stDate;
    Calendar enDate;

    List<DeviceDailyModel> listItems;
    /**
     * Raw records behind the current bars, in chart order: bar x = i comes from listRaws.get(i).
     * It is null when the day has no daily row or no sleep segments.
     */
    List<DeviceRawModel> listRaws;

    // Bar colors indexed by raw sleep status
    private int[] colorTB = {Color.rgb(245, 252, 206), Color.rgb(245, 252, 206), Color.rgb(219, 153, 29), Color.rgb(45, 170, 189)};


    /**
     * The adapter must exist before loadData runs, because loadData ends in loadItems, which
     * notifies listAdapter; mChart and txtCurrentDate must also be found first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_daycharts, container, false);

        userModel = UserModel.GetDefaultUser();
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        mChart = view.findViewById(R.id.chart);

        txtCurrentDate = view.findViewById(R.id.txt_chart_current);
        txtListTitle = view.findViewById(R.id.list_title);
        txtListTitle.setText(getString(R.string.daily));

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        listView = view.findViewById(R.id.listview);
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // Starts one day back and keeps the current time of day; only the year, month and day
        // reach the query.
        stDate = Calendar.getInstance();
        stDate.add(Calendar.DAY_OF_MONTH, -1);

        loadData();

        return view;
    }

    /**
     * Only refreshes the user reference; the chart and list stay as the last loadData drew them.
     */
    @Override
    public void onResume() {
        super.onResume();
        userModel = UserModel.GetDefaultUser();
        Log.e(TAG, "onResume");
    }

    private void loadData() {
        // With no default user this returns before touching the chart, the date label or the list,
        // so they keep their previous content.
        if (userModel == null) {
            return;
        }


        // Daily rows are matched on a two-digit year, month and day string built from stDate.
        SimpleDateFormat df = new SimpleDateFormat("yyMMdd");

        List<DeviceDailyModel> dailyModels = DeviceDailyModel.find(DeviceDailyModel.class,
                "Device_id = ? and Date = ?",
                String.valueOf(userModel.Device.getId()), df.format(stDate.getTime()));

        ArrayList<BarEntry> values = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // Only the first daily row for the device and day is used; with none, the chart is rebuilt
        // with no bars and no time labels.
        listRaws = null;
        if (dailyModels.size() > 0) {
            // Segments are sorted by start date and then start time, so element 0 is the earliest
            // start and the last element supplies the end bound of the raw query below.
            List<DeviceDailySleepModel> sleepModels = DeviceDailySleepModel.find(DeviceDailySleepModel.class,
                    "Daily_id = ?", new String[]{String.valueOf(dailyModels.get(0).getId())}, null, "Start_date,Start_time", null);

            if (sleepModels.size() > 0) {
                // Raw records between the start of the first sleep and the end of the last one
                listRaws = DeviceRawModel.find(DeviceRawModel.class,
                        "Device_id = ? and (Date > ? or (Date = ? and Time >= ?)) and (Date < ? or (Date = ? and Time <= ?))",
                        new String[]{String.valueOf(userModel.Device.getId()),
                                String.valueOf(sleepModels.get(0).StartDate),
                                String.valueOf(sleepModels.get(0).StartDate),
                                String.valueOf(sleepModels.get(0).StartTime),
                                String.valueOf(sleepModels.get(sleepModels.size() - 1).EndDate),
                                String.valueOf(sleepModels.get(sleepModels.size() - 1).EndDate),
                                String.valueOf(sleepModels.get(sleepModels.size() - 1).EndTime),
                        }, null, "Date,Time", null);

                int index = 0;

                for (DeviceRawModel item : listRaws) {
                    Global.ConvDbDateToDate(item.Date, item.Time);

                    // Heights are fixed and only separate wake/sport (1000, the full axis height)
                    // from other statuses (800); colour carries the exact status.
                    int rawHeight = 800;
                    if (item.Status == DeviceRawModel.STATUS_WAKE || item.Status == DeviceRawModel.STATUS_SPORT)
                        rawHeight = 1000;

                    values.add(new BarEntry(index++, rawHeight));
                    // colorTB is indexed directly by Status, so a status outside 0..3 would throw
                    // here.
                    colors.add(colorTB[item.Status]);
                    Log.d(TAG, String.format("Raw %d %d", rawHeight, colorTB[item.Status]));
                }
            }
        }

        // With an existing data set, the values and colours are swapped in place and the chart is
        // notified. Only the first build plays the one-second Y animation.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.setColors(colors);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            BarDataSet set1 = new BarDataSet(values, "");

            set1.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // A bar width of 1 makes neighbouring bars touch, so the night reads as one continuous
            // strip.
            data.setBarWidth(1.f);

            mChart.animateY(1000);

            data.setDrawValues(false);
            mChart.setData(data);

            mChart.setFitBars(true);
        }

        df = new SimpleDateFormat("yyyy/MM/dd");
        txtCurrentDate.setText(df.format(stDate.getTime()));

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
        // Forcing exactly six evenly spaced labels puts them on fractional x values, which
        // getFormattedValue truncates to a record index.
        xAxis.setLabelCount(6, true);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8);
        leftAxis.setAxisMinimum(0f);
        // A fixed 0–1000 range keeps the 800 and 1000 bars at the same relative height on every
        // day.
        leftAxis.setAxisMaximum(1000f);
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        loadItems();
    }

    /**
     * Loads every daily row for the device, newest first, into listItems; the adapter reads that
     * field through its parent reference.
     */
    private void loadItems() {
        listItems = DeviceDailyModel.find(DeviceDailyModel.class,
                "Device_id = ?", new String[]{String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Calendar.add rolls across month and year boundaries.
     */
    private void btnPrevProcess() {
        stDate.add(Calendar.DAY_OF_MONTH, -1);
        loadData();
    }

    private void btnNextProcess() {
        stDate.add(Calendar.DAY_OF_MONTH, 1);
        loadData();
    }

    /**
     * The position indexes listItems directly, because the adapter's count and items come from the
     * same list.
     */
    private void listItemClick(int position) {
        Log.d(TAG, "listItemClick");

        DeviceDailyModel item = listItems.get(position);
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
     * Clamps the axis value into [0, size-1] and truncates it. With 120 records, 59.6 gives record
     * 59 and 130 gives record 119. Returns an empty label when there are no raw records.
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String res = "";
        if (listRaws != null && listRaws.size() > 0) {
            if (value < 0)
                value = 0;

            if (value >= listRaws.size())
                value = listRaws.size() - 1;

            DeviceRawModel item = listRaws.get((int) value);
            res = Global.ConvDateToString(Global.ConvDbDateToDate(item.Date, item.Time), "HH:mm");
        }
        return res;
    }


    /**
     * Reads the fragment's listItems through parent on every call, so it sees each new list that
     * loadItems assigns. getView reuses a recycled row when one is passed in.
     */
    private class listAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        SleepDayChartsFragment parent;

        public listAdapter(Context context, SleepDayChartsFragment _parent) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            parent = _parent;
        }

        @Override
        public int getCount() {
            return (parent.listItems != null) ? parent.listItems.size() : 0;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewGroup vg;

            if (view != null) {
                vg = (ViewGroup) view;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_sleep_list_item, null);
            }

            DeviceDailyModel item = (DeviceDailyModel) getItem(position);

            TextView txtDate = vg.findViewById(R.id.txt_date);
            txtDate.setText(Global.ConvDbDateToString(item.Date, "MM/dd"));

            // Sleep fields are minutes, shown as hours to one decimal. For example, deep 150,
            // light 210 and awake 30 give 390 minutes, shown as "6.5 Hrs".
            int totalSleep = item.Sleep_Deep + item.Sleep_Light + item.Sleep_Awake;
            TextView txtTotal = vg.findViewById(R.id.txt_total);
            txtTotal.setText(String.format("%.1f %s", totalSleep / 60.0, "Hrs"));

            TextView txtDeep = vg.findViewById(R.id.txt_deep);
            txtDeep.setText(String.format("%.1f %s", item.Sleep_Deep / 60.0, "Hrs"));

            TextView txtLight = vg.findViewById(R.id.txt_light);
            txtLight.setText(String.format("%.1f %s", item.Sleep_Light / 60.0, "Hrs"));

            TextView txtWake = vg.findViewById(R.id.txt_wake);
            txtWake.setText(String.format("%.1f %s", item.Sleep_Awake / 60.0, "Hrs"));

            return vg;
        }
    }
}
