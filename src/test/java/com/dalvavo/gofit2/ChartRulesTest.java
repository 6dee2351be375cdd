/*
 * Checks the rules of the step, distance, calories and sleep history charts. Weeks run Sunday to
 * Saturday, even across a new year or under a Monday-first default locale. Month pages have one
 * bar per day of their month, and lists are re-read on paging. Distance follows km or miles, and
 * the left axis top and the crown follow the target type. Each test seeds days through record,
 * which saves a raw record and then sums that date with SmartBandService.SumRecords, so pages read
 * totals as they would after a band sync. Settings are written through settings, and pages are
 * reopened afterwards so they read the new values.
 */
package com.dalvavo.gofit2;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.DeviceRawModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SLEEP.SleepHistoryFragment;
import com.dalvavo.gofit2.SLEEP.SleepWeekChartsFragment;
import com.dalvavo.gofit2.SLEEP.SleepYearChartsFragment;
import com.dalvavo.gofit2.STEPS.HistoryActivity;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesHistoryActivity;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesWeekChartsFragment;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceHistoryActivity;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceWeekChartsFragment;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceYearChartsFragment;
import com.dalvavo.gofit2.STEPS.steps_history.StepsDayChartsFragment;
import com.dalvavo.gofit2.STEPS.steps_history.StepsHistoryActivity;
import com.dalvavo.gofit2.STEPS.steps_history.StepsMonthChartsFragment;
import com.dalvavo.gofit2.STEPS.steps_history.StepsWeekChartsFragment;
import com.dalvavo.gofit2.STEPS.steps_history.StepsYearChartsFragment;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.dalvavo.gofit2.HistoryTest.at;
import static com.dalvavo.gofit2.HistoryTest.bars;
import static com.dalvavo.gofit2.HistoryTest.click;
import static com.dalvavo.gofit2.HistoryTest.clickRow;
import static com.dalvavo.gofit2.HistoryTest.rowText;
import static com.dalvavo.gofit2.HistoryTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Rules of the history charts: week and month bounds, km/miles, target-based axis top and crown. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    /**
     * Created before each test; record writes raw rows for its device, and settings changes its
     * Device and Target rows.
     */
    private UserModel user;

    @Before
    public void user() {
        user = TestApp.user("rules@mail.example", UserModel.ACCOUNT_STATE_OK, true);
    }

    /** Stores a raw record at noon and sums it as the band sync does. */
    private void record(int date, int steps, int distance, int calories) {
        DeviceRawModel raw = new DeviceRawModel();
        raw.DeviceId = user.Device.getId();
        // Dates are yymmdd integers, so 240107 is 2024-01-07.
        raw.Date = date;
        raw.Time = 120000;
        raw.Steps = steps;
        raw.Distance = distance;
        raw.Calories = calories;
        raw.Status = DeviceRawModel.STATUS_SPORT;
        raw.save();
        // Summing runs after the save so the stored raw row is included in that date's totals.
        SmartBandService.SumRecords(user.Device.getId(), date);
    }

    /**
     * Pages already open keep what they read when built, which is why each test reopens its pages
     * after calling this.
     */
    private void settings(int unit, int targetType, int targetValue) {
        user.Device.Unit = unit;
        user.Device.Target.Type = targetType;
        user.Device.Target.Value = targetValue;
        user.Device.Target.save();
        user.Device.save();
    }

    /**
     * Builds a fresh activity of the given history type and shows the pager page at index; the
     * tests use 0 to 3 for the day, week, month and year pages.
     */
    private static <T extends Fragment> T open(Class<? extends HistoryActivity> type, int index, Class<T> page) {
        return HistoryTest.show(Robolectric.buildActivity(type).setup().get(), index, page);
    }

    /** A page of the sleep tab, hosted as Home hosts the tab. */
    private static <T extends Fragment> T sleep(int index, Class<T> page) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SleepHistoryFragment tab = new SleepHistoryFragment();
        // commitNow attaches the tab at once, so its view and child fragment manager exist when
        // show looks for the page.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return HistoryTest.show(tab.getView(), tab.getChildFragmentManager(), index, page);
    }

    private static float axisTop(Fragment f) {
        // mAxisMaximum is the maximum the chart's left axis ended up with after the page set its
        // data.
        return ((BarChart) f.getView().findViewById(R.id.chart)).getAxisLeft().mAxisMaximum;
    }

    @Test
    public void weekRunsSundayToSaturdayAcrossNewYearAndMonthHoldsItsDays() {
        // 2023-12-30 is a Saturday and 2023-12-31 a Sunday, so the first two records fall in
        // different weeks, while 12-31 and 01-06 share one week across the new year.
        record(231230, 1000, 0, 0);   // Saturday
        record(231231, 2000, 0, 0);   // Sunday
        record(240106, 3000, 0, 0);   // Saturday
        record(240107, 4000, 0, 0);   // Sunday
        record(240131, 500, 0, 0);
        record(240201, 600, 0, 0);
        record(240229, 700, 0, 0);
        record(240301, 800, 0, 0);

        StepsWeekChartsFragment week = open(StepsHistoryActivity.class, 1, StepsWeekChartsFragment.class);
        // Rows list only weeks holding data, newest first: 02/25, 01/28, 01/07, 12/31, then 12/24,
        // so row 3 is the new-year week with 2000 + 3000 = 5000.
        assertEquals("12/31-01/06", rowText(week, 3, R.id.txt_title));
        assertEquals("5000", rowText(week, 3, R.id.txt_data));
        clickRow(week, 3);
        assertEquals("2023/12/31-2024/01/06", text(week, R.id.txt_chart_current));
        // Seven bars for Sunday to Saturday, with 12/31 at index 0 and 01/06 at index 6.
        assertArrayEquals(at(7, 0, 2000, 6, 3000), bars(week), 0f);
        click(week, R.id.btn_chart_prev);
        // The end date drops its year when both ends share one, unlike 2023/12/31-2024/01/06
        // above.
        assertEquals("2023/12/24-12/30", text(week, R.id.txt_chart_current));
        assertArrayEquals(at(7, 6, 1000), bars(week), 0f);
        clickRow(week, 1);
        assertEquals("2024/01/28-02/03", text(week, R.id.txt_chart_current));
        // 2024-01-31 is a Wednesday (index 3) and 02-01 a Thursday (index 4).
        assertArrayEquals(at(7, 3, 500, 4, 600), bars(week), 0f);

        StepsMonthChartsFragment month = open(StepsHistoryActivity.class, 2, StepsMonthChartsFragment.class);
        // Month rows are newest first: March (800), then February with 600 + 700 = 1300.
        assertEquals("1300", rowText(month, 1, R.id.txt_data));
        clickRow(month, 1);
        assertEquals("2024/02", text(month, R.id.txt_chart_current));
        // February 2024 is a leap month, so there are 29 bars, with the 1st at index 0 and the
        // 29th at index 28.
        assertArrayEquals(at(29, 0, 600, 28, 700), bars(month), 0f);
        click(month, R.id.btn_chart_next);
        assertArrayEquals(at(31, 0, 800), bars(month), 0f);
        click(month, R.id.btn_chart_prev);
        click(month, R.id.btn_chart_prev);
        // Two steps back from March lands on January, with 31 bars: the 6th at index 5, the 7th at
        // 6 and the 31st at 30.
        assertArrayEquals(at(31, 5, 3000, 6, 4000, 30, 500), bars(month), 0f);
    }

    /** Where weeks start on Monday, a sync stores and the week pages open Sunday-to-Saturday weeks. */
    @Test
    public void weekIsSundayToSaturdayUnderMondayFirstLocale() {
        // The default locale is process-wide, so it is restored in finally for the tests that
        // follow.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            record(240107, 7000, 5000, 350);
            // The expected title is the current week, because the pages open on today's week. A US
            // calendar counts weeks from Sunday, so setting DAY_OF_WEEK to Sunday and to Saturday
            // gives that week's two ends. The year is repeated on the end date only when the two
            // ends fall in different years.
            Calendar sun = Calendar.getInstance(Locale.US), sat = Calendar.getInstance(Locale.US);
            sun.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            sat.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            String week = new SimpleDateFormat("yyyy/MM/dd").format(sun.getTime()) + "-" + new SimpleDateFormat(
                    sun.get(Calendar.YEAR) == sat.get(Calendar.YEAR) ? "MM/dd" : "yyyy/MM/dd").format(sat.getTime());
            assertEquals(week, text(open(StepsHistoryActivity.class, 1, StepsWeekChartsFragment.class), R.id.txt_chart_current));
            assertEquals(week, text(open(DistanceHistoryActivity.class, 1, DistanceWeekChartsFragment.class), R.id.txt_chart_current));
            assertEquals(week, text(open(CaloriesHistoryActivity.class, 1, CaloriesWeekChartsFragment.class), R.id.txt_chart_current));
            SleepWeekChartsFragment night = sleep(1, SleepWeekChartsFragment.class);
            assertEquals(week, text(night, R.id.txt_chart_current));
            // 2024-01-07 is a Sunday, so the sleep list's row also starts there rather than on
            // Monday the 8th.
            assertEquals("01/07-01/13", rowText(night, 0, R.id.txt_date));
            clickRow(night, 0);
            assertEquals("2024/01/07-01/13", text(night, R.id.txt_chart_current));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A list re-read on paging shows the rows stored since it opened, as a sync stores them. */
    @Test
    public void pagedListsShowRowsStoredSinceOpening() {
        record(240107, 7000, 5000, 350);
        Fragment[] pages = {open(StepsHistoryActivity.class, 0, StepsDayChartsFragment.class),
                open(StepsHistoryActivity.class, 3, StepsYearChartsFragment.class),
                open(DistanceHistoryActivity.class, 3, DistanceYearChartsFragment.class),
                sleep(3, SleepYearChartsFragment.class)};
        // This record is stored after all four pages were built, so only a re-read on paging can
        // show it.
        record(231231, 2000, 1000, 100);
        for (Fragment f : pages) {
            click(f, R.id.btn_chart_prev);
            // 2023-12-31 and 2024-01-07 are different days in different years, so the day list and
            // each year list must hold two rows.
            assertEquals(2, ((ListView) f.getView().findViewById(R.id.listview)).getCount());
        }
    }

    @Test
    public void distanceFollowsUnitAndTargetInThatUnit() {
        record(240107, 7000, 5000, 0);
        settings(DeviceModel.UNIT_METRIC, DeviceSettingTargetModel.TYPE_DISTANCE, 9);
        DistanceWeekChartsFragment week = open(DistanceHistoryActivity.class, 1, DistanceWeekChartsFragment.class);
        clickRow(week, 0);
        // The raw distance of 5000 shows as 5 km, so the page divides the stored distance by 1000.
        assertArrayEquals(at(7, 0, 5f), bars(week), 1e-4f);
        assertEquals("5.00", text(week, R.id.txt_toal));
        assertEquals("km", text(week, R.id.txt_avg_unit));
        assertEquals("5.00", rowText(week, 0, R.id.txt_data));
        // With a metric distance target of 9, the axis top is 10, above the week's 5 km.
        assertEquals(10f, axisTop(week), 0f);

        settings(DeviceModel.UNIT_IMPERIAL, DeviceSettingTargetModel.TYPE_DISTANCE, 1);
        week = open(DistanceHistoryActivity.class, 1, DistanceWeekChartsFragment.class);
        clickRow(week, 0);
        // 5 km is 5 × 0.621371 = 3.10686 miles. With an imperial target of 1, the axis top is that
        // week's value itself.
        assertArrayEquals(at(7, 0, 3.10686f), bars(week), 1e-4f);
        assertEquals("3.11", text(week, R.id.txt_toal));
        assertEquals("miles", text(week, R.id.txt_avg_unit));
        assertEquals("3.11", rowText(week, 0, R.id.txt_data));
        assertEquals(3.10686f, axisTop(week), 1e-4f);

        StepsDayChartsFragment day = open(StepsHistoryActivity.class, 0, StepsDayChartsFragment.class);
        clickRow(day, 0);
        // The day page shows miles with one decimal, unlike the two decimals of the week page.
        assertEquals("3.1", text(day, R.id.txt_right));
        assertEquals("miles", text(day, R.id.txt_right_unit));
    }

    @Test
    public void axisTopAndCrownFollowTargetType() {
        record(240107, 7000, 0, 350);
        StepsWeekChartsFragment week = open(StepsHistoryActivity.class, 1, StepsWeekChartsFragment.class);
        clickRow(week, 0);
        assertEquals(10000f, axisTop(week), 0f);                 // default target: 10000 steps
        StepsDayChartsFragment day = open(StepsHistoryActivity.class, 0, StepsDayChartsFragment.class);
        clickRow(day, 0);
        assertEquals(10000f, axisTop(day), 0f);
        // 7000 steps are below the 10000 default target, so the day row shows no crown.
        assertEquals(View.GONE, crown(day));

        settings(DeviceModel.UNIT_METRIC, DeviceSettingTargetModel.TYPE_STEP, 4);
        day = open(StepsHistoryActivity.class, 0, StepsDayChartsFragment.class);
        clickRow(day, 0);
        assertEquals(7000f, axisTop(day), 0f);
        // With a step target of value 4, the day's 7000 steps earn the crown, and the axis top
        // falls to the day's 7000.
        assertEquals(View.VISIBLE, crown(day));

        settings(DeviceModel.UNIT_METRIC, DeviceSettingTargetModel.TYPE_CALORIES, 4);
        day = open(StepsHistoryActivity.class, 0, StepsDayChartsFragment.class);
        clickRow(day, 0);
        assertEquals(7000f, axisTop(day), 0f);
        // A calories target gives no crown on the steps page, and the steps axis still tops at the
        // day's 7000.
        assertEquals(View.GONE, crown(day));
        CaloriesWeekChartsFragment kcal = open(CaloriesHistoryActivity.class, 1, CaloriesWeekChartsFragment.class);
        clickRow(kcal, 0);
        assertEquals(500f, axisTop(kcal), 0f);                   // (4 + 1) * 100 kcal above the week's 350
    }

    private static int crown(Fragment f) {
        ListView list = f.getView().findViewById(R.id.listview);
        // The row view is built straight from the adapter with no recycled view, so its visibility
        // is what the adapter sets, whatever the list has laid out.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.btn_crown).getVisibility();
    }
}
