/*
 * Shows one calendar month of a device's walking distance as a bar chart with one bar per day,
 * with header totals from that month's monthly record and a list of every stored month below. The
 * shared Calendar stDate marks the shown month. The prev and next buttons shift it by one month,
 * and a list tap replaces it. Each change calls loadData, which rebuilds the chart and then runs
 * loadHeader and loadItems. Distances go through Global.ConvDistance with the device's Unit, and
 * the same Unit picks the km or miles label.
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
import android.view.View.OnClickListener;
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
import com.dalvavo.gofit2.STEPS.steps_history.StepsHistoryActivity;
import com.dalvavo.gofit2.Utils.Global;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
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
 * The fragment is its own click listener for the four buttons and its own X-axis formatter, so
 * chart labels come from getFormattedValue below.
 */
public class DistanceMonthChartsFragment extends Fragment implements OnClickListener,IAxisValueFormatter{
    private final static String TAG=DistanceMonthChartsFragment.class.getSimpleName();

    BarChart mChart;

    //view
    TextView txtCurrentDate;

    Button btnCenter;
    TextView txtCenterTotal;
    TextView txtCenterTitle;
    TextView txtCenter;
    TextView txtCenterUnit;

    Button btnLeft;
    TextView txtLeft;
    TextView txtLeftUnit;

    Button btnRight;
    TextView txtRight;
    TextView txtRightUnit;

    ListView listView;

    //displayed month range
    Calendar stDate;
    /**
     * Last day of the shown month; loadData recomputes it before every daily query.
     */
    Calendar enDate;


    //data
    UserModel userModel;
    /**
     * All monthly records of the device, newest first. It stays null until the first loadItems
     * call, and the adapter counts null as empty.
     */
    List<DeviceMonthlyModel> listItems;

