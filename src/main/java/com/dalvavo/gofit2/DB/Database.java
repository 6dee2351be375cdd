/*
 * Keeps the app's local SQLite store: onCreate builds 31 tables and seeds most settings tables
 * with one default row, and most other methods use the helper's shared connection to read or
 * change a single table. Settings tables act as single-row stores, so their update methods carry
 * no WHERE clause and their getters read the first or the last row a query returns. Step and sleep
 * history arrive as comma-separated strings. These are parsed into date-based keys and sent to an
 * insert or an update helper, depending on whether a row with that key already exists. The static
 * users list and currentuser are in-memory state that no query here touches.
 */
package com.dalvavo.gofit2.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalvavo.gofit2.GPS.GPSTrackDetails;
import com.dalvavo.gofit2.MODEL.Alarm;
import com.dalvavo.gofit2.MODEL.BreakReminderModel;
import com.dalvavo.gofit2.MODEL.Opennotice;
import com.dalvavo.gofit2.MODEL.StepsModel;
import com.dalvavo.gofit2.MODEL.TargetModel;
import com.dalvavo.gofit2.STEPS.CurrentStepsModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Database extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper; onUpgrade runs only when this number is larger
     * than the version already stored in the device's database file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every Database instance opens this same file, so all instances see the same tables and rows.
     */
    private static final String DATABASE_NAME = "Promos.db";

    /**
     * The name-list table is filled by insertContact, read by getAllDevices and emptied by
     * deleteDetails.
     */
    private static final String TABLE_CONTACTS = "UserLogin";
    private static final String Name = "Name";

    /**
     * Names for the single-row target table; get_Target_value reads its columns by position, so
     * the switch, type, value order used in onCreate matters.
     */
    private static final String TARGET_TABLE = "TargetDetails";
    private static final String TARGET_SWITCH = "TargetSwitch";
    private static final String TARGET_TYPE = "TargetType";
    private static final String TARGET_VALUE = "TargetValue";

    /**
     * Names for the break-reminder table, whose single seeded row is rewritten by the
     * update_breakRM methods and read by position in get_Reminder_Details.
     */
    private static final String BREAK_RM_TABLE = "breakRMTable";
    private static final String BREAK_RM_SWITCH = "breakRMSwitch";
    /**
     * Public so callers can read the id column by name from the cursor returned by getCursor; it
     * is the autoincrement key that update(Alarm) matches on.
     */
    public static final String COLUMN_ALARM_ID = "_id";
    private static final String ALARM_TABLE = "AlarmDetails";
    private static final String ALARM_VALUE = "AlarmValue";
    private static final String ALARM_TIME = "AlarmTime";
    private static final String ALARM_DAY = "AlarmDays";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";
    private static final String REPEAT_SETTINGS = "repeatSettings";

    /**
     * Height, weight and stride tables each hold a value and a measure column; onCreate seeds one
     * row of zeros and the Insert methods append further rows, so getters that walk every row
     * return the last one.
     */
    private static final String HEIGHT_TABLE = "HeightDetails";
    private static final String HEIGHT_VALUE = "HeightValue";
    private static final String HEIGHT_MEASURE = "HeightMeasure";

    private static final String WEIGHT_TABLE = "WeightDetails";
    private static final String WEIGHT_VALUE = "WeightValue";
    private static final String WEIGHT_MEASURE = "WeightMeasure";

    private static final String STRIDE_TABLE = "StrideDetails";
    private static final String STRIDE_VALUE = "StrideValue";
    private static final String STRIDE_MEASURE = "StrideMeasure";

    /**
     * Column names for the notification-switch table; onCreate seeds every column with '1', and
     * updateNotifications rewrites all six together.
     */
    private static final String NOTIFICATION_TABLE = "NotificationTable";
    private static final String TARGETSETTING = "TargetSetting";
    private static final String BREAKREMINDER = "BreakReminder";
    private static final String ALARMSETTING = "AlarmSetting";
    private static final String AUTOSLEEP = "AutoSleep";
    private static final String GESTURECONTROL = "GestureControl";
    private static final String DEVICESEARCH = "DeviceSearch";

    /**
     * The camera table holds two numeric flags in one seeded row, which get_CameraSettings reads
     * back as ints.
     */
    private static final String CAMERA_SETTINGS = "CameraSettings";
    private static final String CAMERA_CHANGE = "CameraChange";
    private static final String CAMERA_FLASH = "CameraFlash";

    /**
     * Opennotice holds one text flag per notification source; getNotificationDetails maps columns
     * 0 to 10 onto the model in exactly this order.
     */
    private static final String OPEN_NOTICE = "Opennotice";
    private static final String CALLERID = "Callerid";
    private static final String MISSCALL = "Misscall";
    private static final String FACEBOOK = "Facebook";
    private static final String LINE = "Line";
    private static final String MESSAGE = "Message";
    private static final String SKYPE = "Skype";
    private static final String TWITTER = "Twitter";
    private static final String WECHAT = "Wechat";
    private static final String WHATSAPP = "Whatsapp";
    private static final String GOOGLECALENDAR = "Googlecalendar";
    private static final String OTHERS = "Others";


    /**
     * GpsTrack column names; updateTrackDetails matches rows on the email column, and
     * getTrackDetails reads the columns by position in the order listed here.
     */
    private static final String Gps_track = "GpsTrack";
    private static final String gps_track_email = "email";
    private static final String VoiceReminder = "isVoiceReminderActivated";
    private static final String TrackType = "trackType";
    private static final String ReminderType = "reminderType";
    private static final String TrackRecordType = "trackRecordType";
    private static final String NotifyValue = "voiceReminderNotifyValue";

    /**
     * Column names for the User table and for the per-day StepsDetails table; Email, Step_Email
     * and gps_track_email name the same column string in different tables.
     */
    public static String RegisterType = "registerType";
    private static final String isParentUser = "isParentUser";
    private static final String STEPS_DETAILS_TABLE = "StepsDetails";
    private static final String Step_Email = "email";
    private static final String Date = "date";
    private static final String StepsCount = "stepsCount";
    private static final String Distance = "distance";
    private static final String Calories = "calories";
    private static final String Time = "time";
    private static final String Email = "email";
    private static final String Password = "password";

    /**
     * Static, so it is shared by every Database instance; currentUser scans it but never loads it
     * from the database, so it must be filled before currentUser is called.
     */
    public static ArrayList<User> users = new ArrayList<>();
    /**
     * Set by currentUser to the last entry of users whose isParentUser is 1; it stays unchanged,
     * possibly null, when no entry matches.
     */
    public static User currentuser;
    /**
     * Profile table columns: an integer id and an image blob, addressed by name in the
     * ProfileModel methods.
     */
    private static final String TABLE_PROFILE = "profile";
    private static final String KEY_ID = "id";
    private static final String KEY_IMAGE = "image";
    private static final String TABLE_USER = "User";
    /**
     * Second column of UserLogin, which insertContact fills with an int value.
     */
    private static final String ActiveUser = "activeUser";

    /**
     * The current-steps table has one seeded row of '0' strings; each updateCurrent method
     * overwrites one column of every row, so the table works as a single live snapshot.
     */
    private static final String CURRENT_STEPS_TABLE = "CurrentStepsDetails";
    private static final String CURRENT_STEPS = "CurrentStepsValue";
    private static final String CURRENT_DISTANCE = "CurrentDistanceValue";
    private static final String CURRENT_CALORIES = "CurrentCaloriesValue";
    private static final String CURRENT_UV = "CurrentUVValue";

    /**
     * Nothing is opened here: SQLiteOpenHelper creates or upgrades the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Tables created from literal SQL; many getters read their columns by index, so reordering
        // columns here shifts the values those getters return. NUMBER columns get SQLite numeric
        // affinity, so quoted digits stored in them become integers.
        db.execSQL("create table smartwatch(Address TEXT)");
        db.execSQL("create table antilost(enable NUMBER)");
        db.execSQL("create table units(unit TEXT,key NUMBER )");
        db.execSQL("create table time(time TEXT,key NUMBER )");
        db.execSQL("create table targettype(targettype TEXT,key NUMBER )");
        db.execSQL("create table gender(gender TEXT,key NUMBER )");
        db.execSQL("create table height(height TEXT,key NUMBER )");
        db.execSQL("create table weight(weight TEXT,key NUMBER )");
        db.execSQL("create table stride(stride TEXT,key NUMBER )");
        db.execSQL("create table steps(key TEXT,year TEXT,month TEXT,day TEXT,step TEXT,cal TEXT,km TEXT)");
        db.execSQL("create table sleepmode(key TEXT,year TEXT,month TEXT,day TEXT,sleeptime TEXT,wakeuptime TEXT,totalsleep TEXT,deepsleep TEXT,lightsleep TEXT)");
        db.execSQL("create table CurrentStepsDetails(CurrentStepsValue TEXT, CurrentDistanceValue TEXT, CurrentCaloriesValue TEXT, CurrentUVValue TEXT)");
        db.execSQL("create table StepsDetails(email TEXT,date TEXT,stepsCount TEXT,distance TEXT,calories TEXT,time TEXT)");
        db.execSQL("create table stepsDistanceTable(StepsNew TEXT,DistanceNew TEXT,CaloriesNew TEXT,ProgressNew TEXT)");
        db.execSQL("create table steplocation(date TEXT,Lat TEXT,Lang TEXT,start TEXT)");
        db.execSQL("create table profile(id INTEGER,image BLOB)");
        db.execSQL("create table accountsetting(Name TEXT,Gender TEXT,Bithhday TEXT,Height TEXT,Weight TEXT,Stride TEXT)");
        db.execSQL("create table gesture(key TEXT)");
        db.execSQL("create table AlarmTimeDetails(AlarmTimeValue TEXT)");

        // These tables are built from the name constants above, so the DDL and the query code
        // share one spelling.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "(" + Name
                + " TEXT, " + ActiveUser + " TEXT " + ")";

        String TARGET_TABLE_CREATE = "CREATE TABLE " + TARGET_TABLE + "(" + TARGET_SWITCH
                + " NUMBER, " + TARGET_TYPE + " NUMBER, " + TARGET_VALUE + " NUMBER " + ")";

        String BREAKRM_TABLE_CREATE = "CREATE TABLE " + BREAK_RM_TABLE + "(" + BREAK_RM_SWITCH
                + " NUMBER, " + START_TIME + " TEXT, " + END_TIME + " TEXT, " + REPEAT_SETTINGS + " TEXT " + ")";
        // AlarmDetails is the only table with a primary key; inserts leave _id out so that SQLite
        // assigns the next id, which create(Alarm) returns.
        String ALARM_TABLE_CREATE = "CREATE TABLE " + ALARM_TABLE + "(" + COLUMN_ALARM_ID
                + " INTEGER primary key autoincrement, " + ALARM_VALUE + " TEXT, " + ALARM_TIME
                + " TEXT, " + ALARM_DAY + " TEXT " + ")";
        String NOTIFICATION_TABLE_CREATE = "CREATE TABLE " + NOTIFICATION_TABLE + "(" + TARGETSETTING
                + " TEXT," + BREAKREMINDER + " TEXT," + ALARMSETTING + " TEXT," + AUTOSLEEP + " TEXT,"
                + GESTURECONTROL + " TEXT," + DEVICESEARCH + " TEXT " + ")";
        String CAMERA_SETTINGS_TABLE_CREATE = "CREATE TABLE " + CAMERA_SETTINGS + "(" + CAMERA_CHANGE
                + " NUMBER, " + CAMERA_FLASH + " NUMBER " + ")";

        String HEIGHT_TABLE_CREATE = "CREATE TABLE " + HEIGHT_TABLE + "(" + HEIGHT_VALUE
                + " NUMBER, " + HEIGHT_MEASURE + " NUMBER " + ")";
        String WEIGHT_TABLE_CREATE = "CREATE TABLE " + WEIGHT_TABLE + "(" + WEIGHT_VALUE
                + " NUMBER, " + WEIGHT_MEASURE + " NUMBER " + ")";

        String STRIDE_TABLE_CREATE = "CREATE TABLE " + STRIDE_TABLE + "(" + STRIDE_VALUE
                + " NUMBER, " + STRIDE_MEASURE + " NUMBER " + ")";

        String CREATE_OPENNOTICE = "CREATE TABLE " + OPEN_NOTICE + "(" + CALLERID
                + " TEXT," + MISSCALL + " TEXT," + FACEBOOK + " TEXT," + LINE
                + " TEXT," + MESSAGE + " TEXT, " + SKYPE + " TEXT ," + TWITTER
                + " TEXT," + WECHAT + " TEXT," + WHATSAPP + " TEXT," + GOOGLECALENDAR
                + " TEXT, " + OTHERS + " TEXT )";
        // User columns in the order getUserDetails reads them by index: email, password,
        // registerType, isParentUser.
        String CREATE_USER = "CREATE TABLE " + Database.TABLE_USER + " (" + Email
                + " TEXT," + Password + " TEXT ," + RegisterType
                + " TEXT ," + isParentUser + " INTEGER )";
        // The statements built above run here, inside the transaction SQLiteOpenHelper opens
        // around onCreate, so a failure in any of them leaves no tables behind.
        db.execSQL(CREATE_USER);
        db.execSQL(TARGET_TABLE_CREATE);
        db.execSQL(ALARM_TABLE_CREATE);
        db.execSQL(NOTIFICATION_TABLE_CREATE);
        db.execSQL(CAMERA_SETTINGS_TABLE_CREATE);
        db.execSQL(BREAKRM_TABLE_CREATE);
        db.execSQL(CREATE_OPENNOTICE);
        db.execSQL(HEIGHT_TABLE_CREATE);
        db.execSQL(WEIGHT_TABLE_CREATE);
        db.execSQL(STRIDE_TABLE_CREATE);
        db.execSQL(CREATE_CONTACTS_TABLE);
        // GpsTrack is declared inline rather than from the constants, but its column names match
        // gps_track_email through NotifyValue, which insertTrack and updateTrackDetails depend on.
        String gps_Track = "create table GpsTrack(" +
                "email text ," +
                "isVoiceReminderActivated ineger ," +
                "trackType text ," +
                "reminderType text ," +
                "trackRecordType text ," +
                "voiceReminderNotifyValue text );";
        db.execSQL(gps_Track);
        // Seed rows: the update methods only change rows that already exist, and some getters read
        // column 0 without checking that the cursor moved, so each single-row table needs its
        // default row created here.
        db.execSQL("insert into GpsTrack values('abc@gmail.com','0','Walking','false,false,false,false,false','Distance','1')");
        db.execSQL("insert into units values('km','0')");
        db.execSQL("insert into time values('format','0')");
        db.execSQL("insert into targettype values('text','0')");
        db.execSQL("insert into gender values('text','0')");
        // Height, weight and stride start with value 0 and measure 0, so get_height and the
        // matching getters return 0 until a real value is stored.
        db.execSQL("insert into HeightDetails values('0','0')");
        db.execSQL("insert into WeightDetails values('0','0')");
        db.execSQL("insert into StrideDetails values('0','0')");
        db.execSQL("insert into antilost values('0');");
        // The target starts with switch 0, type 0 and value 8; checkTarget reports false until
        // update_target_switch stores 1.
        db.execSQL("insert into TargetDetails values('0','0','8');");
        // The break reminder starts with switch 0, start '0:00', end '1:00' and repeat text 'Mon';
        // checkBreakRM stays false until update_breakRM_switch stores 1.
        db.execSQL("insert into breakRMTable values('0','0:00','1:00','Mon');");
        db.execSQL("insert into NotificationTable values('1','1','1','1','1','1')");
        db.execSQL("insert into Opennotice values('0','0','0','0','0','0','0','0','0','0','0')");
        db.execSQL("insert into CameraSettings values('0','0');");
        db.execSQL("insert into CurrentStepsDetails values('0','0','0','0');");
        // get_Alarm_Time_value reads this row without checking that the cursor moved, so
        // AlarmTimeDetails must keep at least one row.
        db.execSQL("insert into AlarmTimeDetails values('0:00');");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS profile");

        // IF EXISTS lets each drop succeed even when that table was never created on this device.
        db.execSQL("DROP TABLE IF EXISTS  accountsetting");
        db.execSQL("DROP TABLE IF EXISTS  smartwatch");
        db.execSQL("DROP TABLE IF EXISTS  antilost");
        db.execSQL("DROP TABLE IF EXISTS  units");
        db.execSQL("DROP TABLE IF EXISTS  time");
        db.execSQL("DROP TABLE IF EXISTS  targettype");
        db.execSQL("DROP TABLE IF EXISTS  gender");
        db.execSQL("DROP TABLE IF EXISTS  height");
        db.execSQL("DROP TABLE IF EXISTS  steps");
        db.execSQL("DROP TABLE IF EXISTS  sleepmode");
        db.execSQL("DROP TABLE IF EXISTS TargetDetails");
        db.execSQL("DROP TABLE IF EXISTS AlarmDetails");
        db.execSQL("DROP TABLE IF EXISTS NotificationTable");
        db.execSQL("DROP TABLE IF EXISTS CameraSettings");
        db.execSQL("DROP TABLE IF EXISTS HeightDetails");
        db.execSQL("DROP TABLE IF EXISTS WeightDetails");
        db.execSQL("DROP TABLE IF EXISTS StrideDetails");
        db.execSQL("DROP TABLE IF EXISTS  CurrentStepsDetails");


        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete)
     * Operations
     *
     * Adding a ProfileModel
     */
    public void addProfileModel(ProfileModel profileModel) {
        //Get the Data Repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        //Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // The image blob and the integer id go into the two profile columns; db.insert reports a
        // rejected row by returning -1 instead of throwing, and that result is not used here.
        values.put(KEY_IMAGE, profileModel.image);
        values.put(KEY_ID, profileModel.id);

        // Inserting Row
        db.insert(TABLE_PROFILE, null, values);
        // This closes the helper's shared connection; the next call on this helper reopens it
        // through getWritableDatabase or getReadableDatabase.
        db.close(); // Closing database connection
    }

    /**
     * Looks up one profile by id, with the id passed as a bound argument; the first column is read
     * as text and parsed back to int, and the model's middle constructor argument is passed as
     * null.
     */
    ProfileModel getProfileModel(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_PROFILE, new String[]{KEY_ID,
                        KEY_IMAGE}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Precondition: a profile with this id must exist, because with no match the cursor stays
        // before the first row and the getString call throws.
        ProfileModel profileModel = new ProfileModel(Integer.parseInt(cursor.getString(0)),
                null, cursor.getBlob(1));
        cursor.close();
        return profileModel;
    }


    /**
     * Getting All profileModels
     */
    public List<ProfileModel> getAllProfileModels() {
        // Rows come back ordered by id; an empty table gives an empty list because moveToFirst
        // returns false and the loop never runs.
        List<ProfileModel> profileModelList = new ArrayList<ProfileModel>();

        //Select all Query
        String selectQuery = "SELECT * FROM " + TABLE_PROFILE + " ORDER BY " + KEY_ID;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        //Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ProfileModel profileModel = new ProfileModel();
                profileModel.setId(Integer.parseInt(cursor.getString(0)));
                profileModel.setImage(cursor.getBlob(1));


                //Adding profileModel to list
                profileModelList.add(profileModel);
            } while (cursor.moveToNext());
        }

        //Close connection
        db.close();

        //return the list
        return profileModelList;
    }


    /**
     * Updating a singleProfileModel*/

    public int updateProfileModel(ProfileModel profileModel) {
        // Only the image column changes; the returned number is how many rows had a matching id,
        // which is 0 when none did.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_IMAGE, profileModel.getImage());

        //Updating row
        return db.update(TABLE_PROFILE, values, KEY_ID + " = ?",
                new String[]{String.valueOf(profileModel.getId())});
    }


    /**
     * Deleting a profileModel
     */
    public void deleteProfileModel(ProfileModel profileModel) {
        // Removes every profile row carrying the model's id; getId is the only field read from the
        // model.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PROFILE, KEY_ID + " = ?", new String[]{String.valueOf(profileModel.getId())});
        db.close();
    }
    /**
     * getting profileModel count
     */
    public int getProfileModelCount() {
        // Counts rows by running a full SELECT and asking the cursor for its row count.
        String countQuery = "SELECT  * FROM " + TABLE_PROFILE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        //return count
        return count;
    }
    /**
     * Returns an open cursor over all alarms with columns _id, value, time and days in that order;
     * the caller owns it and must close it, as getAll, checkAlarm and checkTargetdevice do.
     */
    public Cursor getCursor()
    {
        String[] columns = { COLUMN_ALARM_ID, ALARM_VALUE, ALARM_TIME, ALARM_DAY };
        final SQLiteDatabase database = getReadableDatabase();
        final Cursor cursor = database.query(ALARM_TABLE, columns, null, null, null, null, null);
        return cursor;
    }

    /**
     * Appends a new GpsTrack row without checking whether a row for this email already exists, so
     * repeated calls leave several rows for one email.
     */
    public void insertTrack(
            String email,
            Integer voiceReminder,
            String trackType,
            String reminderType,
            String trackRecordType,
            String notifyValue
    ) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(gps_track_email,email);
        values.put(VoiceReminder, voiceReminder);
        values.put(TrackType, trackType);
        values.put(ReminderType, reminderType);
        values.put(TrackRecordType, trackRecordType);
        values.put(NotifyValue, notifyValue);


        db.insert(Gps_track, null, values);

        Log.e("steps updateemail", "called" + email);
        Log.e("steps update time", "called" + notifyValue);
    }

    /**
     * Rewrites every GpsTrack row whose email equals the argument; it returns true whatever number
     * of rows matched, including none.
     */
    public boolean updateTrackDetails(String email, Integer voiceReminde, String Tracktype, String Reminderype, String TrackRecord, String NotifyValue) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(gps_track_email, email);
        values.put(VoiceReminder, voiceReminde);
        values.put(TrackType, Tracktype);
        values.put(ReminderType, Reminderype);
        values.put(TrackRecordType, TrackRecord);
        // Database.NotifyValue names the column constant here because the parameter NotifyValue
        // hides it inside this method.
        values.put(Database.NotifyValue, NotifyValue);


        db.update(Gps_track, values, gps_track_email + "=?", new String[]{email});
        Log.e("notify ","called"+NotifyValue);
        Log.e("reminder ","called"+Reminderype);
        return true;


    }


    /**
     * Builds one GPSTrackDetails per GpsTrack row; because of the row seeded in onCreate, a fresh
     * database yields one entry.
     */
    public List<GPSTrackDetails> getTrackDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<GPSTrackDetails> TrackList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + Gps_track;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // The count is checked first because the do-while reads before it tests; moveToNext then
        // moves from before the first row onto the first row.
        if (cursor.getCount() != 0) {
            cursor.moveToNext();
            do {
                GPSTrackDetails track = new GPSTrackDetails();
                track.setGps_track_email(cursor.getString(0));
                // The seeded value '0' is stored as text, and getInt converts it to the int 0.
                track.setIsVoiceReminderActivated(cursor.getInt(1));
                track.setTrackType(cursor.getString(2));
                track.setReminderType(cursor.getString(3));

                track.setTrackRecordType(cursor.getString(4));
                track.setVoiceReminderNotifyValue(cursor.getString(5));

                Log.e("* from email", "" + cursor.getString(0));
                Log.e("* from psw", "" + cursor.getString(1));
                Log.e("* from regtype", "" + cursor.getString(2));
                Log.e("* from isparentuser", "" + cursor.getString(3));

                TrackList.add(track);
                Log.e("gpstrack",""+TrackList);
            }

            while (cursor.moveToNext());
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return TrackList;

    }

    /**
     * Maps each alarm row to an Alarm by column position from getCursor; an empty table gives an
     * empty list, and the cursor is closed in both cases.
     */
    public List<Alarm> getAll() {
        List<Alarm> alarms = new ArrayList<>();
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            do {
                Alarm alarm = new Alarm();
                alarm.setId(cursor.getInt(0));
                alarm.setActive(cursor.getString(1));
                alarm.setTime(cursor.getString(2));
                alarm.setDays(cursor.getString(3));
                alarms.add(alarm);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return alarms;
    }

    /**
     * Returns true when at least one alarm row has AlarmValue exactly equal to the string "1"; the
     * loop keeps scanning after a match, but the result cannot return to false.
     */
    public boolean checkAlarm() {
        boolean check = false;
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals("1")) {
                    check = true;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return check;
    }

    /**
     * Rewrites the value, time and days of the alarm whose _id equals alarm.getId(); the id is
     * joined into the WHERE text instead of being bound.
     */
    public void update(Alarm alarm) {
        ContentValues cv = new ContentValues();
        cv.put(ALARM_VALUE, alarm.getActive());
        cv.put(ALARM_TIME, alarm.getTime());
        cv.put(ALARM_DAY, alarm.getDays());
        final SQLiteDatabase database = getWritableDatabase();
        database.update(ALARM_TABLE, cv, COLUMN_ALARM_ID + "=" + alarm.getId(), null);
    }

    /**
     * Inserts through ContentValues, so the values are bound, and returns the new _id, or -1 if
     * SQLite rejected the row.
     */
    public long create(Alarm alarm) {
        ContentValues cv = new ContentValues();
        cv.put(ALARM_VALUE, alarm.getActive());
        cv.put(ALARM_TIME, alarm.getTime());
        cv.put(ALARM_DAY, alarm.getDays());
        final SQLiteDatabase database = getWritableDatabase();
        return database.insert(ALARM_TABLE, null, cv);
    }

    /**
     * The INSERT is built as text, so each value first goes through sqlEscapeString to double any
     * single quote before being wrapped in quotes; a null value is stored as an empty string, not
     * as NULL.
     */
    public void InsertAlarm(Alarm alarm) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into AlarmDetails(AlarmValue,AlarmTime,AlarmDays) values('" + sqlEscapeString(alarm.getActive()) + "','" + sqlEscapeString(alarm.getTime()) + "','" + sqlEscapeString(alarm.getDays()) + "')");

    }

    /**
     * Appends one address row with the same escaping; getAddress returns the last row it reads and
     * getAddressCount counts the rows.
     */
    public void Insertadress(String Address) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into smartwatch values('" + sqlEscapeString(Address) + "')");

    }

    /**
     * Appends a User row with bound values in the column order email, password, registerType,
     * isParentUser; there is no uniqueness check, so one email can appear more than once.
     */
    public void Insertuser(String Email, String Password, String RegisterType, Integer isParentUser) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into User values(?,?,?,?)", new Object[]{Email, Password, RegisterType, isParentUser});
        Log.e("email", "called" + Email);
        Log.e("parent user", "called" + isParentUser);
        Log.e("regi", "called" + RegisterType);

    }

    /**
     * The null where clause makes this set isParentUser to the given value on every User row at
     * once.
     */
    public void updateActiveUser(int value) {
        ContentValues cv = new ContentValues();
        cv.put(isParentUser, value);
        final SQLiteDatabase database = getWritableDatabase();
        database.update(TABLE_USER, cv, null, null);
    }

    /**
     * Rewrites all four columns of the rows whose email equals Email, setting the email column to
     * its own value; the returned true does not reflect how many rows matched.
     */
    public boolean updatetUser(String Email,
                               String Password,
                               String RegisterType,
                               Integer isParentUser
    ) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(Database.Email, Email);
        values.put(Database.Password, Password);
        values.put(Database.RegisterType, RegisterType);
        values.put(Database.isParentUser, isParentUser);

        db.update(TABLE_USER, values, Database.Email + "=?", new String[]{Email});
        Log.e("updateemail", "called" + Email);
        Log.e("update parent user", "called" + isParentUser);
        Log.e("update regi", "called" + RegisterType);

        return true;


    }

    /**
     * Deletes every User row with this email, passing the email as a bound argument.
     */
    public void deleteUser(String email) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM User WHERE email = ?", new Object[]{email});
    }

    /**
     * Reads User rows by position into new User objects; the list returned is separate from the
     * static users field, which this method leaves unchanged.
     */
    public List<User> getUserDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<User> userList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_USER;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                User model_user = new User();
                model_user.setEmail(cursor.getString(0));
                model_user.setPassword(cursor.getString(1));
                model_user.setRegisterType(cursor.getString(2));
                model_user.setIsParentUser(cursor.getInt(3));
                userList.add(model_user);
                Log.e("* from email", "" + cursor.getString(0));
                Log.e("* from regtype", "" + cursor.getString(2));
                Log.e("* from isparentuser", "" + cursor.getString(3));
            }
            while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return userList;
    }

    /**
     * Overwrites all four columns of every current-steps row in one statement and returns true
     * whatever the affected row count.
     */
    public boolean updateCurrentStepsDetails(String CurrentStepsValue, String CurrentDistanceValue, String CurrentCaloriesValue, String CurrentUVValue) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(CURRENT_STEPS, CurrentStepsValue);
        values.put(CURRENT_DISTANCE, CurrentDistanceValue);
        values.put(CURRENT_CALORIES, CurrentCaloriesValue);
        values.put(CURRENT_UV, CurrentUVValue);
        db.update(CURRENT_STEPS_TABLE, values, null, null);
        return true;
    }

    /**
     * Each single-column updater returns the number of rows changed; with the seeded row in place
     * this is 1, and 0 means the table is empty.
     */
    public int updateCurrentStepsValue(String CurrentStepsValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CURRENT_STEPS, CurrentStepsValue);
        return db.update(CURRENT_STEPS_TABLE, values, null, null);
    }

    public int updateCurrentDistanceValue(String CurrentDistanceValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CURRENT_DISTANCE, CurrentDistanceValue);
        return db.update(CURRENT_STEPS_TABLE, values, null, null);
    }

    public int updateCurrentCaloriesValue(String CurrentCaloriesValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CURRENT_CALORIES, CurrentCaloriesValue);
        return db.update(CURRENT_STEPS_TABLE, values, null, null);
    }

    public int updateCurrentUVValue(String CurrentUVValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CURRENT_UV, CurrentUVValue);
        return db.update(CURRENT_STEPS_TABLE, values, null, null);
    }

    /**
     * Returns one model per current-steps row, with the values kept as stored strings; with only
     * the seeded row present the list has one element.
     */
    public List<CurrentStepsModel> getCurrentSteps() {
        List<CurrentStepsModel> contactList = new ArrayList<CurrentStepsModel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CURRENT_STEPS_TABLE;
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CurrentStepsModel currentStepsModel = new CurrentStepsModel();
                currentStepsModel.setCurrentStepsValue(cursor.getString(0));
                currentStepsModel.setCurrentDistanceValue(cursor.getString(1));
                currentStepsModel.setCurrentCaloriesValue(cursor.getString(2));
                currentStepsModel.setCurrentUVValue(cursor.getString(3));

                // Adding contact to list
                contactList.add(currentStepsModel);
            } while (cursor.moveToNext());
        }

        // return contact list
        return contactList;
    }

    /**
     * Appends to StepsDetails with bound values; the six arguments must follow the table's column
     * order email, date, stepsCount, distance, calories, time.
     */
    public void insertSteps(String st_email,String Date,String StepsCount,String Distance,String Calories,String Time) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into StepsDetails values(?,?,?,?,?,?)", new Object[]{st_email, Date, StepsCount, Distance, Calories, Time});
        Log.e("email", "called" + st_email);


    }

    /**
     * The match is on email alone, so every StepsDetails row with that email receives all six
     * values; the method returns true whatever the number of rows changed.
     */
    public boolean updatetSteps(String step_Email,
                                String step_Date,
                                String step_stepcount,
                                String step_Distance,
                                String step_Calories,
                                String step_Time) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(Step_Email, step_Email);
        values.put(Date,step_Date);
        values.put(StepsCount, step_stepcount);
        values.put(Distance,step_Distance);
        values.put(Calories,step_Calories);
        values.put(Time,step_Time);

        db.update(STEPS_DETAILS_TABLE, values, Step_Email + "=?", new String[]{step_Email});
        Log.e("steps updateemail", "called" + step_Email);
        Log.e("steps update time", "called" + step_Time);

        return true;


    }
    // A month later than the current one belongs to the previous year
    public String getYear(String month) {
        // Throws NumberFormatException for a non-numeric month. Calendar.MONTH is zero-based, so
        // one is added before the comparison.
        int intMonth = Integer.parseInt(month);
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String strYear = String.valueOf(year);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        // Example: in March (nowMonth 3), a month of "11" gives the previous year, while "03" or
        // "02" gives the current year.
        if (intMonth > nowMonth) strYear = String.valueOf(year - 1);
        return strYear;
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any inner quote,
     * so it's becomes 'it''s'; dropping the first and last characters leaves it''s for callers
     * that add their own quotes.
     */
    private static String sqlEscapeString(String aString) {
        String aReturn = "";

        // Null input returns the empty string, so callers store '' where null was passed.
        if (null != aString) {
            aReturn = DatabaseUtils.sqlEscapeString(aString);
            // Remove the enclosing single quotes ...
            aReturn = aReturn.substring(1, aReturn.length() - 1);
        }

        return aReturn;
    }

    /**
     * The int is placed inside a quoted literal; the NUMBER column's numeric affinity stores a
     * quoted integer such as '8' as the integer 8, which get_Target_value reads with getInt. Every
     * TargetDetails row is updated.
     */
    public void update_target(int TargetValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update TargetDetails set TargetValue='" + TargetValue + "'");
    }

    /**
     * Despite the shared parameter name, this writes the TargetType column of every TargetDetails
     * row, not TargetValue.
     */
    public void update_target_Type(int TargetValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update TargetDetails set TargetType='" + TargetValue + "'");
    }

    /**
     * Sets TargetSwitch on every row; checkTarget treats only the value 1 as on.
     */
    public void update_target_switch(int TargetValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update TargetDetails set TargetSwitch='" + TargetValue + "'");
    }

    /**
     * Updates the start and end times of every break-reminder row with bound values, leaving the
     * switch and repeat settings as they were.
     */
    public void update_BreakRM_Time(String startTime, String endTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update breakRMTable set startTime=? ,endTime=?", new Object[]{startTime, endTime});
    }

    /**
     * Replaces the repeat text of every break-reminder row; the value is stored as given, like the
     * seeded 'Mon'.
     */
    public void update_breakRM_Repeat_Days(String repeatSettings) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update breakRMTable set repeatSettings=?", new Object[]{repeatSettings});
    }

    /**
     * Sets the switch of every break-reminder row; checkBreakRM treats only 1 as on.
     */
    public void update_breakRM_switch(int remindertValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update breakRMTable set breakRMSwitch='" + remindertValue + "'");
    }

    /**
     * Copies the break-reminder row into one model; if there were several rows the loop would
     * leave the last row's values, and an empty table yields a model whose fields keep their
     * defaults.
     */
    public BreakReminderModel get_Reminder_Details() {
        SQLiteDatabase db = this.getReadableDatabase();
        BreakReminderModel reminderModel = new BreakReminderModel();
        Cursor cursor = db.rawQuery("select * from breakRMTable", null);
        if (cursor.moveToFirst()) {
            do {
                reminderModel.setBreakRMSwitch(cursor.getInt(0));
                reminderModel.setStartTime(cursor.getString(1));
                reminderModel.setEndTime(cursor.getString(2));
                reminderModel.setRepeatSettings(cursor.getString(3));

            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return reminderModel;
    }

    /**
     * Returns true when any break-reminder row has switch 1; a switch stored as the text '1' also
     * counts, because getInt converts it.
     */
    public boolean checkBreakRM() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select breakRMSwitch from breakRMTable", null);
        boolean check = false;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(0) == 1) {
                    check = true;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return check;
    }

    /**
     * Sets both value and measure on every height row in one statement, including rows added by
     * InsertHeight.
     */
    public void update_height(int HeightValue, int HeightMeasure) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update HeightDetails set HeightValue='" + HeightValue + "' ,HeightMeasure='" + HeightMeasure + "'");
    }

    /**
     * Changes only WeightValue on every weight row; in this class the measure is written only by
     * InsertWeight and by the seed row.
     */
    public void update_weight(int WeightValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update WeightDetails set WeightValue='" + WeightValue + "'");
    }

    /**
     * Changes only StrideValue on every stride row; the measure comes from InsertStride or the
     * seed row.
     */
    public void update_stride(int StrideValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update StrideDetails set StrideValue='" + StrideValue + "'");
    }

    /**
     * Sets AlarmValue on every alarm row at once, unlike update(Alarm), which targets a single
     * _id.
     */
    public void update_alarm(int AlarmValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update AlarmDetails set AlarmValue='" + AlarmValue + "'");
        Log.i("ALARM UPDATE DB", "" + AlarmValue);
    }

    /**
     * Replaces the single stored alarm time with a bound value; get_Alarm_Time_value reads it
     * back.
     */
    public void updateAlarmTime(String AlarmTimeValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update AlarmTimeDetails set AlarmTimeValue=?", new Object[]{AlarmTimeValue});
    }

    /**
     * Overwrites both camera columns of every CameraSettings row, with the ints placed in quoted
     * literals and stored as integers through NUMBER affinity.
     */
    public void Update_Camera_settings(int intCamChange, int CameraChange, int CameraFlash) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update CameraSettings set CameraChange='" + CameraChange + "',CameraFlash='" + CameraFlash + "'");
    }

    /**
     * Appends a steplocation row with bound values in the column order date, Lat, Lang, start.
     */
    public void InsertLocation(String date, String Lat, String Lang, String start) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into steplocation values(?,?,?,?)", new Object[]{date, Lat, Lang, start});

    }
        /**
         * Overwrites all six switches of every NotificationTable row in one statement; the
         * arguments are bound in the same order as the SET list.
         */
        public void updateNotifications(String Targetsetting,
                                        String Breakreminder,
                                        String Alarmsetting,
                                        String Autosleep,
                                        String Gesturecontrol,
                                        String Devicesearch) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update NotificationTable set TargetSetting=?, BreakReminder=?, AlarmSetting=?, AutoSleep=?, GestureControl=?, DeviceSearch=?",
                new Object[]{Targetsetting, Breakreminder, Alarmsetting, Autosleep, Gesturecontrol, Devicesearch});
    }

    /**
     * Rewrites all eleven Opennotice flags together, so every flag must be supplied; a null
     * argument is bound as SQL NULL.
     */
    public void updateOpennoticeDetails(String Callerid,
                                        String Misscall,
                                        String Facebook,
                                        String Line,
                                        String Message,
                                        String Skype,
                                        String Twitter,
                                        String Wechat,
                                        String Whatsapp,
                                        String Googlecalendar,
                                        String Others) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Update Opennotice set Callerid=?, Misscall=?, Facebook=?, Line=?, Message=?, Skype=?, Twitter=?, Wechat=?, Whatsapp=?, Googlecalendar=?, Others=?",
                new Object[]{Callerid, Misscall, Facebook, Line, Message, Skype, Twitter, Wechat, Whatsapp, Googlecalendar, Others});

    }

    /**
     * Fills one Opennotice from the table by column index; with several rows the model ends with
     * the last row's values, and an empty table returns a model with default fields.
     */
    public Opennotice getNotificationDetails() {
        String selectQuery = "SELECT * FROM " + OPEN_NOTICE;
        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        Opennotice opennotice = new Opennotice();
        Log.e("cursur size", "" + cursor);
        if (cursor.moveToFirst()) {
            do {
                opennotice.setCallerid(cursor.getString(0));
                opennotice.setMisscall(cursor.getString(1));
                opennotice.setFacebook(cursor.getString(2));
                opennotice.setLine(cursor.getString(3));
                opennotice.setMessage(cursor.getString(4));
                opennotice.setSkype(cursor.getString(5));
                opennotice.setTwitter(cursor.getString(6));
                opennotice.setWechat(cursor.getString(7));
                opennotice.setWhatsApp(cursor.getString(8));
                opennotice.setGoogleCalendar(cursor.getString(9));
                opennotice.setOthers(cursor.getString(10));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return opennotice;
    }

    /**
     * The six switch columns are named in the SELECT, so the indexes 0 to 5 below follow this list
     * rather than the table's physical column order.
     */
    public List<Items> getnotificationDetails() {
        List<Items> contactList = new ArrayList<Items>();
        String selectQuery = "SELECT " + TARGETSETTING + "," + BREAKREMINDER + "," + ALARMSETTING + "," + AUTOSLEEP + "," + GESTURECONTROL + "," + DEVICESEARCH + " FROM " + NOTIFICATION_TABLE;
        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Items contact = new Items();
                contact.setTargetSetting(cursor.getString(0));
                contact.setBreakReminder(cursor.getString(1));
                contact.setAlarmSetting(cursor.getString(2));
                contact.setAutoSleep(cursor.getString(3));
                contact.setGestureControl(cursor.getString(4));
                contact.setDeviceSearch(cursor.getString(5));

                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactList;
    }

    /**
     * Returns one Items per camera row, reading both flags as ints in the order CameraChange,
     * CameraFlash given by the SELECT.
     */
    public List<Items> get_CameraSettings() {
        List<Items> contactList = new ArrayList<Items>();
        String selectQuery = "SELECT " + CAMERA_CHANGE + ", " + CAMERA_FLASH + " FROM " + CAMERA_SETTINGS;
        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Items contact = new Items();
                contact.setCamChange(cursor.getInt(0));
                contact.setCamFlash(cursor.getInt(1));

                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactList;
    }

    /**
     * Reads switch, type and value by position into one TargetModel; with several rows the last
     * row's values win, and an empty table leaves the model's defaults.
     */
    public TargetModel get_Target_value() {
        SQLiteDatabase db = this.getReadableDatabase();
        TargetModel targetModel = new TargetModel();
        Cursor cursor = db.rawQuery("select * from TargetDetails", null);
        if (cursor.moveToFirst()) {
            do {
                targetModel.setTargetSwitch(cursor.getInt(0));
                targetModel.setTargetType(cursor.getInt(1));
                targetModel.setTargetValue(cursor.getInt(2));

            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return targetModel;
    }

    /**
     * Returns true when any TargetDetails row has TargetSwitch equal to 1.
     */
    public boolean checkTarget() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select TargetSwitch from TargetDetails", null);
        boolean check = false;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(0) == 1) {
                    check = true;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return check;
    }

    public String get_Autosleep_value() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select AutosleepValue from AutosleepDetails", null);
        String g = "";
        cursor.moveToNext();
        g = cursor.getString(0);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return g;
    }

    /**
     * Reads the first AlarmTimeDetails row; unlike get_Alarm_value it does not check moveToNext,
     * so it depends on the row seeded in onCreate.
     */
    public String get_Alarm_Time_value() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select AlarmTimeValue from AlarmTimeDetails", null);
        String g = "";
        cursor.moveToNext();
        g = cursor.getString(0);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return g;
    }

    /**
     * Returns AlarmValue of the first alarm row, or an empty string when there are no alarms.
     */
    public String get_Alarm_value() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select AlarmValue from AlarmDetails", null);
        String g = "";
        if (cursor.moveToNext()) {
            g = cursor.getString(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return g;
    }

    /**
     * Empties antilost; getAntilost then returns null until Insertantilost adds a row.
     */
    public void deleteantilost() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from antilost");
    }

    /**
     * Appends one row of bound values to stepsDistanceTable; getNewSteps_Details returns all the
     * rows, and deleteStepsDistanceTable or mDeleteAll clears them.
     */
    public void Insertstepsnew(String StepsNew, String DistanceNew, String CaloriesNew, String ProgresNew) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into stepsDistanceTable values(?,?,?,?)", new Object[]{StepsNew, DistanceNew, CaloriesNew, ProgresNew});
    }

    /**
     * The key is stored as its decimal string; getUnits reads only the first row, so a new setting
     * becomes visible only after earlier rows are removed, for example by deleteunits.
     */
    public void InsertUnits(String km, int key) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into units values(?,?)", new Object[]{km, String.valueOf(key)});

    }

    /**
     * Same pattern as InsertUnits: getTime returns the first row's key, so deletetime must remove
     * the old rows for a new key to be read.
     */
    public void InsertTime(String format, int key) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into time values(?,?)", new Object[]{format, String.valueOf(key)});

    }

    /**
     * String joining turns the Boolean into 'true' or 'false', or 'null' for a null argument, and
     * getGesture returns that text from the first row.
     */
    public void InsertGesture(Boolean enable) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into gesture values('" + enable + "')");

    }

    /**
     * The name goes through sqlEscapeString so that a quote inside it cannot end the literal; the
     * int is placed in the SQL as it is.
     */
    public void insertContact(String Name, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("insert into UserLogin values('" + sqlEscapeString(Name) + "','" + value + "')");
        Log.e("inserted", "Successfully");
    }

    /**
     * Returns one Items per UserLogin row, with only the Name column filled.
     */
    public List<Items> getAllDevices()
    {
        List<Items> contactList = new ArrayList<Items>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT " + Name + " FROM " + TABLE_CONTACTS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Items details = new Items();
                details.setName(cursor.getString(0));
                contactList.add(details);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactList;
    }

    /**
     * Stores the text and key as bound strings; getTargetType reads only the first row's key.
     */
    public void InsertTargetType(String text, int key) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into targettype values(?,?)", new Object[]{text, String.valueOf(key)});

    }

    /**
     * Stores the text and key as bound strings; getGender reads only the first row's key.
     */
    public void InsertGender(String text, int key) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into gender values(?,?)", new Object[]{text, String.valueOf(key)});

    }

    /**
     * Appends rather than replaces: get_height and getHeightMeasure keep the last row the cursor
     * returns, and deleteHeightDetails clears the older rows.
     */
    public void InsertHeight(int text, int key) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into HeightDetails values('" + text + "','" + key + "')");
        Log.e("HEIGHT", text + "..." + key);

    }

    /**
     * Appends a weight row; get_weight keeps the last row's value, while getWeightMeasure reads
     * the first row's measure.
     */
    public void InsertWeight(int text, int key) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into WeightDetails values('" + text + "','" + key + "')");
        Log.e("WEIGHT", text + "..." + key);

    }

    /**
     * Appends a stride row; get_stride and getStrideMeasure both keep the last row the cursor
     * returns.
     */
    public void InsertStride(int text, int key) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into StrideDetails values('" + text + "','" + key + "')");
        Log.e("STRIDE", text + "..." + key);

    }

    /**
     * Appends a bound value; getAntilost reads only the first row, so deleteantilost must run
     * first for a new value to be read.
     */
    public void Insertantilost(String enable) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into antilost values(?)", new Object[]{enable});

    }

    /**
     * Returns the first antilost row's value as text, or null when the table is empty; the seed
     * row holds '0'.
     */
    public String getAntilost() {
        String value = null;
        String countQuery = "SELECT * FROM antilost";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return value;
    }

    /**
     * Returns the first row's key as an int, or 0 for an empty table; the seed row also gives 0,
     * so a result of 0 does not tell the two cases apart.
     */
    public int getUnits() {
        int value = 0;
        String countQuery = "SELECT key FROM units";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            value = cursor.getInt(0);
        }


        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return value;
    }

    /**
     * gesture gets no seed row, so this returns null until InsertGesture has run.
     */
    public String getGesture() {
        String value = null;
        String countQuery = "SELECT key FROM gesture";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return value;
    }

    /**
     * SQLite table names are case-insensitive, so Time here reads the table created as time.
     */
    public int getTime() {
        int value = 0;
        String countQuery = "SELECT key FROM Time";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            value = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return value;
    }

    /**
     * First targettype key, or 0 when the table is empty.
     */
    public int getTargetType() {
        int value = 0;
        String countQuery = "SELECT key FROM targettype";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            value = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return value;
    }

    /**
     * First gender key, or 0 when the table is empty.
     */
    public int getGender() {
        int value = 0;
        String countQuery = "SELECT key FROM gender";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            value = cursor.getInt(0);

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return value;
    }

    /**
     * Scans the alarm cursor exactly as checkAlarm does, returning true when any AlarmValue is
     * "1"; it does not read TargetDetails.
     */
    public boolean checkTargetdevice() {
        boolean check = false;
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals("1")) {
                    check = true;

                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return check;
    }

    /**
     * Walks every height row and keeps the last value, returning 0 when the table is empty.
     */
    public int get_height() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select HeightValue from HeightDetails", null);
        int h = 0;
        if (cursor.moveToFirst()) {
            do {

                h = cursor.getInt(0);

            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return h;
    }

    /**
     * Keeps the measure of the last height row, or 0 when the table is empty.
     */
    public int getHeightMeasure() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select HeightMeasure from HeightDetails", null);
        int g = 0;
        if (cursor.moveToFirst()) {
            do {
                g = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return g;
    }

    /**
     * Keeps the value of the last weight row, or 0 when the table is empty.
     */
    public int get_weight() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select WeightValue from WeightDetails", null);
        int w = 0;
        if (cursor.moveToFirst()) {
            do {

                w = cursor.getInt(0);

            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return w;
    }

    /**
     * Unlike get_weight, this reads only the first row, so once InsertWeight has appended rows the
     * returned value and measure come from different rows.
     */
    public int getWeightMeasure() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select WeightMeasure from WeightDetails", null);

        int k = 0;

        if (cursor.moveToNext()) {
            k = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return k;
    }

    /**
     * Keeps the value of the last stride row, or 0 when the table is empty.
     */
    public int get_stride() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select StrideValue from StrideDetails", null);
        int s = 0;
        if (cursor.moveToFirst()) {
            do {

                s = cursor.getInt(0);

            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return s;
    }

    /**
     * Keeps the measure of the last stride row, or 0 when the table is empty.
     */
    public int getStrideMeasure() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select StrideMeasure from StrideDetails", null);
        int g = 0;
        if (cursor.moveToFirst()) {
            do {
                g = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return g;
    }

    public String getIncomingCallNotificationValue() {
        String value = null;
        String countQuery = "SELECT Incomingcalls FROM NotificationTable";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return value;
    }

    public String getUnittype() {
        String value = null;
        String countQuery = "SELECT unittype FROM bmi";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            value = cursor.getString(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return value;
    }

    /**
     * Returns the number of units rows; the moveToNext check only covers the empty case, where it
     * returns 0, the same as getCount would give.
     */
    public int getunitscount() {
        int count = 0;
        String countQuery = "SELECT * FROM units";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Number of rows in time, or 0 when it is empty.
     */
    public int gettimecount() {
        int count = 0;
        String countQuery = "SELECT * FROM time";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Number of rows in targettype, or 0 when it is empty.
     */
    public int gettargettypecount() {
        int count = 0;
        String countQuery = "SELECT * FROM targettype";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Number of rows in gender, or 0 when it is empty.
     */
    public int getgendercount() {
        int count = 0;
        String countQuery = "SELECT * FROM gender";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts every row of the steps history table; each row holds one day's key.
     */
    public int getStepsCount() {
        int count = 0;
        String countQuery = "SELECT * FROM steps";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }


    /**
     * Number of stored addresses; mDeleteAll and deleteAddress bring it back to 0.
     */
    public int getAddressCount() {
        int count = 0;
        String countQuery = "SELECT Address FROM smartwatch";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }


    /**
     * Number of accountsetting rows, which decides whether a caller should insert or update;
     * updateAccountSetting changes existing rows only.
     */
    public int getaccountsettingcount() {
        int count = 0;
        String countQuery = "SELECT Name FROM accountsetting";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }


    /**
     * Returns the Address of the last row read, or null when smartwatch is empty.
     */
    public String getAddress() {

        String add=null;
        Cursor cursor = this.getReadableDatabase().rawQuery("select Address from smartwatch", null);
        if (cursor.moveToFirst()) {
            do {

                add = cursor.getString(0);

            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return add;
    }

    /**
     * Joins the three parts unchanged; InserorUpdateStepHistory zero-pads month and day first, so
     * the same day always produces the identical key.
     */
    public String getStepsDataPKey(String year, String month, String day){
        return String.format("%s%s%s", year, month, day);
    }

    /**
     * Appends the sleep start as H:MM after the date, so two sessions starting on the same day at
     * different times get separate keys; totalSleep 1410 gives hour 23 and min 30, so the suffix
     * is 23:30.
     */
    public String getSleepDataPKey(String year, String month, String day, int totalSleep) {
        final int hour =  totalSleep / 60;
        final int min  =  totalSleep % 60;
        return String.format("%s%s%s%d:%02d",year, month, day,hour, min);
    }

    /**
     * Replaces the step text for the day whose key matches; with no matching key, no row changes.
     */
    public void updatesteps(String key,String step) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update steps set step=? where key=?", new Object[]{step, key});
    }
    /**
     * Replaces the km column of the matching day, which Insertsteps left empty.
     */
    public void updateDistance(String key,String dis) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update steps set km=? where key=?", new Object[]{dis, key});
    }
    /**
     * Replaces the cal column of the matching day, which Insertsteps left empty.
     */
    public void updateCalories(String key,String cal) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update steps set cal=? where key=?", new Object[]{cal, key});
    }
    /**
     * Bound values in the column order key, year, month, day, step, cal, km; the step-history
     * parser passes empty strings for cal and km, which later Q and R messages fill in.
     */
    public void Insertsteps(String PKey, String year,String month,String day,String step,String cal,String km) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into steps values(?,?,?,?,?,?,?)", new Object[]{PKey, year,month,day,step,cal,km});

    }

    /**
     * Number of steps rows with this key, 0 when there are none; the parser uses a result above 0
     * to choose update over insert.
     */
    public int getStepHistoryCount(String PKey) {
        int count = 0;
        String countQuery = "SELECT * FROM steps where key=?";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, new String[]{PKey});
        if (cursor.moveToNext()) {
            count = cursor.getCount();

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * The unit setting is read once before the query, so every StepsModel built from a row gets
     * the same unit; each model takes its values from the cursor's current row.
     */
    public List<StepsModel> getStepHistory() {
        final List<StepsModel> items = new ArrayList<StepsModel>();
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM steps";
        int unit = this.getUnits();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Adding item to list
                StepsModel item = new StepsModel(cursor, unit);
                items.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return items;
    }

    public void InserorUpdateStepHistory(String stepData) {
        // Expected form is a tag letter, month, day and value, as in T,5,7,1234; for T, Q and R
        // fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric month,
        // day or step count throws NumberFormatException.
        String[] split1 = stepData.split(",");
        Log.e("STEP_RAW", "" + stepData);
        // Month and day are zero-padded, so 5 and 7 become 05 and 07 and the key from
        // getStepsDataPKey has a fixed width.
        final String month = String.format("%02d", Integer.parseInt(split1[1]));
        final String day = String.format("%02d", Integer.parseInt(split1[2]));
        // The message carries no year, so getYear infers it from the month alone.
        final String year = getYear(month);
        final String pDateKey = getStepsDataPKey(year, month, day);
        // Only the tags T, Q and R do anything; any other tag falls through the switch without a
        // write.
        switch (split1[0]) {
            // T carries the step count: an existing day row gets its step value replaced, while a
            // new row is created only for a positive count, with calories and distance left empty.
            case "T":
                final String steps = split1[3];
                int intSteps = Integer.parseInt(steps);
                if (getStepHistoryCount(pDateKey) > 0) {
                    updatesteps(pDateKey, steps);
                } else if (intSteps > 0) {
                    Insertsteps(pDateKey, year,month,day,steps,"","");
                }
                break;
            // Q (calories) and R (distance) only update a day that already exists; if no T row has
            // created it yet, the value is dropped.
            case "Q":
                final String calories = split1[3];
                if (getStepHistoryCount(pDateKey) > 0) {
                    updateCalories(pDateKey, calories);
                }
                break;
            case "R":
                final String dis = split1[3];
                if (getStepHistoryCount(pDateKey) > 0) {
                    updateDistance(pDateKey, dis);
                }
                break;
        }
    }
    /**
     * Parses a sleep record, turns the start time and the two duration counts into minutes, and
     * stores a row keyed by date plus start time, updating it when the same key already exists.
     */
    public void InserorUpdateSleeping(String sleepData) {
        String[] split2 = sleepData.split(",");
        Log.e("SLEEP_RAW", "" + sleepData);
        // Field 1 is read as MMDD and field 2 as HHMM; each needs at least four characters or
        // substring throws StringIndexOutOfBoundsException.
        String sMonth = split2[1].substring(0, 2);
        String sDate = split2[1].substring(2,  4);
        Log.e("NEW_DATE", sDate +"," +sMonth);
        String sHours = split2[2].substring(0,  2);
        String sMins = split2[2].substring(2,  4);
        Log.e("NEW_TIME", sHours +"," +sMins);
        String sYear = getYear(sMonth);
        // Sleep start in minutes after midnight: 23:30 gives 23*60 + 30 = 1410.
        int intSleepTime = (Integer.parseInt(sHours) * 60) + Integer.parseInt(sMins);
        // Fields 3 and 4 are counts that the code doubles to get minutes of deep and light sleep;
        // 90 and 60 give 180 and 120, so 300 minutes in bed.
        int deepSleep  = Integer.parseInt(split2[3]) * 2;
        int lightSleep = Integer.parseInt(split2[4]) * 2;
        int inbed = deepSleep + lightSleep;
        // The wake time wraps past midnight by subtracting one day: 1410 + 300 = 1710, minus 1440
        // gives 270, which is shown as 4:30.
        int intwakeupTime = intSleepTime + inbed;
        if (intwakeupTime >= 1440) intwakeupTime -= 1440;
        // A record with no deep or light time is skipped, so an empty night creates no row.
        if (inbed > 0) {
            final String pDateKey = getSleepDataPKey(sYear, sMonth, sDate, intSleepTime);
            Log.e("SLEEP_FROM_BAND", String.format("%s sleep %s wakeup %s deep %s light %s",
                    pDateKey,
                    formatHoursAndMinutes(intSleepTime),
                    formatHoursAndMinutes(intwakeupTime),
                    formatHoursAndMinutes(deepSleep),
                    formatHoursAndMinutes(lightSleep)));
            // The same key, meaning the same date and start time, updates the existing row;
            // otherwise a new row is added with year, month and day stored separately.
            if (getSleepcount(pDateKey) > 0) {
                updatesleeping(pDateKey, 
                        formatHoursAndMinutes(intSleepTime),
                        formatHoursAndMinutes(intwakeupTime),
                        formatHoursAndMinutes(inbed),
                        formatHoursAndMinutes(deepSleep),
                        formatHoursAndMinutes(lightSleep));
            } else {
                InsertSleepmode(pDateKey,
                        sYear,
                        sMonth, sDate, 
                        formatHoursAndMinutes(intSleepTime),
                        formatHoursAndMinutes(intwakeupTime),
                        formatHoursAndMinutes(inbed),
                        formatHoursAndMinutes(deepSleep),
                        formatHoursAndMinutes(lightSleep));
            }
        }
    }
    /**
     * Rewrites the five time columns of the sleepmode row with this key, with values bound in the
     * SET order and the key last.
     */
    public void updatesleeping(String PKey, String sleeptime,String wakeuptime,String totalsleep,String deepsleep,String lightsleep) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update sleepmode set sleeptime=?,wakeuptime=?,totalsleep=?,deepsleep=?,lightsleep=? where key=?", new Object[]{
                sleeptime, 
                wakeuptime, 
                totalsleep, 
                deepsleep,
                lightsleep,
                PKey});
    }
    /**
     * Bound values in the column order key, year, month, day, sleeptime, wakeuptime, totalsleep,
     * deepsleep, lightsleep.
     */
    public void InsertSleepmode(String PKey, String year, String month, String day, String sleeptime, String wakeuptime, String totalsleep, String deepsleep, String lightsleep) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into sleepmode values(?,?,?,?,?,?,?,?,?)", new Object[]{
                PKey, 
                year,
                month, 
                day, 
                sleeptime,
                wakeuptime,
                totalsleep,
                deepsleep,
                lightsleep
                });

    }

    /**
     * Number of sleepmode rows with this key, 0 when there are none; InserorUpdateSleeping uses it
     * to choose update or insert.
     */
    public int getSleepcount(String PKey) {
        int count = 0;
        String countQuery = "SELECT * FROM sleepmode where key=?";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, new String[]{PKey});
        if (cursor.moveToNext()) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }
    /**
     * Minutes are padded to two digits but hours are not: 75 gives 1:15 and 270 gives 4:30.
     */
    public static String formatHoursAndMinutes(int totalMinutes) {
        final int hour =  totalMinutes / 60;
        final int min  =  totalMinutes % 60;
        return String.format("%d:%02d", hour, min);
    }

    /**
     * Returns one Items per stepsDistanceTable row, with all four values kept as text.
     */
    public List<Items> getNewSteps_Details() {
        List<Items> contactList = new ArrayList<Items>();
        String selectQuery = "SELECT StepsNew,DistanceNew,CaloriesNew,ProgressNew FROM stepsDistanceTable";
        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Items contact = new Items();
                contact.setSteps(cursor.getString(0));
                contact.setDistance(cursor.getString(1));
                contact.setCalorie(cursor.getString(2));
                contact.setProgress(cursor.getString(3));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactList;
    }

    /**
     * Bound values follow the table's column order Name, Gender, Bithhday, Height, Weight, Stride,
     * which matches the parameter order.
     */
    public void InsertAccountingSetting(String name, String gender, String birthday, String  height, String weight, String stride) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("insert into accountsetting values(?,?,?,?,?,?)", new Object[]{name, gender, birthday, height, weight, stride});
    }

    /**
     * Every accountsetting row is updated; the argument array follows the SET order (Name,
     * Bithhday, Gender), not the parameter order, so birthday is passed before gender.
     */
    public void updateAccountSetting(String name, String gender, String birthday, String  height, String weight, String stride) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update accountsetting set Name=?,Bithhday=?,Gender=?,Height=?,Weight=?,Stride=?", new Object[]{name, birthday, gender, height, weight, stride});

    }
    /**
     * Empties units; getUnits returns 0 until InsertUnits adds a row.
     */
    public void deleteunits() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from units");
    }
    /**
     * Empties time; getTime returns 0 until InsertTime adds a row.
     */
    public void deletetime() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from time");
    }
    /**
     * Empties UserLogin, so getAllDevices returns an empty list afterwards.
     */
    public void deleteDetails() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from UserLogin");
    }
    /**
     * Removes every height row, including the seed, so get_height returns 0 until InsertHeight
     * runs.
     */
    public void deleteHeightDetails() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from HeightDetails");
    }
    /**
     * Removes every weight row, including the seed; get_weight then returns 0.
     */
    public void deleteWeightDetails() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from WeightDetails");
    }
    /**
     * Removes every stride row, including the seed; get_stride then returns 0.
     */
    public void deleteStrideDetails() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from StrideDetails");
    }
    /**
     * Empties targettype; getTargetType returns 0 afterwards.
     */
    public void deletetargettype() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from targettype");
    }
    /**
     * Empties gender; getGender returns 0 afterwards.
     */
    public void deletegender() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from gender");
    }
    /**
     * Clears the rows added by Insertstepsnew.
     */
    public void deleteStepsDistanceTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from stepsDistanceTable");
    }
    /**
     * Clears the stored addresses, so getAddress returns null and getAddressCount returns 0.
     */
    public void deleteAddress() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from smartwatch");
    }

    /**
     * Reads accountsetting by position in the physical column order Name, Gender, Bithhday,
     * Height, Weight, Stride, one Items per row.
     */
    public List<Items> getData() {
        List<Items> contactList = new ArrayList<Items>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM accountsetting";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Items contact = new Items();
                contact.setName(cursor.getString(0));
                contact.setGender(cursor.getString(1));
                contact.setBirthday(cursor.getString(2));
                contact.setHeight(cursor.getString(3));
                contact.setWeight(cursor.getString(4));
                contact.setStride(cursor.getString(5));

                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactList;

    }
    /**
     * Counts every sleepmode row, unlike the overload that takes a key.
     */
    public int getSleepcount() {
        int count = 0;
        String countQuery = "SELECT * FROM sleepmode";
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToNext()) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }
    /**
     * Clears the device address and the recorded step and sleep history, leaving the settings,
     * users and profile tables untouched.
     */
    public void mDeleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from smartwatch");
        db.execSQL("delete from sleepmode");
        db.execSQL("delete from stepsDistanceTable");
        db.execSQL("delete from steps");
    }
    /**
     * Scans the static users list only, without running any query.
     */
    public void currentUser(){
        for (int i=0;i<users.size();i++){
            User userobj = users.get(i);
            Log.e("curur",""+userobj);
            Log.e("userpbj",""+userobj.isParentUser);
            // Later matches overwrite earlier ones, so the last entry with isParentUser 1 in list
            // order becomes currentuser.
            if(userobj.isParentUser==1){
                currentuser=userobj;
                Log.e("curuser",""+currentuser);
            }
        }
    }

}
