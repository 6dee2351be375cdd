/*
 * Shows a fixed, untitled, non-cancelable alert whose title and message come from string
 * resources, built once and shared by every caller through one static instance.
 */
package com.dalvavo.gofit2.BLE;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvavo.gofit2.R;

public class FinderDialog extends Dialog{
	private static FinderDialog _instance = null;

	/**
	 * Creates the dialog on the first call only; later calls return it and ignore their context.
	 */
	public static FinderDialog shareInstance(Context context) {
		if (_instance == null) {
			_instance = new FinderDialog(context);
		}
		return _instance;
	}

	private FinderDialog(Context context) {
		super(context);
		
		     this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	      
	      this.setContentView(R.layout.finder_alert);
	      
	      this.setCancelable(false);
			
		TextView alertTitle = (TextView) findViewById(R.id.text_title);
		alertTitle.setText(context.getResources().getString(R.string.finder_title));
		
		TextView alertShort = (TextView) findViewById(R.id.text_message);
		alertShort.setText(context.getResources().getString(R.string.finder_msg));
		
		 // Puts the dialog window in the toast window layer.
		 getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);

	}

}
