/*
 * Checks how band records become DeviceRawModel rows and how SmartBandService.SumRecords turns
 * them into daily, weekly, monthly, yearly and sleep-span rows. The first test feeds records
 * through a simulated band and the link, and moves simulated main-looper time so the sync can
 * finish. The other two tests save raw rows directly and call SumRecords with the first day to
 * sum. The lookup helpers fail unless exactly one row matches, so summing twice into duplicate
 * rows shows up as a failure. Dates are yymmdd and times are hhmmss integers, so 3000 is 00:30:00.
 */
package com.dalvavo.gofit2;

import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.MODEL.DeviceDailyModel;
import com.dalvavo.gofit2.MODEL.DeviceDailySleepModel;
import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
import com.dalvavo.gofit2.MODEL.DeviceRawModel;
import com.dalvavo.gofit2.MODEL.DeviceWeeklyModel;
import com.dalvavo.gofit2.MODEL.DeviceYearlyModel;
import com.dalvavo.gofit2.stubs.Band;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dalvavo.gofit2.MODEL.DeviceRawModel.STATUS_DEEP_SLEEP;
import static com.dalvavo.gofit2.MODEL.DeviceRawModel.STATUS_LIGHT_SLEEP;
import static com.dalvavo.gofit2.MODEL.DeviceRawModel.STATUS_SPORT;
import static com.dalvavo.gofit2.MODEL.DeviceRawModel.STATUS_WAKE;
import static org.junit.Assert.assertEquals;

