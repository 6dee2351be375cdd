/*
 * Shows one calendar year of step history: a bar chart of twelve monthly step totals, a header
 * with the year's total steps, monthly average, calories and distance, and a list of every
 * recorded year for the default user's device. onCreateView binds the views and sets stDate to
 * January 1 of the current year, then calls loadData. loadData sets enDate to December 31 of
 * stDate's year, fills the chart, then calls loadHeader and loadItems. The prev/next buttons shift
 * stDate by one year, and a list row click replaces stDate with that row's date; each of these
 * reruns loadData. The fragment also formats the chart's x-axis labels.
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

import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.DeviceYearlyModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.MyMarkerView;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesHistoryActivity;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceHistoryActivity;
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

public class StepsYearChartsFragment extends Fragment implements View.OnClickListener, IAxisValueFormatter{

	private static final String TAG = StepsYearChartsFragment.class.getSimpleName();
	
	TextView txtCurrentDate;
	Calendar stDate;
	Calendar enDate;
	
	Button btnLeft;
	TextView txtLeft;
	TextView txtLeftUnit;
	Button btnCenter;
	TextView txtCenterTitle;
	TextView txtCenter;
	TextView txtCenterUnit;
	TextView txtCenterTotal;
	Button btnRight;
	TextView txtRight;
	TextView txtRightUnit;
	/**
	 * Indexed by userModel.Device.Unit, so index 0 is the km label and 1 the miles label; any
	 * other Unit value would throw in loadHeader.
	 */
	String units[];
	
	BarChart mChart;
	
	/**
	 * Stays null until the first loadItems; the adapter's getCount treats null as an empty list.
	 */
	List<DeviceYearlyModel> listItems;
	ListView listView;
	private listAdapter listAdapter;
	

	UserModel userModel;
	
	/**
	 * Passes the clicked position straight to listItemClick, which uses it as an index into
	 * listItems.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

	    /**
	     * Called when a year in the list is clicked
	     */
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	listItemClick(position);
	    }
	};	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    		
   		View yearview = inflater.inflate(R.layout.fragment_steps_yearcharts, container, false);
   		// Must be filled before loadData runs below, because loadHeader reads it for the distance
   		// unit label.
   		units = new String[] {getString(R.string.km), getString(R.string.miles)};
   		
   		mChart = yearview.findViewById(R.id.chart);
   		
   		txtCurrentDate = yearview.findViewById(R.id.txt_chart_current);
   		
   		btnCenter = yearview.findViewById(R.id.btn_center);
   		btnCenter.setBackgroundResource(R.drawable.ic_steps_select);
   	    txtCenterTotal = yearview.findViewById(R.id.txt_toal);
		txtCenterTitle = yearview.findViewById(R.id.txt_avg_title);
		txtCenterTitle.setText(getString(R.string.monthly_avg));
   		txtCenter = yearview.findViewById(R.id.txt_avg);
   		txtCenterUnit = yearview.findViewById(R.id.txt_avg_unit);
   		txtCenterUnit.setText(getString(R.string.steps));

   		btnLeft = yearview.findViewById(R.id.btn_left);
   		btnLeft.setBackgroundResource(R.drawable.icon_steps_kcal_n);
   		btnLeft.setOnClickListener(this);
   	    txtLeft = yearview.findViewById(R.id.txt_left);
   	    txtLeftUnit = yearview.findViewById(R.id.txt_left_unit);
   	    txtLeftUnit.setText(getString(R.string.kcal));
   		
   		btnRight = yearview.findViewById(R.id.btn_right);
 		btnRight.setBackgroundResource(R.drawable.icon_steps_distance_n);
 		btnRight.setOnClickListener(this);
   	    txtRight = yearview.findViewById(R.id.txt_right);
   	    txtRightUnit = yearview.findViewById(R.id.txt_right_unit);
   	    
   	    yearview.findViewById(R.id.btn_chart_prev).setOnClickListener(this);
   	    yearview.findViewById(R.id.btn_chart_next).setOnClickListener(this);
   		
   		listView = yearview.findViewById(R.id.listview);
   		listAdapter = new listAdapter(getActivity(), this);
   		listView.setAdapter(this.listAdapter);
   	    listView.setOnItemClickListener(mItemClickListener);
  		
   	    // Only the month and day are set, so the year and time of day stay as they are now; stDate
   	    // is the start of the chart's date range.
   	    stDate = Calendar.getInstance();
   	    stDate.set(Calendar.MONTH, Calendar.JANUARY);
   	    stDate.set(Calendar.DAY_OF_MONTH, 1);
		// Runs after every view and the adapter are bound, because loadData writes to the chart
		// and header views and notifies listAdapter.
		loadData();
   		
    	return yearview;
    }
    
    /**
     * Looks up the yearly record whose Date equals stDate as yyMMdd, e.g. January 1 2024 gives
     * "240101", and uses only the first match.
     */
    private void loadHeader() {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
    	String queryDate = sdf.format(stDate.getTime());
    	List<DeviceYearlyModel> items = DeviceYearlyModel.find(DeviceYearlyModel.class, "Device_id = ? and Date = ?", String.valueOf(userModel.Device.getId()), queryDate);
    	Log.d(TAG, "loadHeader " + queryDate + " count " + items.size());
    	if (items.size() > 0) {
    		DeviceYearlyModel item = items.get(0);
    		Log.d(TAG, String.format("Item %s %d %d %d", item.Date, item.Steps, item.Distance, item.Calories));
    		txtCenterTotal.setText(String.format("%d", item.Steps)); 
      		// Always divides by 12 with integer division, even if fewer months have data; e.g.
      		// 36500 steps gives 3041.
      		txtCenter.setText(String.format("%d", item.Steps / 12)); 
    		txtLeft.setText(String.format("%d", item.Calories)); 
    		txtRight.setText(String.format("%.1f", Global.ConvDistance(item.Distance, userModel.Device.Unit))); 
    	} else {
      		txtCenterTotal.setText("0"); 
    		txtCenter.setText("0"); 
    		txtLeft.setText("0"); 
    		txtRight.setText("0"); 
    	}

    	// Set in both branches so the distance unit follows the device setting even when no record
    	// exists.
    	txtRightUnit.setText(units[userModel.Device.Unit]);
    }
    
    private void loadData() {
    	// enDate copies stDate and is then forced to December 31 of the same year, so the query
    	// covers stDate through the year's end.
    	enDate = Calendar.getInstance();
    	enDate.setTime(stDate.getTime());
    	enDate.set(Calendar.MONTH, Calendar.DECEMBER);
    	enDate.set(Calendar.DAY_OF_MONTH, 31);
    	
    	// Reloaded on every call so the header, the list and the adapter's crown check all use the
    	// current device and target settings.
    	userModel = UserModel.GetDefaultUser();
    	

    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
    	List<DeviceMonthlyModel> items = DeviceMonthlyModel.find(DeviceMonthlyModel.class, 
    			"Device_id = ? and Date >= ? and Date <= ?", 
    			new String[] {String.valueOf(userModel.Device.getId()), 
    					sdf.format(stDate.getTime()),
    					sdf.format(enDate.getTime())},
    					null,
    					"Date",
    					null);

    	// Indexed by Calendar.MONTH (0 to 11); several records in one month add into the same
    	// slot, and months without records stay 0.
    	int chartDatas[] = new int[12];
    	int maxValue = 0;
    	for (DeviceMonthlyModel item : items) {
    		int month = Global.ConvDbDateToDate(item.Date).get(Calendar.MONTH);
    		chartDatas[month] += item.Steps;
    	}
    	
		
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		
		for (int i = 0; i < chartDatas.length; i++) {
			yVals1.add(new BarEntry(i, chartDatas[i]));
			maxValue = Math.max(maxValue, chartDatas[i]);
		}  
		// On later calls the existing data set gets the new values, then the data and chart are
		// notified and redrawn; the first call builds a white data set with value labels off and a
		// 2500 ms Y animation, so the animation plays only once.
		if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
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
        
        // The fragment itself formats x labels through getFormattedValue.
        xAxis.setValueFormatter(this);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(8f); 
        //Set min max axis
        leftAxis.setAxisMinimum(0.f);
        // The top is at least 6000 so an empty or low year still shows a scale; e.g. a best month
        // of 4200 gives 0 to 6000, and 9000 gives 0 to 9000.
        leftAxis.setAxisMaximum(Math.max(maxValue, 6000));
        
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);        
        
        // A new marker is made and attached on each loadData call.
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mChart); // For bounds control
        mChart.setMarker(mv); // Set the marker to the chart

        
        Legend l = mChart.getLegend();
        l.setEnabled(false);
        
        loadHeader();
        loadItems();
    }
    
    private void loadItems() {
    	// Fetches every yearly record for the device, newest first; notifyDataSetChanged makes the
    	// adapter re-read this field and redraw the rows.
    	listItems = DeviceYearlyModel.find(DeviceYearlyModel.class, "Device_id = ?", new String[]{String.valueOf(userModel.Device.getId())}, null, "Date Desc", null);
    	listAdapter.notifyDataSetChanged();
    }
    
   	private void btnLeftProcess()
	{
        startActivity(new Intent(getActivity(), CaloriesHistoryActivity.class));
	}
	
	private void btnRightProcess()
	{
        startActivity(new Intent(getActivity(), DistanceHistoryActivity.class));
	}
	
	private void btnPrevProcess()
	{
		// Only the year changes, so stDate keeps its month and day; e.g. a date taken from a list
		// row stays on that day in the previous year.
		stDate.add(Calendar.YEAR, -1);
		loadData();
	}
	
	private void btnNextProcess()
	{
		stDate.add(Calendar.YEAR, 1);
		loadData();
	}
	

	/**
	 * stDate becomes the clicked row's own date, so the chart range starts there and loadHeader
	 * finds that exact row by its Date.
	 */
	private void listItemClick(int position) {
		Log.d(TAG, "listItemClick");
		DeviceYearlyModel item = listItems.get(position);
		stDate = Global.ConvDbDateToDate(item.Date);
		loadData();
	}
	
	/**
	 * Holds no copy of the data; each call reads the fragment's listItems field, so replacing that
	 * field and notifying is enough to refresh.
	 */
	private class listAdapter extends BaseAdapter {
		
		LayoutInflater inflater;
		Context context;
		StepsYearChartsFragment parent;
		
		public listAdapter(Context context, StepsYearChartsFragment parent) {
			this.context =  context;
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
			
			// Reuses a recycled row when one is given, otherwise inflates a new one with no
			// parent.
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				vg = (ViewGroup)inflater.inflate(R.layout.fragment_activity_list_item, null);
			}
			
			DeviceYearlyModel item = (DeviceYearlyModel)getItem(position);
			
			TextView txtTitle = vg.findViewById(R.id.txt_title);
			txtTitle.setText(Global.ConvDbDateToString(item.Date, "yyyy"));
			
			TextView txtData = vg.findViewById(R.id.txt_data);
			TextView txtDataUnit = vg.findViewById(R.id.txt_data_unit);
			
			txtData.setText(String.format("%d", item.Steps));
			txtDataUnit.setText(getString(R.string.steps));
			
			Button btnType = vg.findViewById(R.id.btn_type);
			btnType.setBackgroundResource(R.drawable.ic_list_steps);
			
	    	// The crown is set to GONE in every branch where it is not earned, so a recycled row
	    	// never keeps a crown from an earlier year.
	    	Button btnCrown = vg.findViewById(R.id.btn_crown);
	    	// Only a steps-type target is compared; for other target types the crown is hidden.
	    	if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_STEP) {
	    		
	    		// The crown uses the day count of the row's own year (365 or 366); e.g. a 10000
	    		// daily target needs 3650000 steps in a 365-day year.
	    		int days = Global.ConvDbDateToDate(item.Date).getActualMaximum(Calendar.DAY_OF_YEAR);
	    		
	    		if (item.Steps >= userModel.Device.Target.toValue() * days)
	    			btnCrown.setVisibility(View.VISIBLE);
	    		else
	    			btnCrown.setVisibility(View.GONE);
	    	} else
	    		btnCrown.setVisibility(View.GONE);
			
			return vg;
		}
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored.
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
	
	 /**
	  * Bar x positions run 0 to 11, so adding 1 shows months as 1 to 12; e.g. x = 0 gives "1", and
	  * the int cast truncates any fraction.
	  */
	 @Override
	    public String getFormattedValue(float value, AxisBase axis) {
	        return String.format("%d", (int)(value + 1));
	    }
	
}
