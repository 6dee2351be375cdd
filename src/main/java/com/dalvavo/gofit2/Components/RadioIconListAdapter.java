/*
 * Adapts RadioIconListItem rows to views with a title, a radio button and an icon. The public
 * Selected index decides which row appears chosen. Each bind compares its position to Selected,
 * setting the radio's check state and choosing between the normal and the selected icon. A value
 * of -1 leaves every row unselected. The owner changes Selected and calls notifyDataSetChanged to
 * redraw.
 */
package com.dalvavo.gofit2.Components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class RadioIconListAdapter extends ArrayAdapter<RadioIconListItem> {
    private static final String TAG = RadioListAdapter.class.getSimpleName();

    private int mResourceId = 0;
    private int mRdoResourceId = 0;
    private int mTxtResourceId = 0;
    private int mImageResourceId = 0;
    public int Selected = -1;

    private RadioButton mSelectedRB;
    private LayoutInflater mLayoutInflater;
    List<Integer> icons;

    private class ViewHolder {
        TextView name;
        RadioButton radioBtn;
        ImageView image;
    }

    public RadioIconListAdapter(Context context, int resource, int textViewResourceId,
                            int radioResourceId, int imageResourceId, List<RadioIconListItem> objects, int selected) {
        // The list goes to the base ArrayAdapter, which then supplies getCount and getItem.
        super(context, resource, textViewResourceId, objects);

        mResourceId = resource;
        mRdoResourceId = radioResourceId;
        mTxtResourceId = textViewResourceId;
        mImageResourceId = imageResourceId;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Selected = selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder viewHolder;
        View view = convertView;

        // A newly inflated row stores its ViewHolder in its tag. A recycled row reuses the holder,
        // so the state below is set on every bind to clear what the previous item left behind.
        if (view == null) {
            view = mLayoutInflater.inflate(mResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(mTxtResourceId);
            viewHolder.radioBtn = (RadioButton)view.findViewById(mRdoResourceId);
            viewHolder.image = (ImageView) view.findViewById(mImageResourceId);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.radioBtn.setChecked(position==Selected);
        RadioIconListItem item = getItem(position);
        // For example, with Selected set to 2, row 2 shows IconSelId and a checked radio, while
        // every other row shows IconId and an unchecked radio.
        if(position==Selected)
            viewHolder.image.setBackgroundResource(item.IconSelId);
        else
            viewHolder.image.setBackgroundResource(item.IconId);

        viewHolder.name.setText(item.Title);

        return view;
    }
}
