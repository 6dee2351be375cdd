/*
 * Shows one year of calorie data for the default user's device: a bar chart of monthly sums, a
 * header with the year's totals, and a list of every stored yearly record. The field stDate marks
 * the start of the shown year and is the only state the controls change. The prev and next buttons
 * and a list-row tap each move stDate and then call loadData. loadData rebuilds the chart from
 * monthly records between stDate and December 31 of that year, then calls loadHeader for the
 * totals and loadItems to refill the list. The inner adapter reads the fragment's listItems
 * directly.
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

import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.DeviceYearlyModel;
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
 * The fragment is its own click handler for the four buttons and its own X-axis label formatter,
 * so both roles share its fields.
 */
public class CaloriesYearChartsFragment extends Fragment implements  View.OnClickListener, IAxisValueFormatter
{
    private static final String TAG = CaloriesYearChartsFragment.class.getSimpleName();

    BarChart mChart;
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


    ListView listView;
    private listAdapter listAdapter;

    /**
     * Start of the queried range. onCreateView sets it to January 1 of the current year, and a
     * list tap replaces it with that row's date.
     */
    Calendar stDate;
    /**
     * Recomputed on each loadData call from stDate, so it always falls in the same year as stDate.
     */
    Calendar enDate;


    UserModel userModel;

    /**
     * Stays null until the first loadItems call, which is why getCount checks for null.
     */
    List<DeviceYearlyModel> listItems;


