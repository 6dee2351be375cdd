/*
 * Exercises the older SQLite helper DB/Database on the Robolectric application context. It covers
 * the settings tables for target type, time, gesture, alarm time, weight and account, along with
 * alarms and the static user list. It also covers profile images and three steps tables. Each test
 * works through the helper made with the test instance and closed after it. The private
 * getProfileModel is reached by reflection.
 */
package com.dalvavo.gofit2;

import android.database.DatabaseUtils;

import com.dalvavo.gofit2.DB.Database;
import com.dalvavo.gofit2.DB.Items;
import com.dalvavo.gofit2.DB.ProfileModel;
import com.dalvavo.gofit2.DB.User;
import com.dalvavo.gofit2.MODEL.Alarm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The older SQLite helper DB/Database on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * JUnit makes one test instance per test method, so each test opens its own helper, and close
     * releases it.
     */
    private final Database db = new Database(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    @Test
    public void settingsTablesKeepTheirRows() {
        // The table is cleared first, so after one insert the count is exactly 1.
        db.deletetargettype();
        db.InsertTargetType("distance", 2);
        assertEquals(2, db.getTargetType());
        assertEquals(1, db.gettargettypecount());
        db.deletetime();
        assertEquals(0, db.gettimecount());

        db.InsertGesture(true);
        assertEquals("true", db.getGesture());
        db.updateAlarmTime("7:30");
        assertEquals("7:30", db.get_Alarm_Time_value());
        db.deleteWeightDetails();
        assertEquals(0, db.getWeightMeasure());

        db.InsertAccountingSetting("Ann", "F", "2000-01-01", "170", "60", "70");
        // The update rewrites the one account row instead of adding one, so the count stays 1 and
        // getData returns the new values.
        db.updateAccountSetting("Bo", "M", "1999-02-02", "180", "75", "80");
        assertEquals(1, db.getaccountsettingcount());
        Items row = db.getData().get(0);
        assertEquals("Bo 1999-02-02 180 75", row.getName() + " " + row.getBirthday() + " " + row.getHeight() + " " + row.getWeight());
    }

    @Test
    public void alarmsAndUsers() {
        // With no alarm stored, the value reads as an empty string.
        assertEquals("", db.get_Alarm_value());
        Alarm alarm = new Alarm();
        alarm.setActive("1");
        alarm.setTime("6:45");
        alarm.setDays("Mon");
        db.InsertAlarm(alarm);
        assertEquals("1", db.get_Alarm_value());
        assertEquals("6:45", db.getAll().get(0).getTime());

        User child = new User(), parent = new User();
        parent.setIsParentUser(1);
        // Database.users and Database.currentuser are static, so the list is cleared before and
        // after, keeping these users out of other tests.
        Database.users.clear();
        Database.users.add(child);
        Database.users.add(parent);
        // The parent user is second in the list and still becomes current, so the choice goes by
        // the parent flag, not by position.
        db.currentUser();
        assertSame(parent, Database.currentuser);
        assertEquals(1, parent.isParentUser);
        Database.users.clear();
    }

    @Test
    public void profileAndStepsTables() throws Exception {
        db.addProfileModel(new ProfileModel(1, null, new byte[]{1, 2}));
        db.addProfileModel(new ProfileModel(2, null, new byte[]{3}));
        // The update reports one affected row, the profile with id 1.
        assertEquals(1, db.updateProfileModel(new ProfileModel(1, null, new byte[]{4})));
        // getProfileModel is private, so it is opened with setAccessible before invoking; it
        // returns the image {4} written by the update.
        Method get = Database.class.getDeclaredMethod("getProfileModel", int.class);
        get.setAccessible(true);
        assertArrayEquals(new byte[]{4}, ((ProfileModel) get.invoke(db, 1)).getImage());
        db.deleteProfileModel(new ProfileModel(2, null, new byte[]{3}));
        assertEquals(1, db.getAllProfileModels().size());

        db.insertSteps("a@mail.example", "2024-01-01", "100", "0.1", "5", "10:00");
        db.updatetSteps("a@mail.example", "2024-01-01", "250", "0.2", "9", "11:00");
        // A raw query reads the stored column, showing that the update replaced 100 with 250 for
        // that email.
        assertEquals("250", DatabaseUtils.stringForQuery(db.getReadableDatabase(), "select stepsCount from StepsDetails where email=?", new String[]{"a@mail.example"}));
        db.InsertLocation("2024-01-01", "25.03", "121.56", "1");
        db.Insertstepsnew("100", "0.1", "5", "40");
        assertEquals("40", db.getNewSteps_Details().get(0).getProgress());
        db.Insertsteps("20240101", "2024", "01", "01", "100", "5", "0.1");
        // After mDeleteAll, both the steps count and the new-steps table read as empty.
        db.mDeleteAll();
        assertEquals(0, db.getStepsCount());
        assertEquals(0, db.getNewSteps_Details().size());
    }
}
