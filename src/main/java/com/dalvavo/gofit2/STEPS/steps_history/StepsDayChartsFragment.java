/*
 * Shows one day of step activity for the default user's device: an hourly bar chart, header totals
 * for steps, calories and distance, and a list of all that device's stored daily records. The
 * Calendar stDate is the shared selected day. The previous and next buttons shift it by one day,
 * and a list tap jumps to the tapped record's date. Each of these then calls loadData, which
 * rebuilds the chart and then runs loadHeader and loadItems. Records are matched by device id and
 * a six-digit yyMMdd date string, and the side header buttons open the calorie and distance
 * history screens.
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
import com.dalvavo.gofit2.MODEL.DeviceRawModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.MyMarkerView;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesHistoryActivity;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceHistoryActivity;
import com.dalvavo.gofit2.Utils.Global;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StepsDayChartsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = StepsDayChartsFragment.class.getSimpleName();

    BarChart mChart;
    TextView txtCurrentDate;
    TextView txtCenterTotal, txtCenterTitleUnit;
    TextView txtLeftTitle, txtLeftTitleUnit;
    TextView txtRightTitle, txtRightTitleUnit;
    Button btnCenter, btnLeft, btnRight;
    /**
     * The adapter reads listItems from this fragment on every call, so loadItems only has to
     * replace that list and notify it.
     */
    private listAdapter listAdapter;

    /**
     * stDate is the day on screen; only its year, month and day are used, because it is always
     * formatted as yyMMdd or yyyy/MM/dd.
     */
    Calendar stDate, enDate;
    UserModel userModel;

    ListView listView;
    List<DeviceDailyModel> listItems;
    /**
     * Indexed by userModel.Device.Unit: index 0 is the km label and index 1 the miles label, so
     * Unit must be 0 or 1 or the lookup throws.
     */
    String units[];

    public StepsDayChartsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_steps_daycharts, container, false);

        // Built here rather than at field initialisation because getString needs the fragment to
        // be attached to its context.
        units = new String[]{getString(R.string.km), getString(R.string.miles)};

        mChart = (BarChart) view.findViewById(R.id.chart);
        txtCurrentDate = (TextView) view.findViewById(R.id.txt_chart_current);

        btnCenter = (Button) view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_select);
        txtCenterTotal = (TextView) view.findViewById(R.id.txt_center);
        txtCenterTitleUnit = (TextView) view.findViewById(R.id.txt_center_unit);
        txtCenterTitleUnit.setText(getString(R.string.steps));

        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_kcal_n);
        btnLeft.setOnClickListener(this);
        txtLeftTitle = (TextView) view.findViewById(R.id.txt_left);
        txtLeftTitleUnit = (TextView) view.findViewById(R.id.txt_left_unit);
        txtLeftTitleUnit.setText(getString(R.string.kcal));

        btnRight = (Button) view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_distance_n);
        btnRight.setOnClickListener(this);
        txtRightTitle = (TextView) view.findViewById(R.id.txt_right);
        txtRightTitleUnit = (TextView) view.findViewById(R.id.txt_right_unit);

        userModel = UserModel.GetDefaultUser();
        txtRightTitleUnit.setText(units[userModel.Device.Unit]);

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listview);
        listAdapter = new listAdapter(this.getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // Must be set before loadData, which formats stDate; the first load shows the current day.
        stDate = Calendar.getInstance();
        loadData();

        return view;
    }

    private void loadHeader() {
        // Load Daily Data Header;
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // Daily rows store their date as text in the same two-digit year, month, day form, so the
        // query compares strings.
        String queryDate = sdf.format(stDate.getTime());

        List<DeviceDailyModel> dailys = DeviceDailyModel.find(DeviceDailyModel.class,
                "Device_id = ? and Date = ?",
                String.valueOf(userModel.Device.getId()),
                queryDate
        );

        Log.d(TAG, "loadDailyHeader " + queryDate + " count " +  dailys.size());
        // If several daily rows match the device and day, only the first is shown; with none, all
        // three totals read zero.
        if (dailys.size() > 0) {
            DeviceDailyModel daily = dailys.get(0);
            Log.d(TAG, String.format("Daily %s %d %d %d", daily.Date, daily.Steps, daily.Distance, daily.Calories));

            txtCenterTotal.setText(String.format("%d", daily.Steps));
            txtLeftTitle.setText(String.format("%d", daily.Calories));
            // Distance is converted into the device's unit by Global.ConvDistance and then printed
            // with one decimal place.
            txtRightTitle.setText(String.format("%.1f", Global.ConvDistance(daily.Distance, userModel.Device.Unit)));
        } else {
            txtCenterTotal.setText("0");
            txtLeftTitle.setText("0");
            txtRightTitle.setText("0");
        }
        // The unit label is refreshed on every load because the device's unit may have changed
        // since onCreateView set it.
        txtRightTitleUnit.setText(units[userModel.Device.Unit]);
    }

    /*
    Load Hourly BarChart
     */
    private void loadData() {

        userModel = UserModel.GetDefaultUser();

        int maxValue = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // Raw samples for the selected day are sorted by the Time column; the order doesn't affect
        // the hourly sums.
        List<DeviceRawModel> raws = DeviceRawModel.find(DeviceRawModel.class,
                "Device_id = ? and Date = ?",
                new String[]{
                        String.valueOf(userModel.Device.getId()),
                        sdf.format(stDate.getTime())
                },
                null, "Time", null);
        int[] ChartDatas = new int[24];
        for (DeviceRawModel raw : raws) {
            // Time keeps the hour above the last four digits, so a Time of 143000 gives 143000 /
            // 10000 = 14 and its steps go into bucket 14. A Time of 240000 or more would index
            // past the 24 buckets and throw.
            int hour = raw.Time / 10000;
            ChartDatas[hour] += raw.Steps;
        }

        // Every hour gets an entry with x equal to the hour, so empty hours show as zero bars and
        // the x range stays 0 to 23. maxValue ends as the largest hourly sum.
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < ChartDatas.length; i++){
            yVals1.add(new BarEntry(i,ChartDatas[i]));
            maxValue = Math.max(maxValue, ChartDatas[i]);
        }

        // On later loads the existing data set is kept so its colour and highlight settings stay,
        // and only the 24 values are swapped before the chart is told to redraw.
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } else {
            BarDataSet set1 = new BarDataSet(yVals1,"");
            set1.setColor(getResources().getColor(R.color.colorWhite));
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(true);
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);

            // The Y animation runs only when the data set is first built, not on day changes.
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
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8f);
        // The axis minimum is set to zero so the bars always start at zero.
        leftAxis.setAxisMinimum(0f);
        // With a step target, the axis top is the larger of the hourly peak and the target. A peak
        // of 800 with a target of 10000 gives 10000, and a peak of 12000 gives 12000. For any
        // other target type, the top is the hourly peak.
        if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_STEP) {
            if (maxValue > userModel.Device.Target.toValue())
                leftAxis.setAxisMaximum(maxValue);
            else
                leftAxis.setAxisMaximum(userModel.Device.Target.toValue());
        } else
            leftAxis.setAxisMaximum(maxValue);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new marker view is made and attached on every load, bound to this chart so it stays
        // inside the chart's bounds.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv);

        mChart.getLegend().setEnabled(false);


        // The header and list are refreshed after the chart, so both follow the same stDate and
        // userModel.
        loadHeader();
        loadItems();
    }

    private void loadItems() {
        // Every daily record for the device is loaded, newest date first; the list is not limited
        // to the selected day.
        listItems = DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ?",
                new String[]{String.valueOf(userModel.Device.getId())},
                null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    private class listAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        StepsDayChartsFragment parent;

        public listAdapter(Context context, StepsDayChartsFragment parent) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.parent = parent;
        }

        @Override
        public int getCount() {
            // Before the first loadItems sets listItems, the list shows no rows.
            return parent.listItems != null ? parent.listItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return parent.listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; listItemClick uses the position, not a record id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;
            // A recycled row view is reused as-is, and every field below is set again so nothing
            // from its old record remains.
            if (convertView != null)
                vg = (ViewGroup) convertView;
            else
                vg = (ViewGroup)inflater.inflate(R.layout.fragment_activity_list_item, null);

            DeviceDailyModel daily = (DeviceDailyModel) getItem(position);

            TextView txtTitle = ((TextView)vg.findViewById(R.id.txt_title));
            txtTitle.setText(Global.ConvDbDateToString(daily.Date, "MM/dd"));

            TextView txtData = ((TextView)vg.findViewById(R.id.txt_data));
            TextView txtDataUnit = ((TextView)vg.findViewById(R.id.txt_data_unit));
            txtData.setText(String.valueOf(daily.Steps));
            txtDataUnit.setText(getString(R.string.steps));

            Button btnType = (Button)vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.ic_list_steps);

            Button btnCrown = (Button)vg.findViewById(R.id.btn_crown);
            // The crown shows only when the target type is steps and the day reaches the target,
            // with equality counting. A target of 8000 and 8000 steps shows it, while 7999 hides
            // it.
            if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_STEP) {
                if (daily.Steps >= userModel.Device.Target.toValue())
                    btnCrown.setVisibility(View.VISIBLE);
                else
                    btnCrown.setVisibility(View.GONE);
            } else
                btnCrown.setVisibility(View.GONE);

            return vg;
        }
    }


    /**
     * Routes list taps to listItemClick with the tapped position.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listItemClick(position);
        }
    };

    private void btnLeftProcess() {
        startActivity(new Intent(getActivity(), CaloriesHistoryActivity.class));
    }

    private void btnRightProcess() {
        startActivity(new Intent(getActivity(), DistanceHistoryActivity.class));
    }


    private void btnPrevProcess() {
        // Calendar.add rolls the month and year as needed, so stepping back from the first of a
        // month lands on the previous month's last day.
        stDate.add(Calendar.DAY_OF_MONTH, -1);
        loadData();
    }

    private void btnNextProcess() {
        stDate.add(Calendar.DAY_OF_MONTH, 1);
        loadData();
    }

    private void listItemClick(int position) {
        Log.d(TAG, "listItemClick");
        DeviceDailyModel daily = listItems.get(position);
        // stDate is replaced by a new Calendar parsed from the record's stored date string, and
        // the chart, header and list then reload for that day.
        stDate = Global.ConvDbDateToDate(daily.Date);
        loadData();
    }

    @Override
    public void onClick(View view) {
        // Only the four registered buttons reach this method; any other id falls through the
        // switch and nothing happens.
        switch (view.getId()) {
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
        }
    }
}
