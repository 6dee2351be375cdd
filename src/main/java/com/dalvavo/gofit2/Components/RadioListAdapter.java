/*
 * Adapts plain strings to rows with a label and a radio button. Each bind checks the radio only
 * when its position equals the public Selected index, so -1 leaves every row unchecked. The owner
 * sets Selected and calls notifyDataSetChanged to move the check.
 */
package com.dalvavo.gofit2.Components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class RadioListAdapter extends ArrayAdapter<String> {
    private static final String TAG = RadioListAdapter.class.getSimpleName();

    private int mResourceId = 0;
    private int mRdoResourceId = 0;
    private int mTxtResourceId = 0;

    public int Selected = -1;

    private RadioButton mSelectedRB;
    private LayoutInflater mLayoutInflater;

    private class ViewHolder {
        TextView name;
        RadioButton radioBtn;
    }

    public RadioListAdapter(Context context, int resource, int textViewResourceId,
                         int radioResourceId, List<String> objects, int selected) {
        // The strings go to the base ArrayAdapter, which serves getCount and getItem from them.
        super(context, resource, textViewResourceId, objects);
        mResourceId = resource;
        mRdoResourceId = radioResourceId;
        mTxtResourceId = textViewResourceId;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Selected = selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final View view;

        // Only a new row is inflated and given a ViewHolder in its tag. Recycled rows reuse the
        // holder, which is why the checked state and the text are reset below on every bind.
        if (convertView == null) {
            view = mLayoutInflater.inflate(mResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(mTxtResourceId);
            viewHolder.radioBtn = (RadioButton) view.findViewById(mRdoResourceId);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.radioBtn.setChecked(position == Selected);
        viewHolder.name.setText(getItem(position));

        return view;
    }
}
