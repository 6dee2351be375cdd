/*
 * Robolectric tests of the step, distance, calories and sleep histories, fed by records that a
 * stub band syncs into the store before each test. The setup queues hourly sport and sleep records
 * on the stub, launches Home and waits until the sync has built yearly totals. Each test opens a
 * history screen, turns its pager through the day, week, month and year pages and checks list
 * rows, bar values and the previous and next buttons. The helpers read rows by building them from
 * the adapter and read bars from the first data set of each page's BarChart.
 */
package com.dalvavo.gofit2;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.DeviceRawModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.DeviceYearlyModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.SLEEP.SleepDayChartsFragment;
import com.dalvavo.gofit2.SLEEP.SleepMonthChartsFragment;
import com.dalvavo.gofit2.SLEEP.SleepWeekChartsFragment;
import com.dalvavo.gofit2.SLEEP.SleepYearChartsFragment;
import com.dalvavo.gofit2.STEPS.HistoryActivity;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesDayChartsFragment;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesHistoryActivity;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceDayChartsFragment;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceHistoryActivity;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceMonthChartsFragment;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceWeekChartsFragment;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceYearChartsFragment;
import com.dalvavo.gofit2.STEPS.steps_history.StepsDayChartsFragment;
import com.dalvavo.gofit2.STEPS.steps_history.StepsHistoryActivity;
import com.dalvavo.gofit2.STEPS.steps_history.StepsMonthChartsFragment;
import com.dalvavo.gofit2.STEPS.steps_history.StepsWeekChartsFragment;
import com.dalvavo.gofit2.STEPS.steps_history.StepsYearChartsFragment;
import com.dalvavo.gofit2.stubs.Band;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The steps, distance, calories and sleep histories with records synced from the band. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The Home screen opened by the setup; the sleep test replaces it with a fresh launch.
     */
    private HomeActivity home;

    @Before
    public void syncFromBand() throws Exception {
        // Bluetooth is on before the app starts, so the band can sync.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestApp.user("history@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        Band band = TestApp.band("3.17");
        // Sat 4, Sun 5, Sat 11, Sun 12 March 2023; a night from the 4th to the 5th
        band.addRecord(230304, 100000, 3000, 2000, 100, DeviceRawModel.STATUS_SPORT);
        // Arguments are date yymmdd, time hhmmss, steps, distance in metres and calories. Each
        // sleep record lasts until the next record starts: light 23:30 to 00:00 and 01:20 to 02:00
        // (70 min), deep 00:00 to 01:00, awake 01:00 to 01:20.
        band.addRecord(230304, 233000, 0, 0, 0, DeviceRawModel.STATUS_LIGHT_SLEEP);
        band.addRecord(230305, 0, 0, 0, 0, DeviceRawModel.STATUS_DEEP_SLEEP);
        band.addRecord(230305, 3000, 0, 0, 0, DeviceRawModel.STATUS_DEEP_SLEEP);
        band.addRecord(230305, 10000, 0, 0, 0, DeviceRawModel.STATUS_WAKE);
        band.addRecord(230305, 12000, 0, 0, 0, DeviceRawModel.STATUS_LIGHT_SLEEP);
        // The 5th's sport records at 02:00, 08:15 and 14:00 land in hour bars 2, 8 and 14 and add
        // up to 2000 steps, 1500 m and 80 kcal.
        band.addRecord(230305, 20000, 500, 400, 20, DeviceRawModel.STATUS_SPORT);
        band.addRecord(230305, 81500, 300, 200, 10, DeviceRawModel.STATUS_SPORT);
        band.addRecord(230305, 140000, 1200, 900, 50, DeviceRawModel.STATUS_SPORT);
        band.addRecord(230311, 90000, 4000, 3000, 150, DeviceRawModel.STATUS_SPORT);
        band.addRecord(230312, 90000, 7000, 5000, 250, DeviceRawModel.STATUS_SPORT);
        // Home starts the sync; the wait ends once yearly totals exist, the sign that the records
        // have been stored.
        home = launchHome();
        TestApp.waitFor(() -> DeviceYearlyModel.count(DeviceYearlyModel.class) > 0);
    }

    /** Home the way the app opens it: LaunchScreen routes a bound user there. */
    static HomeActivity launchHome() {
        // The launch screen has a second to route before the next started activity is taken.
        LaunchScreen launch = Robolectric.buildActivity(LaunchScreen.class).setup().get();
        TestApp.idle(1000);
        return TestApp.next(launch, HomeActivity.class);
    }

    static <T extends Fragment> T page(FragmentManager manager, Class<T> type) {
        // Returns the first fragment of the given class in the manager and fails the test if there
        // is none.
        for (Fragment f : manager.getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Turns the host's pager to the page and returns its fragment, its entry animation over. */
    static <T extends Fragment> T show(View host, FragmentManager manager, int index, Class<T> type) {
        ((ViewPager) host.findViewById(R.id.container)).setCurrentItem(index);
        // Long enough for the page's entry animation and chart to settle before it is read.
        TestApp.idle(3000);
        return page(manager, type);
    }

    static <T extends Fragment> T show(HistoryActivity host, int index, Class<T> type) {
        return show(host.getWindow().getDecorView(), host.getSupportFragmentManager(), index, type);
    }

    static float[] bars(Fragment f) {
        BarChart chart = f.getView().findViewById(R.id.chart);
        // Reads the y value of every entry in the chart's first data set, in entry order.
        float[] y = new float[chart.getData().getDataSetByIndex(0).getEntryCount()];
        for (int i = 0; i < y.length; i++) y[i] = chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY();
        return y;
    }

    static float[] at(int length, float... indexAndValue) {
        float[] y = new float[length];
        // Builds a zero array with values at the given index and value pairs: at(24, 2, 500, 8,
        // 300) gives 24 zeros with 500 at 2 and 300 at 8.
        for (int i = 0; i < indexAndValue.length; i += 2) y[(int) indexAndValue[i]] = indexAndValue[i + 1];
        return y;
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static String rowText(Fragment f, int position, int id) {
        ListView list = f.getView().findViewById(R.id.listview);
        // The row is built from the adapter with no view to reuse, so rows off screen can be read
        // too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static void clickRow(Fragment f, int position) {
        ListView list = f.getView().findViewById(R.id.listview);
        // Clicks by position alone; the fragment reacts to the position, not to a row view.
        list.performItemClick(null, position, position);
        TestApp.idle(100);
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        TestApp.idle(100);
    }

    @Test
    public void stepsHistoryFromStepsPage() {
        home.findViewById(R.id.ll_steps).performClick();
        StepsHistoryActivity history = TestApp.next(home, StepsHistoryActivity.class);

        StepsDayChartsFragment day = show(history, 0, StepsDayChartsFragment.class);
        // One row per day with records, newest first: the 12th, 11th, 5th and 4th, so row 2 is
        // 03/05.
        assertEquals(4, ((ListView) day.getView().findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("03/05", rowText(day, 2, R.id.txt_title));
        assertEquals("2000", rowText(day, 2, R.id.txt_data));
        clickRow(day, 2);
        assertEquals("2023/03/05", text(day, R.id.txt_chart_current));
        assertArrayEquals(at(24, 2, 500, 8, 300, 14, 1200), bars(day), 0f);
        assertEquals("2000", text(day, R.id.txt_center));
        // The 5th's calories (20 + 10 + 50) and kilometres (1500 m) flank the step total.
        assertEquals("80", text(day, R.id.txt_left));
        assertEquals("1.5", text(day, R.id.txt_right));
        click(day, R.id.btn_chart_prev);
        assertEquals("2023/03/04", text(day, R.id.txt_chart_current));
        assertArrayEquals(at(24, 10, 3000), bars(day), 0f);
        click(day, R.id.btn_chart_next);
        click(day, R.id.btn_chart_next);
        // Two steps on from the 4th is the 6th, which has no records: all 24 bars are zero and the
        // total is 0.
        assertArrayEquals(new float[24], bars(day), 0f);
        assertEquals("0", text(day, R.id.txt_center));

        StepsWeekChartsFragment week = show(history, 1, StepsWeekChartsFragment.class);
        // Weeks run Sunday to Saturday, newest first, so row 1 is the week of the 5th to the 11th:
        // 2000 + 4000 steps.
        assertEquals("03/05-03/11", rowText(week, 1, R.id.txt_title));
        assertEquals("6000", rowText(week, 1, R.id.txt_data));
        clickRow(week, 1);
        assertEquals("2023/03/05-03/11", text(week, R.id.txt_chart_current));
        assertArrayEquals(at(7, 0, 2000, 6, 4000), bars(week), 0f);
        assertEquals("6000", text(week, R.id.txt_toal));
        // The average is over all seven days: 6000 / 7 = 857.
        assertEquals("857", text(week, R.id.txt_avg));
        click(week, R.id.btn_chart_next);
        assertEquals("2023/03/12-03/18", text(week, R.id.txt_chart_current));
        assertArrayEquals(at(7, 0, 7000), bars(week), 0f);

        StepsMonthChartsFragment month = show(history, 2, StepsMonthChartsFragment.class);
        assertEquals("16000", rowText(month, 0, R.id.txt_data));
        clickRow(month, 0);
        assertEquals("2023/03", text(month, R.id.txt_chart_current));
        // Day d of the month is bar d - 1: 3000 on the 4th, 2000 on the 5th, 4000 on the 11th and
        // 7000 on the 12th, 16000 in all.
        assertArrayEquals(at(31, 3, 3000, 4, 2000, 10, 4000, 11, 7000), bars(month), 0f);
        click(month, R.id.btn_chart_prev);
        assertEquals("2023/02", text(month, R.id.txt_chart_current));
        // February 2023 has 28 day bars, all zero.
        assertArrayEquals(new float[28], bars(month), 0f);

        StepsYearChartsFragment year = show(history, 3, StepsYearChartsFragment.class);
        assertEquals("2023", rowText(year, 0, R.id.txt_title));
        clickRow(year, 0);
        assertEquals("2023", text(year, R.id.txt_chart_current));
        // March is bar 2 of the year and holds all 16000 steps.
        assertArrayEquals(at(12, 2, 16000), bars(year), 0f);
        click(year, R.id.btn_chart_prev);
        assertEquals("2022", text(year, R.id.txt_chart_current));
        assertArrayEquals(new float[12], bars(year), 0f);
    }

    @Test
    public void distanceAndCaloriesHistoryFromChartButtons() {
        home.findViewById(R.id.ll_steps).performClick();
        StepsHistoryActivity steps = TestApp.next(home, StepsHistoryActivity.class);
        // The left button on each history's chart leads to the next history: steps to calories to
        // distance, and distance back to steps.
        click(show(steps, 0, StepsDayChartsFragment.class), R.id.btn_left);
        CaloriesHistoryActivity calories = TestApp.next(steps, CaloriesHistoryActivity.class);
        CaloriesDayChartsFragment kcal = show(calories, 0, CaloriesDayChartsFragment.class);
        assertEquals("80", rowText(kcal, 2, R.id.txt_data));
        clickRow(kcal, 2);
        assertArrayEquals(at(24, 2, 20, 8, 10, 14, 50), bars(kcal), 0f);

        click(kcal, R.id.btn_left);
        DistanceHistoryActivity distance = TestApp.next(calories, DistanceHistoryActivity.class);
        DistanceWeekChartsFragment week = show(distance, 1, DistanceWeekChartsFragment.class);
        clickRow(week, 1);
        // Week bars in km: 1.5 on Sunday the 5th and 3 on Saturday the 11th, 4.50 in all.
        assertArrayEquals(at(7, 0, 1.5f, 6, 3f), bars(week), 1e-4f);
        assertEquals("4.50", text(week, R.id.txt_toal));
        DistanceMonthChartsFragment month = show(distance, 2, DistanceMonthChartsFragment.class);
        // The month's distance is 2 + 1.5 + 3 + 5 = 11.50 km.
        assertEquals("11.50", rowText(month, 0, R.id.txt_data));
        clickRow(month, 0);
        assertArrayEquals(at(31, 3, 2, 4, 1.5f, 10, 3, 11, 5), bars(month), 1e-4f);
        click(month, R.id.btn_left);
        TestApp.next(distance, StepsHistoryActivity.class);
    }

    /** One letter a list row: C when its crown shows, - when not. */
    static String crowns(Fragment f) {
        ListView list = f.getView().findViewById(R.id.listview);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(list.getAdapter().getView(i, null, list).findViewById(R.id.btn_crown).getVisibility() == View.VISIBLE ? 'C' : '-');
        return s.toString();
    }

    @Test
    public void distanceHistoryInUserUnitAgainstDistanceTarget() {
        DeviceModel device = TestApp.device();
        device.Target.Type = DeviceSettingTargetModel.TYPE_DISTANCE;
        // Target value 3 stands for 4 km a day, so of the days (5, 3, 1.5 and 2 km) only the 12th
        // earns a crown.
        device.Target.Value = 3; // 4 km a day
        device.Target.save();
        home.findViewById(R.id.ll_distance).performClick();
        DistanceHistoryActivity distance = TestApp.next(home, DistanceHistoryActivity.class);
        DistanceDayChartsFragment day = show(distance, 0, DistanceDayChartsFragment.class);
        assertEquals("C---", crowns(day)); // 5, 3, 1.5 and 2 km
        clickRow(day, 2);
        assertArrayEquals(at(24, 2, 0.4f, 8, 0.2f, 14, 0.9f), bars(day), 1e-4f);
        // The day chart's axis tops out at the daily target, 4 km.
        assertEquals(4f, ((BarChart) day.getView().findViewById(R.id.chart)).getAxisLeft().mAxisMaximum, 0f);
        // Week and month rows show no crown even where a week's 4.5 km passes the daily target.
        assertEquals("---", crowns(show(distance, 1, DistanceWeekChartsFragment.class)));
        assertEquals("-", crowns(show(distance, 2, DistanceMonthChartsFragment.class)));
        DistanceYearChartsFragment year = show(distance, 3, DistanceYearChartsFragment.class);
        assertEquals("11.50", rowText(year, 0, R.id.txt_data));
        assertEquals("km", rowText(year, 0, R.id.txt_data_unit));
        assertEquals("-", crowns(year));

        device.Unit = DeviceModel.UNIT_IMPERIAL;
        // Target value 0 is 1 mile in imperial units; the screen is opened again so the new unit
        // is read.
        device.Target.Value = 0; // 1 mile a day
        device.Target.save();
        device.save();
        home.findViewById(R.id.ll_distance).performClick();
        day = show(TestApp.next(home, DistanceHistoryActivity.class), 0, DistanceDayChartsFragment.class);
        // 2 km on the 4th is 2 / 1.609 = 1.24 miles.
        assertEquals("1.24", rowText(day, 3, R.id.txt_data));
        assertEquals("miles", rowText(day, 3, R.id.txt_data_unit));
        // In miles the days are 3.11, 1.86, 0.93 and 1.24, so only the 5th falls short of 1 mile.
        assertEquals("CC-C", crowns(day));
        clickRow(day, 2);
        // The 5th's 400, 200 and 900 m converted to miles.
        assertArrayEquals(at(24, 2, 0.2485f, 8, 0.1243f, 14, 0.5592f), bars(day), 1e-4f);
    }

    @Test
    public void sleepTabShowsDeepLightAwake() {
        // the tab reads the records when it is built: open the app again after the sync
        home = launchHome();
        ViewPager pager = home.findViewById(R.id.container);
        // Page 1 of Home's pager is the sleep tab.
        pager.setCurrentItem(1);
        TestApp.idle(1500);
        Fragment sleep = page(home.getSupportFragmentManager(), com.dalvavo.gofit2.SLEEP.SleepHistoryFragment.class);

        SleepDayChartsFragment day = show(sleep.getView(), sleep.getChildFragmentManager(), 0, SleepDayChartsFragment.class);
        assertEquals("03/05", rowText(day, 2, R.id.txt_date));
        // Deep 1.0 h, light 70 min shown as 1.2 h and awake 20 min as 0.3 h add up to 2.5 h.
        assertEquals("1.0 Hrs", rowText(day, 2, R.id.txt_deep));
        assertEquals("1.2 Hrs", rowText(day, 2, R.id.txt_light));
        assertEquals("0.3 Hrs", rowText(day, 2, R.id.txt_wake));
        assertEquals("2.5 Hrs", rowText(day, 2, R.id.txt_total));
        clickRow(day, 2);
        assertEquals("2023/03/05", text(day, R.id.txt_chart_current));
        assertArrayEquals(new float[]{800, 800, 800, 1000, 800}, bars(day), 0f);
        click(day, R.id.btn_chart_prev);
        // The night is counted on the 5th, so the 4th has no bars at all.
        assertEquals(0, bars(day).length);

        SleepWeekChartsFragment week = show(sleep.getView(), sleep.getChildFragmentManager(), 1, SleepWeekChartsFragment.class);
        assertEquals("1.0 Hrs", rowText(week, 1, R.id.txt_deep));
        assertEquals("0.0 Hrs", rowText(week, 0, R.id.txt_total)); // a week without sleep
        clickRow(week, 1);
        // One night's deep, light and awake hours, stacked in one bar.
        float[] night = {1f, 70 / 60f, 20 / 60f};
        // The night sits in the week's bar 0, Sunday the 5th.
        assertArrayEquals(night, stack(week, 0), 1e-4f);
        assertArrayEquals(at(7, 0, 2.5f), bars(week), 1e-4f);

        Fragment month = show(sleep.getView(), sleep.getChildFragmentManager(), 2, SleepMonthChartsFragment.class);
        clickRow(month, 0);
        assertEquals(31, bars(month).length);
        // In the month it is bar 4, the 5th, and in the year bar 2, March.
        assertArrayEquals(night, stack(month, 4), 1e-4f);
        Fragment year = show(sleep.getView(), sleep.getChildFragmentManager(), 3, SleepYearChartsFragment.class);
        clickRow(year, 0);
        assertArrayEquals(night, stack(year, 2), 1e-4f);
    }

    static float[] stack(Fragment f, int index) {
        // Returns the stacked y values of one bar in the first data set.
        BarChart chart = f.getView().findViewById(R.id.chart);
        return chart.getData().getDataSetByIndex(0).getEntryForIndex(index).getYVals();
    }
}