    /**
     * Indexed by userModel.Device.Unit, so that value has to be 0 or 1.
     */
    String[] units;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_calories_yearchart, container, false);

        // Must be built before txtLeftUnit reads it below.
        units = new String[] {
                getString(R.string.km),
                getString(R.string.miles)
        };

        userModel = UserModel.GetDefaultUser();
        mChart = (BarChart)view.findViewById(R.id.chart);

        txtCurrentDate = (TextView)view.findViewById(R.id.txt_chart_current);

        //center view

        btnCenter = (Button) view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_kcal_s);
        txtCenterTotal = (TextView)view.findViewById(R.id.txt_toal);
        txtCenterTitle = (TextView)view.findViewById(R.id.txt_avg_title);
        txtCenterTitle.setText(getString(R.string.monthly_avg));
        txtCenter = (TextView)view.findViewById(R.id.txt_avg);
        txtCenterUnit = (TextView) view.findViewById(R.id.txt_avg_unit);
        txtCenterUnit.setText(getString(R.string.kcal));

        //left view

        btnLeft = (Button)view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_distance_n);
        btnLeft.setOnClickListener(this);

        txtLeft = (TextView)view.findViewById(R.id.txt_left);
        txtLeftUnit = (TextView)view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(units[userModel.Device.Unit]);

        //right view

        btnRight = (Button)view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_steps_n);
        btnRight.setOnClickListener(this);

        txtRight = (TextView)view.findViewById(R.id.txt_right);
        txtRightUnit = (TextView)view.findViewById(R.id.txt_right_unit);

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        //list view

        listView = (ListView) view.findViewById(R.id.listview);
        // The adapter takes this fragment so it can read listItems and userModel at draw time.
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        //default value

        stDate = Calendar.getInstance();
        stDate.set(Calendar.MONTH, Calendar.JANUARY);
        stDate.set(Calendar.DATE, 1);
        // Called last because loadData writes to the chart, the text views and the adapter set up
        // above.
        loadData();

        return view;
    }
    private void loadHeader()
    {
        // Two-digit year. January 1, 2024 becomes "240101".
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");

        String queryDate = sdf.format(stDate.getTime());

        // Exact match on Date, so the header is filled only when a yearly row is stored under
        // exactly stDate's date string.
        List<DeviceYearlyModel> items = DeviceYearlyModel.find(DeviceYearlyModel.class, "Device_id = ? and Date = ?", String.valueOf(userModel.Device.getId()), queryDate);
        Log.d(TAG, "loadHeader " + queryDate + " count " + items.size());

        if (items.size() > 0)
        {
            DeviceYearlyModel item = items.get(0);
            Log.d(TAG, String.format("Item %s %d %d %d", item.Date, item.Steps, item.Distance, item.Calories));
            Global.ConvDistance(item.Distance, userModel.Device.Unit);
            txtRight.setText(String.format("%d", item.Steps));
            txtCenterTotal.setText(String.format("%d", item.Calories));

            txtLeft.setText(String.format("%.1f", Global.ConvDistance(item.Distance, userModel.Device.Unit)));
            // Integer division drops the remainder. A yearly total of 36005 shows 3000.
            txtCenter.setText(String.format("%d", item.Calories / 12));
        }
        else
        {
            // With no yearly row, all four header values read 0.
            txtCenterTotal.setText("0");
            txtCenter.setText("0");

            txtLeft.setText("0");  txtRight.setText("0");
        }
    }

    private void loadData()
    {
        enDate = Calendar.getInstance();
        enDate.setTime(stDate.getTime());
        // A stDate of 240101 gives an end of 241231. Within one year the yyMMdd strings sort like
        // dates, so the string range check selects exactly that year.
        enDate.set(Calendar.MONTH, Calendar.DECEMBER);
        enDate.set(Calendar.DATE, 31);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        List<DeviceMonthlyModel> items = DeviceMonthlyModel.find(DeviceMonthlyModel.class, "Device_id = ? and Date >= ? and Date <= ?",
                new String[] {String.valueOf(userModel.Device.getId()), sdf.format(stDate.getTime()), sdf.format(enDate.getTime()) }, null, "Date", null);

        // One slot per month index 0 to 11, because Calendar.MONTH is zero-based. Several monthly
        // rows in the same month are added together.
        int[] ChartDatas = new int[12];

        int maxValue = 0;

        for(DeviceMonthlyModel item : items)
        {
            int month = Global.ConvDbDateToDate(item.Date).get(Calendar.MONTH);
            ChartDatas[month] += item.Calories;
        }



        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // Every month gets an entry, zeros included, so the chart always has twelve bars at x = 0
        // to 11.
        for(int i = 0; i < ChartDatas.length; i++)
        {
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            maxValue = Math.max(maxValue, ChartDatas[i]);
        }

        // After the first load, only the values of the existing data set are replaced and the
        // chart is told to redraw. The styled data set and the entry animation are created only on
        // the first load.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0)
        {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }
        else
        {
            BarDataSet set1 = new BarDataSet(yVals1, "");

            set1.setColor(getResources().getColor(R.color.colorWhite));
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(true);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            mChart.animateY(2500);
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
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(this);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8f);
        leftAxis.setAxisMinimum(0f);
        // The axis top is at least 100, so a year of all zeros still has a scale. A largest month
        // of 2500 gives an axis from 0 to 2500.
        leftAxis.setAxisMaximum(Math.max(maxValue, 100));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new marker view is created and attached on every load.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Header and list are refreshed after the chart on every reload, so all three stay on the
        // same year.
        loadHeader();
        loadItems();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            listItemClick(position);
        }
    };



    private void loadItems()
    {
        // All yearly rows for the device, newest first, regardless of which year is shown. The
        // adapter keeps this order, so list positions index this list.
        listItems = DeviceYearlyModel.find(DeviceYearlyModel.class, "Device_id = ?", new String[] {String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
        // Maps the zero-based bar index to a month number. A value of 0 shows "1" and 11 shows
        // "12".
        return String.format("%d", (int)(value+1));
    }

    private void btnLeftProcess()
    {
        startActivity(new Intent(getActivity(), DistanceHistoryActivity.class));
    }


    private void btnRightProcess()
    {
        startActivity(new Intent(getActivity(), StepsHistoryActivity.class));
    }

    private void btnPrevProcess()
    {
        // Only the year changes. If stDate is January 1, it stays January 1 of the earlier year.
        stDate.add(Calendar.YEAR, -1);
        loadData();
    }

    private void btnNextProcess()
    {
        stDate.add(Calendar.YEAR, 1);
        loadData();
    }

    private void listItemClick(int position)
    {
        Log.d(TAG, "listItemClick");

        DeviceYearlyModel item = listItems.get(position);
        // Replaces stDate with the row's date, so the chart range then runs from that date to
        // December 31 of its year.
        stDate = Global.ConvDbDateToDate(item.Date);
        loadData();
    }

    private class listAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater inflater;
        CaloriesYearChartsFragment parent;


        public listAdapter(Context context, CaloriesYearChartsFragment parent)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.parent = parent;
        }

        @Override
        public int getCount()
        {
            // Returns 0 before the first load so the list view does not touch a null list.
            return parent.listItems == null ? 0 : parent.listItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return parent.listItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewGroup vg;

            // Reuses a recycled row when the list offers one, so every field below must be set
            // again on each call.
            if (convertView != null)
            {
                vg = (ViewGroup) convertView;
            }
            else
            {
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_activity_list_item, null);
            }

            DeviceYearlyModel item = (DeviceYearlyModel)getItem(position);

            TextView txtTitle = (TextView)vg.findViewById(R.id.txt_title);
            // The title shows only the four-digit year of the row's date.
            txtTitle.setText(Global.ConvDbDateToString(item.Date, "yyyy"));

            TextView txtData = (TextView) vg.findViewById(R.id.txt_data); //dist , calories
            TextView txtDataUnit = (TextView) vg.findViewById(R.id.txt_data_unit);

            txtData.setText(String.format("%.1f", Global.ConvDistance(item.Distance, userModel.Device.Unit)));
            txtDataUnit.setText(units[userModel.Device.Unit]);

            // These two calls replace the distance text and unit set just above, so the row shows
            // calories in kcal.
            txtData.setText(String.valueOf(item.Calories));
            txtDataUnit.setText(getString(R.string.kcal));

            Button btnType = (Button) vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.icon_steps_kcal_n);
            // The crown visibility is set on every branch, because a recycled row would otherwise
            // keep the crown from its last use.
            Button btnCrown = (Button) vg.findViewById(R.id.btn_crown);

            // The crown is checked only when the device target type is calories. Any other type
            // always hides it.
            if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_CALORIES)
            {
                // The day count comes from the row's own year, which has 365 or 366 days. For
                // example, a target of 300 over 365 days needs at least 109500.
                int days = Global.ConvDbDateToDate(item.Date).getActualMaximum(Calendar.DAY_OF_YEAR);
                if (item.Calories >= userModel.Device.Target.toValue() * days)
                    btnCrown.setVisibility((View.VISIBLE));
                else
                    btnCrown.setVisibility((View.GONE));
            }
            else
            {
                btnCrown.setVisibility((View.GONE));
            }

            return vg;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Prev and next reload the chart for the neighbouring year. Left and right open the
        // distance and steps history screens. Any other id is ignored.
        switch (v.getId())
        {
            case R.id.btn_left:     //distance data list
                btnLeftProcess();
                break;
            case R.id.btn_right:    //steps data list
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
}