    //util
    String[] units;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_distance_monthchart, container, false);

        // The device's Unit is used directly as an index here, so only 0 (km) or 1 (miles) can be
        // shown.
        units=new String[]{getString(R.string.km),getString(R.string.miles)};

        userModel=UserModel.GetDefaultUser();
        mChart=view.findViewById(R.id.chart);

        txtCurrentDate=view.findViewById(R.id.txt_chart_current);

        btnCenter=view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_distance_s);

        txtCenterTotal=view.findViewById(R.id.txt_toal);
        txtCenterTitle=view.findViewById(R.id.txt_avg_title);
        txtCenterTitle.setText(getString(R.string.day_avg));
        txtCenter=view.findViewById(R.id.txt_avg);
        txtCenterUnit=view.findViewById(R.id.txt_avg_unit);
        txtCenterUnit.setText(units[userModel.Device.Unit]);

        btnLeft=view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_steps_n);
        btnLeft.setOnClickListener(this);

        txtLeft=view.findViewById(R.id.txt_left);
        txtLeftUnit=view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(getString(R.string.steps));

        btnRight=view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_kcal_n);
        btnRight.setOnClickListener(this);

        txtRight=view.findViewById(R.id.txt_right);
        txtRightUnit=view.findViewById(R.id.txt_right_unit);
        txtRightUnit.setText(getString(R.string.kcal));

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        listView=view.findViewById(R.id.listview);
        // The adapter must exist before loadData runs, because loadItems calls
        // notifyDataSetChanged on it.
        listAdapter=new listAdapter(getActivity(),this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // Starts on day 1 of the current month, so the daily range begins on the first day and the
        // header lookup uses that day's date.
        stDate=Calendar.getInstance();
        stDate.set(Calendar.DAY_OF_MONTH,1);
        loadData();

        return view;
    }

    /**
     * Fills the totals row from the single monthly record whose Date equals stDate, or shows zeros
     * when none is stored.
     */
    private void loadHeader(){
        //header
        SimpleDateFormat sdf=new SimpleDateFormat("yyMMdd");
        String queryDate=sdf.format(stDate.getTime());

        // Date is matched exactly against stDate in yyMMdd form, so stDate's day of month decides
        // whether a record is found.
        List<DeviceMonthlyModel> items=DeviceMonthlyModel.find(DeviceMonthlyModel.class,"Device_id = ? and Date = ?",
                String.valueOf(userModel.Device.getId()),queryDate);
        Log.d(TAG,"loadHeader "+queryDate+" count "+items.size());

        if(items.size()>0){
            DeviceMonthlyModel item=items.get(0);
            Log.d(TAG,String.format("item %s %d %d %d",item.Date,item.Steps,item.Distance,item.Calories));

            double distance=Global.ConvDistance(item.Distance,userModel.Device.Unit);
            // The daily average divides by every day in the month, not only days with data. For
            // example, 62 in a 31-day month gives 2.00.
            int days=stDate.getActualMaximum(Calendar.DAY_OF_MONTH);

            txtLeft.setText(String.format("%d",item.Steps));
            txtRight.setText(String.format("%d",item.Calories));
            txtCenterTotal.setText(String.format("%.2f",distance));
            txtCenter.setText(String.format("%.2f",distance/days));
        }else{
            txtCenterTotal.setText("0");
            txtCenter.setText("0");
            txtLeft.setText("0");
            txtRight.setText("0");
        }
    }

    /**
     * Rebuilds the chart for the month of stDate, then refreshes the header and the month list.
     */
    private void loadData(){
        //body
        int days=stDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        // enDate copies stDate and moves to the month's last day. For example, a February with 29
        // days gives the 29th.
        enDate=Calendar.getInstance();
        enDate.setTime(stDate.getTime());
        enDate.set(Calendar.DAY_OF_MONTH,days);
        SimpleDateFormat sdf=new SimpleDateFormat("yyMMdd");

        // Because yyMMdd has a fixed width, text comparison orders dates correctly within one
        // century. That makes the >= and <= range select the month's daily rows.
        List<DeviceDailyModel> items=DeviceDailyModel.find(DeviceDailyModel.class,
                "Device_id = ? and Date >= ? and Date <= ?",
                new String[]{String.valueOf(userModel.Device.getId()),
                        sdf.format(stDate.getTime()), sdf.format(enDate.getTime())},null,"Date",null);

        // One slot per day of the month. Days without a record stay at 0, so the chart always has
        // a bar position for each day.
        float[] ChartDatas=new float[days] ;
        float maxValue=0;

        for ( DeviceDailyModel item:items){
            Calendar date=Global.ConvDbDateToDate(item.Date);
            // The day of month becomes a zero-based slot, so the 15th goes to index 14. Several
            // records on the same day are added together.
            int idx=date.get(Calendar.DAY_OF_MONTH)-1;
            ChartDatas[idx]+=Global.ConvDistance(item.Distance,userModel.Device.Unit);
        }

        //add data
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // Bars sit at x = 0 to days-1, and the axis formatter adds 1 back to show the day number.
        for (int i = 0; i < ChartDatas.length; i++) {
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            maxValue=Math.max(maxValue,ChartDatas[i]);
        }

        BarDataSet set1;
        // On later loads the existing data set is reused and only its values are swapped. Colour,
        // highlight and the Y animation are set only the first time the chart gets data.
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

            mChart.animateY(2500);
            data.setDrawValues(false);

            mChart.setData(data);
            mChart.setFitBars(true);
        }

        //date

        txtCurrentDate.setText(Global.ConvDateToString(stDate,"yyyy/MM"));

        //chart design
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        Description description = mChart.getDescription();
        description.setEnabled(false);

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
        // The top is at least 1, so a month with no distance still gets a non-empty axis range.
        leftAxis.setAxisMaximum(Math.max(maxValue,1f));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Header and list run after the chart, so all three show the same stDate.
        loadHeader();
        loadItems();
    }

    private void loadItems(){
        // List order, newest Date first, is the order listItemClick uses to index by position.
        listItems = DeviceMonthlyModel.find(DeviceMonthlyModel.class,"Device_id = ?",
                new String[]{String.valueOf(userModel.Device.getId())},null,"Date Desc",null);
        listAdapter.notifyDataSetChanged();
    }

    private void btnLeftProcess(){
        startActivity(new Intent(getActivity(), StepsHistoryActivity.class));
    }

    private void btnRightProcess(){
        startActivity(new Intent(getActivity(), CaloriesHistoryActivity.class));
    }

    private void btnPrevProcess(){
        // Calendar.add carries across years, so January steps back to December of the year before.
        // The day of month stays as it was.
        stDate.add(Calendar.MONTH,-1);
        loadData();
    }

    private void btnNextProcess(){
        stDate.add(Calendar.MONTH,1);
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Turns a zero-based bar index into a day label. For example, 0 becomes "1" and 30 becomes
        // "31".
        return String.format("%d",(int)(value+1));
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemClick(position);
        }
    };

    private void listItemClick(int position){
        Log.d(TAG,"listItemClick");
        // The position refers to listItems as last loaded by loadItems.
        DeviceMonthlyModel item=listItems.get(position);
        // The shown month becomes the one parsed from the record's Date. loadData then recomputes
        // the range and redraws.
        stDate=Global.ConvDbDateToDate(item.Date);
        loadData();
    }


    //////////////////////////////////////////////////////////////
    ///         adapter
    //////////////////////////////////////////////////////////////
    private listAdapter listAdapter;

    /**
     * Reads listItems straight from the fragment, so any reload is shown only after
     * notifyDataSetChanged is called.
     */
    private class listAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        DistanceMonthChartsFragment parent;

        public listAdapter(Context c,DistanceMonthChartsFragment parent) {
            context=c;
            inflater=LayoutInflater.from(c);
            this.parent=parent;
        }

        @Override
        public int getCount() {
            return (parent.listItems!=null)?parent.listItems.size():0;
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
            // Recycled rows are reused as they are, and every field below is set again so no old
            // values stay visible.
            if (convertView != null) {
                vg=(ViewGroup)convertView;
            } else {
                vg = (ViewGroup)inflater.inflate(R.layout.fragment_activity_list_item, null);
            }

            DeviceMonthlyModel item=(DeviceMonthlyModel)getItem(position);
            TextView txtTitle=vg.findViewById(R.id.txt_title);
            txtTitle.setText(Global.ConvDbDateToString(item.Date,"yyyy/MM"));

            TextView txtData=vg.findViewById(R.id.txt_data);
            TextView txtDataUnit=vg.findViewById(R.id.txt_data_unit);
            // Converted the same way as the header total, so a row and its header show matching
            // numbers for the same month.
            double dist=Global.ConvDistance(item.Distance,userModel.Device.Unit);
            txtData.setText(String.format("%.2f",dist));
            txtDataUnit.setText(units[userModel.Device.Unit]);

            Button btnType=vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.ic_list_distance);

            Button btnCrown=vg.findViewById(R.id.btn_crown);
            //judge crown
            int days=Global.ConvDbDateToDate(item.Date).getActualMaximum(Calendar.DAY_OF_MONTH);
            // The crown shows only when the target type is distance. The month's distance in the
            // user's unit must reach the target value times the day count. For example, in a
            // 30-day month with a target value of 5, it needs 150.
            if(userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_DISTANCE){
                if(dist>=userModel.Device.Target.toValue()*days){
                    btnCrown.setVisibility(View.VISIBLE);
                }else {
                    btnCrown.setVisibility(View.GONE);
                }
            }else{
                btnCrown.setVisibility(View.GONE);
            }

            return vg;
        }
    }

}
