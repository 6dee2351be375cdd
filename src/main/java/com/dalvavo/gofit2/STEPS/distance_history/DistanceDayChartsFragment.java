/*
 * Shows one day's distance for the default user's device as an hourly bar chart, with header
 * totals of distance, steps and calories, and a list of every stored daily record for that device,
 * newest first. onCreateView wires the views and calls loadData, which sums raw records into 24
 * hourly bars, sets up the axes and then refreshes the header and the list. The selected day lives
 * in stDate: the prev and next buttons shift it by one day, a list tap replaces it with that row's
 * date, and each change is followed by loadData. The steps and calories buttons open their own
 * history screens.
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
import com.dalvavo.gofit2.MODEL.DeviceRawModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.MyMarkerView;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesHistoryActivity;
import com.dalvavo.gofit2.STEPS.steps_history.StepsHistoryActivity;
import com.dalvavo.gofit2.Utils.Global;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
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

public class DistanceDayChartsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DistanceDayChartsFragment.class.getSimpleName();

    /**
     * Labels indexed by userModel.Device.Unit, so that value must be 0 for km or 1 for miles; any
     * other value would go past the end of the array.
     */
    String[] units;
    BarChart mChart;
    Button btnCenter, btnLeft, btnRight;
    TextView txtCenterTitle, txtCenterTotal, txtCenterUnit, txtLeftUnit, txtRightUnit, txtCenter, txtLeft, txtRight, txtCurrentDate;
    ListView listView;

    //time data
    Calendar stDate;
    Calendar enDate;

    //user device
    UserModel userModel;
    //list items
    List<DeviceDailyModel> listItems;
    /**
     * The adapter reads listItems through its parent reference, so replacing that list and then
     * notifying the adapter is enough to refresh the rows.
     */
    private listAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_distance_daychart, container, false);
        //unit
        units = new String[]{getString(R.string.km), getString(R.string.miles)};

        // The default user's Device supplies the id used in every query, the unit used in every
        // conversion and the target used for the axis and the crowns.
        userModel = UserModel.GetDefaultUser();

        mChart = (BarChart) view.findViewById(R.id.chart);
        txtCurrentDate = (TextView) view.findViewById(R.id.txt_chart_current);

        //button
        btnCenter = (Button) view.findViewById(R.id.btn_center);
        btnCenter.setBackgroundResource(R.drawable.ic_steps_distance_s);
        txtCenterTotal = (TextView) view.findViewById(R.id.txt_center);
        txtCenterUnit = (TextView) view.findViewById(R.id.txt_center_unit);
        //unit
        txtCenterUnit.setText(units[userModel.Device.Unit]);

        // Uses the same view id as txtCenterTotal, so both fields refer to one TextView, and
        // loadHeader's writes to either of them land in the same place.
        txtCenter = (TextView) view.findViewById(R.id.txt_center);

        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnLeft.setBackgroundResource(R.drawable.icon_steps_steps_n);
        btnLeft.setOnClickListener(this);
        txtLeft = (TextView) view.findViewById(R.id.txt_left);
        txtLeftUnit = (TextView) view.findViewById(R.id.txt_left_unit);
        txtLeftUnit.setText(getString(R.string.steps));

        btnRight = (Button) view.findViewById(R.id.btn_right);
        btnRight.setBackgroundResource(R.drawable.icon_steps_kcal_n);
        btnRight.setOnClickListener(this);
        txtRight = (TextView) view.findViewById(R.id.txt_right);
        txtRightUnit = (TextView) view.findViewById(R.id.txt_right_unit);
        txtRightUnit.setText(getString(R.string.kcal));

        view.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_chart_next).setOnClickListener(this);

        //list view
        listView = (ListView) view.findViewById(R.id.listview);
        // The adapter exists before any data is loaded; getCount returns 0 while listItems is
        // still null.
        listAdapter = new listAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        //date
        stDate = Calendar.getInstance();
        // stDate must be set and the adapter attached before this first load, because loadData
        // formats stDate and ends by notifying the adapter.
        loadData();

        return view;
    }

    //load data to header
    private void loadHeader() {
        // The two-digit year, month and day string matches the form of the Date column, so it is
        // used directly as the query key.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String queryDate = sdf.format(stDate.getTime());
        // Only the first matching daily row is used if more than one exists for the device and
        // day.
        List<DeviceDailyModel> items = DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ? and Date = ?", String.valueOf(userModel.Device.getId()), queryDate);
        Log.d(TAG, "loadHeader " + queryDate + " count " + items.size());
        if (items.size() > 0) {
            DeviceDailyModel item = items.get(0);
            Log.e(TAG, String.format("Daily %s %d %d %d",
                    item.Date,
                    item.Steps,
                    item.Distance,
                    item.Calories));
            //show data
            double distance = Global.ConvDistance(item.Distance, userModel.Device.Unit);

            txtLeft.setText(String.format("%d", item.Steps));
            txtRight.setText(String.format("%d", item.Calories));
            // Distance is converted to the user's unit and shown with two decimals, while steps
            // and calories are shown as whole numbers.
            txtCenter.setText(String.format("%.2f", distance));
        } else {
            // When the day has no daily row, all header values are reset to 0 so numbers from a
            // previously shown day do not remain.
            txtCenterTotal.setText("0");
            txtCenter.setText(String.format("0"));
            txtLeft.setText("0");
            txtRight.setText("0");
        }
    }


    //load data chart and header
    private void loadData() {
        //load device raws data of stDate (Day)
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String queryDate = sdf.format(stDate.getTime());

        // Raw samples are filtered by device id and day and ordered by Time, although the hourly
        // sums below do not depend on that order.
        List<DeviceRawModel> raws = DeviceRawModel.find(DeviceRawModel.class, "Device_id = ? and Date = ?", new String[]{String.valueOf(userModel.Device.getId()), queryDate}, null, "Time", null);
        Log.d(TAG, String.format("loadData - %d", raws.size()));

        float[] ChartDatas = new float[24];
        float maxValue = 0;

        for (DeviceRawModel raw : raws) {
            // Time is read as an hhmmss integer, so integer division by 10000 gives the hour, e.g.
            // 143015 / 10000 = 14; the hour must be in 0..23 to fit the array.
            int hour = raw.Time / 10000;
            // Several samples within the same hour add into one bar, each converted to the display
            // unit before summing.
            ChartDatas[hour] += Global.ConvDistance(raw.Distance, userModel.Device.Unit);
        }

        //process items
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        // Exactly 24 entries are built; hours with no samples stay at 0, and maxValue ends as the
        // tallest bar, or 0 for an empty day.
        for (int i = 0; i < ChartDatas.length; i++) {
            //xais, yais
            yVals1.add(new BarEntry(i, ChartDatas[i]));
            maxValue = Math.max(maxValue, ChartDatas[i]);

            Log.d(TAG, String.format("loadData - %d,%.2f", i, ChartDatas[i]));
        }

        // Once the chart has a dataset, only its values are swapped, and both notify calls plus
        // invalidate are needed for the chart to recompute and redraw. The first load instead
        // builds the dataset with its styling.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            //chart set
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

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);

            // The grow-in animation runs only when the dataset is first created, not on later day
            // changes.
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
        leftAxis.setTextSize(8);
        leftAxis.setAxisMinimum(0);
        // With a distance target the axis top is the larger of the target and the highest bar, so
        // the goal height stays on screen. Any other target type fits the axis to the highest bar
        // only.
        if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_DISTANCE) {
            // Worked case: bars peaking at 3.2 with a target value of 5.0 give an axis top of 5.0,
            // while a peak of 6.1 gives 6.1.
            if (maxValue > userModel.Device.Target.toValue()) {
                leftAxis.setAxisMaximum(maxValue);
            } else {
                leftAxis.setAxisMaximum(userModel.Device.Target.toValue());
            }
        } else leftAxis.setAxisMaximum(maxValue);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        //load header
        loadHeader();
        // Running these after the chart keeps chart, header and list in step for whichever day
        // stDate now holds.
        loadItems();
    }

    private void loadItems() {
        // Loads every daily row for the device regardless of stDate, newest date first, then
        // notifies the adapter so the list redraws.
        listItems = DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ?", new String[]{String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one row per daily record, showing its date, its converted distance with unit, a
     * distance icon and a crown when the distance target is met.
     */
    private class listAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        DistanceDayChartsFragment parent;

        public listAdapter(Context context, DistanceDayChartsFragment parent) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.parent = parent;
        }

        @Override
        public int getCount() {
            // Returns 0 until loadItems has run, so the list can be attached before any data
            // exists.
            return parent.listItems != null ? parent.listItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions map directly into listItems, in the same newest-first order used by
            // listItemClick.
            return parent.listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;
            // A recycled row is reused as is, so every field below is set again for the new item,
            // including the crown's visibility.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                // Inflated without a parent; the ListView attaches the returned view itself.
                vg = (ViewGroup) inflater.inflate(R.layout.fragment_activity_list_item, null);
            }

            DeviceDailyModel item = (DeviceDailyModel) getItem(position);

            TextView txtTitle = (TextView) vg.findViewById(R.id.txt_title);
            // The stored date is reformatted to month/day for the row title.
            txtTitle.setText(Global.ConvDbDateToString(item.Date, "MM/dd"));

            //text
            TextView txtData = (TextView) vg.findViewById(R.id.txt_data);
            TextView txtDataUnit = (TextView) vg.findViewById(R.id.txt_data_unit);
            //conv and show
            Double dist = Global.ConvDistance(item.Distance, userModel.Device.Unit);
            txtData.setText(String.format("%.2f", dist));
            txtDataUnit.setText(units[userModel.Device.Unit]);
            //set icon
            Button btnType = (Button) vg.findViewById(R.id.btn_type);
            btnType.setBackgroundResource(R.drawable.ic_list_distance);

            //for target
            Button btnCrown = (Button) vg.findViewById(R.id.btn_crown);
            // The crown shows only with a distance target and when the day's dist reaches the
            // target value. Otherwise it is always hidden, which clears any recycled state.
            if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_DISTANCE) {
                // The comparison uses the distance already converted to the display unit.
                if (dist >= userModel.Device.Target.toValue()) {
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
     * Forwards only the tapped position; the item and its date are resolved in listItemClick.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            listItemClick(position);
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view fall through and do nothing.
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
        }
    }

    private void btnLeftProcess() {
        this.startActivity(new Intent(getActivity(), StepsHistoryActivity.class));
    }

    private void btnRightProcess() {
        this.startActivity(new Intent(getActivity(), CaloriesHistoryActivity.class));
    }

    private void btnPrevProcess() {
        // Calendar.add carries across month and year boundaries, so stepping back from the first
        // of a month lands on the last day of the month before.
        stDate.add(Calendar.DATE, -1);
        loadData();
    }

    private void btnNextProcess() {
        // There is no upper limit, so moving past today shows a day with no data: empty bars and
        // zeros in the header.
        stDate.add(Calendar.DATE, 1);
        loadData();
    }

    private void listItemClick(int position) {
        Log.d(TAG, "listItemClick");

        // The position indexes listItems directly because the adapter shows that same list in the
        // same order.
        DeviceDailyModel daily = listItems.get(position);

        // stDate is replaced by the tapped row's date, so the chart and header switch to that day;
        // the list itself is reloaded unchanged.
        stDate = Global.ConvDbDateToDate(daily.Date);

        loadData();

    }


}
