// Stand-in for MPAndroidChart (com.github.mikephil.charting): no registry reachable here serves it.
// Holds only the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * A bar chart view. It keeps the BarData it is given and draws its bars plainly, scaled to the
 * left axis limits (stacked entries as coloured segments), the x labels from the x axis formatter
 * and the left/right axis values when those axes are on. A tap highlights the nearest bar and
 * shows the marker over it.
 */
public class BarChart extends View {
    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The legend and description only hold their settings: this stub never draws either, unlike
     * MPAndroidChart, which draws both when they are enabled.
     */
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private MarkerView mMarker;
    private Highlight mHighlight;
    private boolean mPinchZoom, mFitBars, mDrawValueAboveBar = true, mDrawBarShadow;
    private float mPhaseY = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public BarData getData() { return mData; }

    /** Call after the data changed; redraws with it. */
    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
        invalidate();
    }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Legend getLegend() { return mLegend; }

    public Description getDescription() { return mDescription; }

    public void setMarker(MarkerView marker) { mMarker = marker; }

    public MarkerView getMarker() { return mMarker; }

    /**
     * The flag is only stored and read back, and this stub never zooms or scrolls on touch, unlike
     * MPAndroidChart, where this flag makes a pinch scale both axes together.
     */
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    public boolean isPinchZoomEnabled() { return mPinchZoom; }

    /**
     * Stored but never read: the x range here is always the data range plus half a unit on each
     * side, whatever the bar width, while in MPAndroidChart fit-bars widens it by half the bar
     * width.
     */
    public void setFitBars(boolean enabled) { mFitBars = enabled; }

    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }

    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    /** Grows the bars from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        mPhaseY = 0f;
        animator.start();
    }

    /** Highlights the entry at x of the given data set (a negative index clears it). */
    public void highlightValue(float x, int dataSetIndex) {
        mHighlight = null;
        IBarDataSet set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        if (set != null && set.isHighlightEnabled())
            for (BarEntry e : set.getValues())
                if (e.getX() == x) mHighlight = new Highlight(e.getX(), e.getY(), dataSetIndex);
        invalidate();
    }

    public Highlight getHighlighted() { return mHighlight; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mData.getEntryCount() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float xv = toXValue(event.getX());
            int best = -1;
            float bestX = 0, bestDist = Float.MAX_VALUE;
            for (int i = 0; i < mData.getDataSetCount(); i++)
                for (BarEntry e : mData.getDataSetByIndex(i).getValues())
                    if (Math.abs(e.getX() - xv) < bestDist) {
                        bestDist = Math.abs(e.getX() - xv);
                        best = i;
                        bestX = e.getX();
                    }
            if (bestDist > 0.5f || (mHighlight != null && mHighlight.getX() == bestX)) best = -1;
            highlightValue(bestX, best);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    private float xMinRange() { return mData.getXMin() - 0.5f; }

    private float xMaxRange() { return mData.getXMax() + 0.5f; }

    private float yMinRange() { return mAxisLeft.mAxisMinimum; }

    private float yMaxRange() {
        float max = mAxisLeft.mAxisMaximum;
        if (max <= mAxisLeft.mAxisMinimum)
            max = Math.max(mData == null ? 0 : mData.getYMax(), mAxisLeft.mAxisMinimum + 1);
        return max;
    }

    private float toXPixel(float x) {
        return mContent.left + (x - xMinRange()) / (xMaxRange() - xMinRange()) * mContent.width();
    }

    private float toXValue(float px) {
        return xMinRange() + (px - mContent.left) / mContent.width() * (xMaxRange() - xMinRange());
    }

    private float toYPixel(float y) {
        float min = yMinRange(), max = yMaxRange();
        y = Math.max(min, Math.min(max, y));
        return mContent.bottom - (y - min) / (max - min) * mContent.height();
    }

    private String yLabel(float v) {
        return yMaxRange() - yMinRange() >= 5 ? String.format("%.0f", v) : String.format("%.1f", v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) return;
        float xText = sp(mXAxis.getTextSize()), yText = sp(mAxisLeft.getTextSize());
        mPaint.setTextSize(yText);
        float yLabelWidth = mPaint.measureText(yLabel(yMaxRange())) + yText / 2;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mContent.set(getPaddingLeft() + (mAxisLeft.isEnabled() ? yLabelWidth : 0f),
                getPaddingTop() + yText + (mXAxis.isEnabled() && !xBottom ? xText * 1.5f : 0f),
                getWidth() - getPaddingRight() - (mAxisRight.isEnabled() ? yLabelWidth : 0f),
                getHeight() - getPaddingBottom() - (mXAxis.isEnabled() && xBottom ? xText * 1.5f : 0f));
        if (mContent.width() <= 0 || mContent.height() <= 0) return;

        float half = mData.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float left = toXPixel(e.getX() - half), right = toXPixel(e.getX() + half);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(left, mContent.top, right, mContent.bottom, mPaint);
                }
                float[] stack = e.getYVals();
                float base = 0f;
                if (stack != null) {
                    for (int k = 0; k < stack.length; k++) {
                        mPaint.setColor(set.getColor(k));
                        float top = base + stack[k] * mPhaseY;
                        canvas.drawRect(left, toYPixel(top), right, toYPixel(base), mPaint);
                        base = top;
                    }
                } else {
                    mPaint.setColor(set.getColor(j));
                    canvas.drawRect(left, toYPixel(e.getY() * mPhaseY), right, toYPixel(0f), mPaint);
                }
                if (mHighlight != null && mHighlight.getDataSetIndex() == i && mHighlight.getX() == e.getX()) {
                    mPaint.setColor(set.getHighLightColor());
                    mPaint.setAlpha(120);
                    canvas.drawRect(left, toYPixel(e.getY() * mPhaseY), right, toYPixel(0f), mPaint);
                }
                if (mData.isDrawValuesEnabled()) {
                    mPaint.setColor(mXAxis.getTextColor());
                    mPaint.setTextSize(xText);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    float y = toYPixel(e.getY() * mPhaseY) + (mDrawValueAboveBar ? -xText / 3 : xText);
                    canvas.drawText(yLabel(e.getY()), (left + right) / 2, y, mPaint);
                }
            }
        }

        // No grid lines are drawn here, whatever setDrawGridLines holds, unlike MPAndroidChart,
        // which draws them by default.
        if (mXAxis.isEnabled()) drawXLabels(canvas, xText, xBottom);
        mPaint.setTextSize(yText);
        if (mAxisLeft.isEnabled()) drawYLabels(canvas, mAxisLeft, mContent.left - yText / 4, Paint.Align.RIGHT);
        if (mAxisRight.isEnabled()) drawYLabels(canvas, mAxisRight, mContent.right + yText / 4, Paint.Align.LEFT);

        if (mMarker != null && mHighlight != null) {
            IBarDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
            for (BarEntry e : set == null ? new java.util.ArrayList<BarEntry>() : set.getValues())
                if (e.getX() == mHighlight.getX()) {
                    mMarker.refreshContent(e, mHighlight);
                    mMarker.draw(canvas, toXPixel(e.getX()), toYPixel(e.getY()));
                    break;
                }
        }
    }

    /** The x labels: at each bar (thinned to fit), or exactly the forced count evenly spaced. */
    private void drawXLabels(Canvas canvas, float textSize, boolean bottom) {
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        mPaint.setTextSize(textSize);
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        float y = bottom ? mContent.bottom + textSize * 1.2f : mContent.top - textSize * 0.4f;
        if (mXAxis.isForceLabelsEnabled()) {
            int count = Math.max(1, mXAxis.getLabelCount());
            float min = mData.getXMin(), max = mData.getXMax();
            for (int i = 0; i < count; i++) {
                float v = count == 1 ? min : min + i * (max - min) / (count - 1);
                canvas.drawText(formatter.getFormattedValue(v, mXAxis), toXPixel(v), y, mPaint);
            }
            return;
        }
        java.util.TreeSet<Float> xs = new java.util.TreeSet<>();
        for (int i = 0; i < mData.getDataSetCount(); i++)
            for (BarEntry e : mData.getDataSetByIndex(i).getValues()) xs.add(e.getX());
        String[] labels = new String[xs.size()];
        float widest = 0;
        int n = 0;
        for (float v : xs) {
            labels[n] = formatter.getFormattedValue(v, mXAxis);
            widest = Math.max(widest, mPaint.measureText(labels[n++]));
        }
        int step = (int) Math.max(1, Math.ceil(n * (widest + textSize / 2) / mContent.width()));
        n = 0;
        for (float v : xs) {
            if (n % step == 0) canvas.drawText(labels[n], toXPixel(v), y, mPaint);
            n++;
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextAlign(align);
        float min = yMinRange(), max = yMaxRange();
        // Five labels are always drawn from the left axis range, for either axis, whereas
        // MPAndroidChart uses the axis label count and gives the right axis its own range.
        for (int i = 0; i <= 4; i++) {
            float v = min + i * (max - min) / 4;
            canvas.drawText(yLabel(v), x, toYPixel(v) + mPaint.getTextSize() / 3, mPaint);
        }
    }
}
