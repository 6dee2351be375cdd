/*
 * Fills in the calories variant of HistoryActivity: its four chart fragments, in day, week, month
 * and year order, and the string resource used as its title.
 */
package com.dalvavo.gofit2.STEPS.calories_history;

import android.support.v4.app.Fragment;

import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.HistoryActivity;

public class CaloriesHistoryActivity extends HistoryActivity {
    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{new CaloriesDayChartsFragment(), new CaloriesWeekChartsFragment(),
                new CaloriesMonthChartsFragment(), new CaloriesYearChartsFragment()};
    }

    @Override
    protected int titleId() {
        return R.string.home_calories;
    }
}
