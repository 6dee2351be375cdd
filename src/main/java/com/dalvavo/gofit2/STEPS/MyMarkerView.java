package com.dalvavo.gofit2.STEPS;

import android.content.Context;
import android.widget.TextView;

import com.dalvavo.gofit2.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker of the history charts: shows the value of the touched bar, centred above it.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // Whole values (steps, calories) show without decimals, converted distances with two.
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float y = e.getY();
        tvContent.setText(y == (int) y ? String.valueOf((int) y) : String.format("%.2f", y));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
