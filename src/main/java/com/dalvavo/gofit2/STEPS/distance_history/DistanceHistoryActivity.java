/*
 * Fills in the distance variant of HistoryActivity: its four chart fragments, in day, week, month
 * and year order, and the string resource used as its title.
 */
package com.dalvavo.gofit2.STEPS.distance_history;

import android.support.v4.app.Fragment;

import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.HistoryActivity;

public class DistanceHistoryActivity extends HistoryActivity {
    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{new DistanceDayChartsFragment(), new DistanceWeekChartsFragment(),
                new DistanceMonthChartsFragment(), new DistanceYearChartsFragment()};
    }

    @Override
    protected int titleId() {
        return R.string.distance;
    }
}
