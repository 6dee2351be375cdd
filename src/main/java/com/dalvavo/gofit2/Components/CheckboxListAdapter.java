/*
 * Binds a list of CheckboxListItem rows to inflated row views, each with a label and a checkbox.
 * Ticking a box flips the Check flag on the item object itself. The caller's list therefore holds
 * the current choices, and CheckboxListClickListener reads them back from it when OK is pressed.
 */
package com.dalvavo.gofit2.Components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class CheckboxListAdapter extends ArrayAdapter<CheckboxListItem> {
    private static final String TAG = RadioListAdapter.class.getSimpleName();

    private int mResourceId = 0;
    private int mChkResourceId = 0;
    private int mTxtResourceId = 0;

    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list, used directly rather than copied. The base constructor got no list, so
     * getCount and getItem read from this field instead.
     */
    private List<CheckboxListItem> items;

    private class ViewHolder {
        TextView name;
        CheckBox checkBox;
    }

    public CheckboxListAdapter(Context context, int resource, int textViewResourceId,
                            int checkResourceId, List<CheckboxListItem> objects) {
        super(context, resource, textViewResourceId);
        mResourceId = resource;
        mChkResourceId = checkResourceId;
        mTxtResourceId = textViewResourceId;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        items = objects;
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public CheckboxListItem getItem(int position){
        return items.get(position);
    }

    /**
     * A row inflated once keeps its ViewHolder in its tag. Later binds reuse that holder and skip
     * findViewById, so every bind must reset the text, the check state and the listener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view = convertView;

        if (view == null) {
            view = mLayoutInflater.inflate(mResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(mTxtResourceId);
            viewHolder.checkBox = (CheckBox) view.findViewById(mChkResourceId);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final CheckboxListItem item = getItem(position);

        viewHolder.name.setText(item.Text);
        // Check is unboxed here and again in the click handler, so it must be non-null.
        viewHolder.checkBox.setChecked(item.Check);
        // A new listener is set on each bind because a recycled row may now show a different item.
        // The listener captures this position's item, and flipping its flag keeps the model in
        // step with the box, which has already toggled itself.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.Check)
                    item.Check = false;
                else
                    item.Check = true;
            }
        });

        return view;
    }
}
