package com.dalvavo.gofit2.SLEEP;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.HistoryActivity;

/**
 * Home's sleep tab: the day, week, month and year sleep charts switched by tabs.
 */
public class SleepHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_history, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.container);
        viewPager.setAdapter(new HistoryActivity.PagerAdapter(getActivity(), getChildFragmentManager(),
                new Fragment[]{new SleepDayChartsFragment(), new SleepWeekChartsFragment(),
                        new SleepMonthChartsFragment(), new SleepYearChartsFragment()}));
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return view;
    }
}