/** The band sync into the Device* models, and SmartBandService's summing rules (dates are past, fixed). */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    /**
     * Device id under which raw() saves rows and under which the last two tests read the sums.
     */
    private static final long DEV = 7;

    /**
     * Returns the one daily row for a device and date; zero rows or several rows fail the count
     * check.
     */
    private static DeviceDailyModel daily(long dev, int date) {
        List<DeviceDailyModel> rows = DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ? and Date = ?", String.valueOf(dev), String.valueOf(date));
        assertEquals("daily rows of " + date, 1, rows.size());
        return rows.get(0);
    }

    /**
     * Weeks are keyed by their first day and run Sunday to Saturday: 251228 to 260103 holds both
     * 251231 and 260103, so a week can cross a year end.
     */
    private static DeviceWeeklyModel week(long dev, int start, int end) {
        List<DeviceWeeklyModel> rows = DeviceWeeklyModel.find(DeviceWeeklyModel.class, "Device_id = ? and Start_date = ?", String.valueOf(dev), String.valueOf(start));
        assertEquals("week of " + start, 1, rows.size());
        assertEquals(end, rows.get(0).EndDate);
        return rows.get(0);
    }

    /**
     * Months are keyed by their first day, e.g. 260301 for every day of March.
     */
    private static int monthSteps(long dev, int date) {
        List<DeviceMonthlyModel> rows = DeviceMonthlyModel.find(DeviceMonthlyModel.class, "Device_id = ? and Date = ?", String.valueOf(dev), String.valueOf(date));
        assertEquals("month " + date, 1, rows.size());
        return rows.get(0).Steps;
    }

    /**
     * Years are keyed by the first of January, e.g. 260101.
     */
    private static int yearSteps(long dev, int date) {
        List<DeviceYearlyModel> rows = DeviceYearlyModel.find(DeviceYearlyModel.class, "Device_id = ? and Date = ?", String.valueOf(dev), String.valueOf(date));
        assertEquals("year " + date, 1, rows.size());
        return rows.get(0).Steps;
    }

    /**
     * Saves one raw record straight to the store, bypassing the band; distance and calories are
     * left unset.
     */
    private static void raw(int date, int time, int steps, int status) {
        DeviceRawModel raw = new DeviceRawModel();
        raw.DeviceId = DEV;
        raw.Date = date;
        raw.Time = time;
        raw.Steps = steps;
        raw.Status = status;
        raw.save();
    }

    @Test
    public void bandRecordsBecomeRawDailyWeeklyMonthlyYearlyAndSleepRows() {
        TestApp.user("sync@mail.example", UserModel.ACCOUNT_STATE_OK, true);
        Band band = TestApp.band("3.17");
        // The only record in the week 260301 to 260307, so that week holds its 1000 steps alone.
        band.addRecord(260307, 120000, 1000, 700, 40, STATUS_SPORT);
        // Sleep runs from 23:00 to 01:00 the next day: light 30, deep 60, awake 10, light 20,
        // ended by the sport record at 01:00. All of these minutes go to 260310, the day the span
        // ends, giving light 50, deep 60, awake 10.
        band.addRecord(260309, 230000, 0, 0, 0, STATUS_LIGHT_SLEEP);
        band.addRecord(260309, 233000, 0, 0, 0, STATUS_DEEP_SLEEP);
        band.addRecord(260310, 3000, 0, 0, 0, STATUS_WAKE);
        band.addRecord(260310, 4000, 0, 0, 0, STATUS_LIGHT_SLEEP);
        band.addRecord(260310, 10000, 0, 0, 0, STATUS_SPORT);
        // Steps 100+50, distance 70+35 and calories 5+3 give the 150, 105 and 8 checked for
        // 260310.
        band.addRecord(260310, 80000, 100, 70, 5, STATUS_SPORT);
        band.addRecord(260310, 83000, 50, 35, 3, STATUS_SPORT);
        BandLinkTest.start();
        // 1.5 s of simulated main-looper time lets the link read the band and sum the records
        // before the rows are checked.
        TestApp.idle(1500);

        long dev = TestApp.device().getId();
        // One raw row per band record.
        assertEquals(8, DeviceRawModel.count(DeviceRawModel.class, "Device_id = ?", new String[]{String.valueOf(dev)}));
        // The time of the newest record is zero-padded to six digits, so 83000 becomes 083000.
        assertEquals("260310 083000", TestApp.device().LastSyncDate);
        assertEquals(1000, daily(dev, 260307).Steps);
        DeviceDailyModel day = daily(dev, 260310);
        assertEquals(150, day.Steps);
        assertEquals(105, day.Distance);
        assertEquals(8, day.Calories);
        assertEquals(60, day.Sleep_Deep);
        assertEquals(50, day.Sleep_Light);
        assertEquals(10, day.Sleep_Awake);
        List<DeviceDailySleepModel> spans = DeviceDailySleepModel.find(DeviceDailySleepModel.class, "Device_id = ?", String.valueOf(dev));
        assertEquals(1, spans.size());
        assertEquals(260309, spans.get(0).StartDate);
        assertEquals(230000, spans.get(0).StartTime);
        assertEquals(260310, spans.get(0).EndDate);
        // A span is linked to the daily row of the day it ends.
        assertEquals((long) day.getId(), spans.get(0).DailyId);
        assertEquals(1000, week(dev, 260301, 260307).Steps);
        assertEquals(150, week(dev, 260308, 260314).Steps);
        // 1000 from 260307 plus 150 from 260310; the year row holds the same total.
        assertEquals(1150, monthSteps(dev, 260301));
        assertEquals(1150, yearSteps(dev, 260101));

        // the next link asks only for what came after the last sync, and the day is summed again whole
        band.addRecord(260310, 90000, 200, 140, 10, STATUS_SPORT);
        band.drop();
        TestApp.idle(5000);
        // 9 rather than 17: the relink stores only the new record.
        assertEquals(9, DeviceRawModel.count(DeviceRawModel.class, "Device_id = ?", new String[]{String.valueOf(dev)}));
        // 150 + 200 steps, while the sleep minutes and the single span stay as they were, so the
        // day was replaced rather than added to.
        assertEquals(350, daily(dev, 260310).Steps);
        assertEquals(60, daily(dev, 260310).Sleep_Deep);
        assertEquals(1, DeviceDailySleepModel.count(DeviceDailySleepModel.class, "Device_id = ?", new String[]{String.valueOf(dev)}));
        assertEquals(350, week(dev, 260308, 260314).Steps);
        assertEquals(1350, monthSteps(dev, 260301));
        assertEquals(1350, yearSteps(dev, 260101));
    }

    @Test
    public void daysWeeksMonthsAndYearsKeepTheirBounds() {
        // This record is alone in December 2025, so it makes up the whole of month 251201 and year
        // 250101.
        raw(251231, 120000, 1, STATUS_SPORT);     // Wednesday
        raw(260103, 80000, 10, STATUS_SPORT);     // Saturday, two records in the day
        raw(260103, 235900, 20, STATUS_SPORT);
        raw(260104, 0, 100, STATUS_SPORT);        // Sunday
        raw(260131, 120000, 1000, STATUS_SPORT);  // Saturday
        raw(260201, 120000, 10000, STATUS_SPORT); // Sunday
        // Summing from 251231 covers each day checked below, up to 260201.
        SmartBandService.SumRecords(DEV, 251231);

        assertEquals(30, daily(DEV, 260103).Steps);
        // 1 from 251231 plus 30 from 260103.
        assertEquals(31, week(DEV, 251228, 260103).Steps);
        assertEquals(100, week(DEV, 260104, 260110).Steps);
        assertEquals(1000, week(DEV, 260125, 260131).Steps);
        assertEquals(10000, week(DEV, 260201, 260207).Steps);
        assertEquals(1, monthSteps(DEV, 251201));
        // 30 + 100 + 1000 for January; 260201 starts both a new month and a new week.
        assertEquals(1130, monthSteps(DEV, 260101));
        assertEquals(10000, monthSteps(DEV, 260201));
        assertEquals(1, yearSteps(DEV, 250101));
        // 1130 from January plus 10000 from February.
        assertEquals(11130, yearSteps(DEV, 260101));

        // summing again from a later day replaces that day's rows, never adds to them
        raw(260201, 130000, 5, STATUS_SPORT);
        SmartBandService.SumRecords(DEV, 260201);
        // 10000 + 5, not 20005; 260103, which lies before the start day, keeps its 30.
        assertEquals(10005, daily(DEV, 260201).Steps);
        assertEquals(10005, week(DEV, 260201, 260207).Steps);
        assertEquals(11135, yearSteps(DEV, 260101));
        assertEquals(30, daily(DEV, 260103).Steps);
    }

    @Test
    public void sleepSpansFollowStatusGapsAndTheirEndDay() {
        raw(260311, 220000, 0, STATUS_LIGHT_SLEEP); // 30 light
        raw(260311, 223000, 0, STATUS_DEEP_SLEEP);  // 60 deep; a gap of exactly 60 keeps the span
        raw(260311, 233000, 0, STATUS_WAKE);        // 15 awake inside the span
        raw(260311, 234500, 0, STATUS_LIGHT_SLEEP); // 15 light
        raw(260312, 0, 0, STATUS_DEEP_SLEEP);       // then 90 min gap: the span ends here, 0 min
        raw(260312, 13000, 0, STATUS_LIGHT_SLEEP);  // 10 light
        raw(260312, 14000, 0, STATUS_WAKE);         // awake at the end is not counted
        raw(260312, 15000, 30, STATUS_SPORT);       // sport ends the span
        raw(260312, 20000, 0, STATUS_WAKE);
        SmartBandService.SumRecords(DEV, 260311);
        SmartBandService.SumRecords(DEV, 260312);   // again from the end day: the spans are rebuilt, not doubled

        // Ordered by start date and time, so the night comes before the nap.
        List<DeviceDailySleepModel> spans = DeviceDailySleepModel.find(DeviceDailySleepModel.class, "Device_id = ?",
                new String[]{String.valueOf(DEV)}, null, "Start_date,Start_time", null);
        assertEquals(2, spans.size());
        DeviceDailySleepModel night = spans.get(0), nap = spans.get(1);
        assertEquals(260311, night.StartDate);
        assertEquals(220000, night.StartTime);
        assertEquals(260312, night.EndDate);
        assertEquals(0, night.EndTime);
        // 30 + 15 light minutes; the 15 awake minutes fall between sleep records, so they count
        // toward the span.
        assertEquals(45, night.Light);
        assertEquals(60, night.Deep);
        assertEquals(15, night.Awake);
        assertEquals(13000, nap.StartTime);
        assertEquals(10, nap.Light);
        assertEquals(0, nap.Awake);

        // The end day 260312 sums both spans: light 45 + 10, deep 60, awake 15 + 0, while 260311
        // gets none.
        DeviceDailyModel day = daily(DEV, 260312);
        assertEquals((long) day.getId(), night.DailyId);
        assertEquals(55, day.Sleep_Light);
        assertEquals(60, day.Sleep_Deep);
        assertEquals(15, day.Sleep_Awake);
        assertEquals(0, daily(DEV, 260311).Sleep_Light);
        // The week 260308 to 260314 carries the 55 light minutes of 260312.
        assertEquals(55, week(DEV, 260308, 260314).Sleep_Light);
    }
}
