/*
 * Shows one year of a device's sleep as a stacked bar chart with one bar per month (deep, light
 * and awake, in hours), beside a list of yearly records averaged over the months that recorded
 * sleep. The shared field stDate holds the chart's start date. The prev and next buttons shift it
 * by a year, and a list click replaces it with that record's date. Each of these then calls
 * loadData, which queries monthly rows, rebuilds or updates the chart and finishes by calling
 * loadItems to reload the list. Both chart and list look up rows by userModel's device id.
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

import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
import com.dalvavo.gofit2.MODEL.DeviceYearlyModel;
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

public class SleepYearChartsFragment extends Fragment  implements  View.OnClickListener, IAxisValueFormatter {

    private static final String TAG = SleepYearChartsFragment.class.getSimpleName();

    BarChart mChart;
    UserModel userModel;
    TextView txtCurrentDate;

    ListView listView;
    TextView txtListTitle;

    Calendar stDate;
    Calendar enDate;

    List<DeviceYearlyModel> listItems;
    private  listAdapter listAdapter;
    /**
     * One colour per stack segment, in the order each entry's array is built: deep, light, awake.
     */
    private int[] colorTB = new int[]{
            Color.rgb(245, 252, 206),
            Color.rgb(219, 153, 29),
            Color.rgb(45, 170, 189),
    };

    /**
     * One chart slot per month: X is the month index 0 to 11, and Y is the stacked hours, or null
     * when no monthly row exists for that month.
     */
    private  class ChartData
    {
        public  int X;
        public  float[] Y;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_daycharts, container,
                false);;

        // The default user's device id filters every query in this fragment.
        userModel = UserModel.GetDefaultUser();
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        mChart = view.findViewById(R.id.chart);
        txtCurrentDate = view.findViewById(R.id.txt_chart_current);
        txtListTitle = view.findViewById((R.id.list_title));
        txtListTitle.setText(getString(R.string.yearly_avg));
        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        listView  = view.findViewById((R.id.listview));
        listAdapter = new listAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);


        // The chart starts on 1 January of the current year. The time of day is left as is, since
        // queries format only the yyMMdd date.
        stDate = Calendar.getInstance();
        stDate.set(Calendar.MONTH, Calendar.JANUARY);
        stDate.set(Calendar.DATE, 1);

        loadData();

        return view;
    }


    /**
     * Only logs the lifecycle event. Data is loaded once in onCreateView and then on navigation.
     */
    public void onResume(){
        super.onResume();

        Log.e(TAG, "onResume" );
    }



    /**
     * Loads the year from stDate to 31 December of the same year, then fills the chart and axes,
     * then reloads the list.
     */
    private void loadData()
    {
        enDate = Calendar.getInstance();
        enDate.setTime(stDate.getTime());
        enDate.set(Calendar.MONTH, Calendar.DECEMBER);
        enDate.set(Calendar.DATE, 31);

        String sqlQuery = "Device_id = ? and Date >= ? and Date <= ?";

        // Bounds are sent as yyMMdd text. For example, the year 2023 queries from 230101 to
        // 231231, and rows come back ordered by Date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        List<DeviceMonthlyModel> items = DeviceMonthlyModel.find(DeviceMonthlyModel.class, sqlQuery, new String[] {String.valueOf(userModel.Device.getId()),sdf.format(stDate.getTime()), sdf.format(enDate.getTime())}, null, "Date", null);
        List<BarEntry> values = new ArrayList<>();

        List<ChartData>  chartDatas = new ArrayList<>();
        int index = 0 ;
        // Twelve slots are pre-created so the slot index equals Calendar.MONTH, with January at 0,
        // and months without data still get a bar position.
        for (int i = 0 ; i< 12; i++)
        {
            ChartData charData = new ChartData();
            charData.X = index++;
            chartDatas.add(charData);
        }

        float maxValue = 0;
        for (DeviceMonthlyModel item : items)
        {
            // The row's month picks its slot. Because rows are sorted by Date, a later row in the
            // same month overwrites an earlier one.
            int month = Global.ConvDbDateToDate(item.Date).get(Calendar.MONTH);
            chartDatas.get(month).Y = new float[]{(float)item.Sleep_Deep / 60f, (float)item.Sleep_Light / 60f,  (float)item.Sleep_Awake / 60f};

            Log.d(TAG,  String.format("%d %d %d %d", item.Date, item.Sleep_Deep, item.Sleep_Light, item.Sleep_Awake));
            // Tracks the tallest stacked month in hours. For example, 300 + 180 + 30 minutes gives
            // 8.5.
            maxValue = Math.max(maxValue, (float) ( item.Sleep_Deep + item.Sleep_Light + item.Sleep_Awake) / 60f);
        }

        for (int i = 0; i < chartDatas.size(); i++)
        {
            // Months without a row pass a null stack array, which the marker below shows as empty
            // text.
            values.add(new BarEntry(i, chartDatas.get(i).Y));
        }

        // After the first load, the existing data set is updated in place and redrawn. Only the
        // first build creates BarData and plays the Y animation.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.setColors(colorTB);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }
        else {
            BarDataSet set1 = new BarDataSet(values, "");
            set1.setColors(colorTB);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // Bars are one x unit wide and months are one unit apart, so adjacent bars touch.
            data.setBarWidth(1.0f);  // set custom bar width


            mChart.animateY(1000);


            data.setDrawValues(false);
            mChart.setData(data);

            mChart.setFitBars(true);
        }

        txtCurrentDate.setText(Global.ConvDateToString(stDate, "yyyy"));
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X labels come from getFormattedValue, which maps index 0 to 11 onto 1 to 12.
        xAxis.setValueFormatter(this);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);

        leftAxis.setTextSize(8f);
        leftAxis.setAxisMinimum(0);
        // The axis is at least 8 hours tall and grows to fit the tallest month.
        leftAxis.setAxisMaximum(Math.max(8f , maxValue));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);


        // A new marker is attached on every loadData call.
        _MarkerView mv = new _MarkerView(getActivity(), R.layout.fragment_sleep_marker_view); // Set the marker to the chart

        mv.setChartView(mChart);

        mChart.setMarker(mv);


        Legend legend = mChart.getLegend();
        legend.setEnabled(false);

        loadItems();
    }

    /**
     * Popup shown on a tapped bar, listing that month's three stacked values.
     */
    public class _MarkerView extends MarkerView {

        public _MarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        /**
         * This field initializer runs after the super constructor has inflated the layout, so
         * findViewById can find the text view.
         */
        private TextView tvContent = (TextView) findViewById(R.id.tvContent);

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            BarEntry entry = (BarEntry) e;
            float[] y = entry.getYVals();

            if (y != null) {
                // Prints deep, light and awake hours to one decimal, for example "2.0, 3.5, 0.5".
                String content = String.format("%.1f, %.1f, %.1f", y[0] , y[1], y[2]);
                tvContent.setText(content);
            }
            else
                tvContent.setText("");

            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the popup left by a fifth of its width and up by its full height, so it sits
            // above the touched point.
            return new MPPointF(-(getWidth()/5), -getHeight());
        }
    }


    /**
     * Loads every yearly row for the device, newest first. The adapter reads listItems directly,
     * so notifying it redraws the list.
     */
    private void loadItems()
    {
        String sqlQuery = "Device_id = ?";

        listItems = DeviceYearlyModel.find(DeviceYearlyModel.class, sqlQuery, new String[] {String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();


    }


    /**
     * Moves back one year while keeping the month and day of stDate.
     */
    private void  btnPrevProcess()
    {
        stDate.add(Calendar.YEAR, -1);
        loadData();
    }


    /**
     * Moves forward one year while keeping the month and day of stDate.
     */
    private void  btnNextProcess()
    {
        stDate.add(Calendar.YEAR, 1);
        loadData();
    }


    private void listItemClick(int position)
    {
        Log.d(TAG, "listItemClick");

        // List positions match listItems because the adapter serves that list in order.
        DeviceYearlyModel item =  listItems.get(position);

        // The chart then spans from this record's date to 31 December of its year.
        stDate = Global.ConvDbDateToDate(item.Date);

        loadData();
    }

    @Override
    public void onClick(View view) {

        // Both chart buttons share this listener and are told apart by view id.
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
     * Builds one row per yearly record, showing that year's totals divided by its number of months
     * with sleep.
     */
    private class listAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public listAdapter(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(c);
        }


        @Override
        public int getCount() {
            // Before the first load, listItems is null, and the list shows no rows.
            return listItems != null ? listItems.size() : 0;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewGroup vg;
            // A recycled row view is reused. Only when none is given is the item layout inflated.
            if (view != null) {
                vg = (ViewGroup) view;
            } else
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_sleep_list_item, null);

            DeviceYearlyModel item = (DeviceYearlyModel) getItem(i);

            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
            // These locals shadow the fragment's fields, so the chart's range is left untouched.
            Calendar stDate = Global.ConvDbDateToDate(item.Date);
            Calendar enDate = Calendar.getInstance();
            enDate.setTime(stDate.getTime());
            enDate.set(Calendar.MONTH, Calendar.DECEMBER);
            enDate.set(Calendar.DATE, 31);
            // Each row runs its own query of that year's monthly rows, used only to count months.
            List<DeviceMonthlyModel> items =  DeviceMonthlyModel.find(DeviceMonthlyModel.class, "Device_id = ? and Date >= ? and Date <= ?", new String[] {String.valueOf(userModel.Device.getId()),sdf.format(stDate.getTime()), sdf.format(enDate.getTime())}, null, "Date", null);

            // number of months with recorded sleep, used for the yearly average
            int count = 0;

            for (DeviceMonthlyModel monthly : items)
            {
                if (monthly.Sleep_Deep + monthly.Sleep_Light + monthly.Sleep_Awake > 0 )
                    count++;
            }
            // Avoids dividing by zero; a year with no sleep months shows its totals over a single
            // month.
            if (count == 0)
                count = 1;

            TextView txtDate = vg.findViewById(R.id.txt_date);
            String value = Global.ConvDbDateToString(item.Date, "yyyy/MM");

            txtDate.setText(value);

            // Worked example: yearly totals of 3000, 1800 and 600 minutes over 10 counted months
            // give a total of 5400 / (60 * 10) = 9.0 Hrs, with deep 5.0, light 3.0 and awake 1.0.
            int totalSleep = item.Sleep_Deep + item.Sleep_Light + item.Sleep_Awake;

            TextView txtTotal = vg.findViewById(R.id.txt_total);
            value = String.format("%.1f %s", totalSleep / (60.0 * count), "Hrs");
            txtTotal.setText(value);

            TextView txtDeep = vg.findViewById(R.id.txt_deep);
            value = String.format("%.1f %s", item.Sleep_Deep / (60.0 * count), "Hrs");
            txtDeep.setText(value);

            TextView txtLight = vg.findViewById(R.id.txt_light);
            value = String.format("%.1f %s", item.Sleep_Light / (60.0 * count), "Hrs");
            txtLight.setText(value);

            TextView txtWake = vg.findViewById(R.id.txt_wake);
            value = String.format("%.1f %s", item.Sleep_Awake / (60.0 * count), "Hrs");
            txtWake.setText(value);

            return vg;
        }

    }

    /**
     * Android re-creates fragments through a public no-argument constructor.
     */
    public SleepYearChartsFragment(){

    }

    /**
     * Forwards the tapped row's position so the chart jumps to that record's year.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemClick(position);
        }
    };


    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Turns a bar index into a month number, so 0 gives "1" and 11 gives "12".
        return String.format("%d", (int)(value + 1));
    }

}
