package com.dalvavo.gofit2.BLE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dalvavo.gofit2.Components.OnCompletedListener;
import com.dalvavo.gofit2.Event.BLE_Event;
import com.dalvavo.gofit2.Event.BLE_UartCmdEvent;
import com.dalvavo.gofit2.Event.DFU_Event;
import com.dalvavo.gofit2.Event.Device_CurrentDataChangedEvent;
import com.dalvavo.gofit2.Event.Device_HeartRateEvent;
import com.dalvavo.gofit2.MODEL.DeviceDailyModel;
import com.dalvavo.gofit2.MODEL.DeviceDailySleepModel;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.DeviceMonthlyModel;
import com.dalvavo.gofit2.MODEL.DeviceRawModel;
import com.dalvavo.gofit2.MODEL.DeviceWeeklyModel;
import com.dalvavo.gofit2.MODEL.DeviceYearlyModel;
import com.dalvavo.gofit2.MODEL.OpenNoticeModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.Notification.NoticeModel;
import com.dalvavo.gofit2.SETTINGS.DeviceConnection;
import com.dalvavo.gofit2.Utils.Global;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;

/**
 * Keeps the link to the active user's band (UserModel.GetDefaultUser().Device.UUID holds its
 * address), syncs its records into the Device* models and sends it the app's commands.
 *
 * Protocol over the UART (UartService): text messages, fields split on ',', ended by '*', field 0
 * the sender ("A" app, "B" band), field 1 the decimal command id. Writes are at most 20 bytes; a
 * longer message goes in several writes and is joined again up to its '*'. Text fields never hold
 * ',' or '*' (they are replaced by spaces). Dates are yyMMdd, times HHmmss, distances metres.
 *
 * App to band:
 *   A,1*                          ask firmware version      -> B,148,...
 *   A,2,date,time*                ask records after date/time (0,0 = all) -> B,144,... each, B,145,count
 *   A,16,name*                    band name
 *   A,17,format*                  time format (DeviceModel.TIMEFORMAT_12 / _24)
 *   A,18,unit*                    unit (DeviceModel.UNIT_METRIC / _IMPERIAL)
 *   A,19,enable*                  wrist gesture 1/0
 *   A,20,stride,height,weight*    cm, cm, kg
 *   A,21,type,value*              daily target (DeviceSettingTargetModel.Type, toValue())
 *   A,22,index,hour,minute,days*  clock alarm 0..2, days bits (0 = off)
 *   A,23,days,start,end*          break reminder, days bits (0 = off), start/end in seconds of day
 *   A,24,enable,start,end*        auto sleep 1/0, start/end in seconds of day
 *   A,32*                         find the band: it buzzes
 *   A,33*                         stop: the phone was found, the band stops buzzing
 *   A,48,key,type,message*        show a notice (NoticeModel: message is Base64 text)
 *   A,49,key*                     drop a notice
 *   A,64,type*  A,65*             sport session start / stop
 *   A,66,type,timer,distance,speed,calories*  GPS sport figures (s, m, km/h, kcal)
 *   A,80,kind,size*               image upload start, kind 0 firmware, 1 LCD resources
 *   A,81,hex*                     next part of the image, hex digits
 *   A,82,crc*                     image end, CRC32 of the image -> B,151,...; then the band restarts
 *   A,96,key*                     unbind
 * Band to app (BLE_UartCmdEvent ids):
 *   B,144,date,time,steps,0,distance,calories,uv,0,0,status*   raw record (DeviceRawModel.Create)
 *   B,145,count*                  raw end
 *   B,146,steps,distance,calories*  current activity of the day
 *   B,147,battery,state,action*   band state (state 1: action 1 camera, 2 steps page)
 *   B,148,version,mac*            firmware version
 *   B,149,bpm*                    heart rate
 *   B,150,on*                     find the phone 1 / stop 0
 *   B,151,ok*                     image taken 1 / refused 0
 * A firmware image starts with the line "GOFIT2 FW <version>", a resource image with
 * "GOFIT2 RES <version>"; the band takes its new version from that line.
 */
public class SmartBandService extends Service implements UartService.Callback {
    private static final String TAG = SmartBandService.class.getSimpleName();

    public static final int STATE_DISCONNECT = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int CMD_GET_VERSION = 1;
    public static final int CMD_GET_RECORDS = 2;
    public static final int CMD_BAND_NAME = 16;
    public static final int CMD_TIME_FORMAT = 17;
    public static final int CMD_UNIT = 18;
    public static final int CMD_GESTURE = 19;
    public static final int CMD_USER_INFO = 20;
    public static final int CMD_DAILY_TARGET = 21;
    public static final int CMD_CLOCK_ALARM = 22;
    public static final int CMD_BREAK_REMINDER = 23;
    public static final int CMD_AUTO_SLEEP = 24;
    public static final int CMD_FIND_DEVICE = 32;
    public static final int CMD_STOP_BUZZER = 33;
    public static final int CMD_NOTICE_ADD = 48;
    public static final int CMD_NOTICE_REMOVE = 49;
    public static final int CMD_SPORT_START = 64;
    public static final int CMD_SPORT_STOP = 65;
    public static final int CMD_GPS_SPORT = 66;
    public static final int CMD_DFU_START = 80;
    public static final int CMD_DFU_DATA = 81;
    public static final int CMD_DFU_END = 82;
    public static final int CMD_UNBIND = 96;
    public static final int CMD_FIND_PHONE = 0x96;
    public static final int CMD_DFU_RESULT = 0x97;

    public static final int DFU_FIRMWARE = 0;
    public static final int DFU_RESOURCES = 1;
    private static final int DFU_PART = 64;
    private static final long RECONNECT_DELAY = 3000;
    /** Records further apart than this (minutes) do not belong to one sleep span. */
    public static final int SLEEP_GAP = 60;

    /** 1 disconnected, 2 connecting, 3 connected and ready for commands. */
    public volatile int State = STATE_DISCONNECT;
    /** Set by UpdateFw while it updates the band: no record sync meanwhile. */
    public boolean isFirmwareUpdate = false;

    private final IBinder mBinder = new LocalBinder();
    private final EventBus events = EventBus.getDefault();
    private Handler mHandler;
    private UartService mUart;
    private UserModel userModel;
    private String mAddress;
    private boolean mUserDisconnect = false;
    private int mReconnectCount = 0;
    private boolean mSyncing = false;
    private int mSyncFrom = Integer.MAX_VALUE;
    private String mSyncLast = null;
    private MediaPlayer mPlayer;

    private byte[] mDfuData;
    private int mDfuOffset;
    private boolean mDfuEndSent;
    private OnCompletedListener mDfuListener;

    public class LocalBinder extends Binder {
        public SmartBandService getService() {
            return SmartBandService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        mUart = new UartService(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Disconnect(true);
        StopMusic();
        super.onDestroy();
    }

    /** Loads the active user and connects to the band bound to it. False without Bluetooth. */
    public boolean initialize() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        Refresh();
        if (userModel != null && userModel.Device.isBind && State == STATE_DISCONNECT) {
            Connect(userModel.Device.UUID);
        }
        return true;
    }

    /** Reloads the active user (after log out, switch user or unbind). */
    public void Refresh() {
        userModel = UserModel.GetDefaultUser();
    }

    /** May be called from any thread. */
    public void Connect(final String address) {
        State = STATE_CONNECTING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAddress = address;
                mUserDisconnect = false;
                mHandler.removeCallbacks(mReconnect);
                if (!mUart.connect(address)) {
                    State = STATE_DISCONNECT;
                }
            }
        });
    }

    /** byUser true: stays disconnected until Connect or initialize; false: reconnects as after a drop. */
    public void Disconnect(boolean byUser) {
        mUserDisconnect = byUser;
        mHandler.removeCallbacks(mReconnect);
        mUart.disconnect();
        mUart.close();
        LinkDown();
    }

    public void Destroy() {
        Disconnect(true);
        stopSelf();
    }

    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            if (State == STATE_DISCONNECT && !mUserDisconnect && mAddress != null) {
                Connect(mAddress);
            }
        }
    };

    private void LinkDown() {
        boolean wasUp = State >= STATE_CONNECTED;
        State = STATE_DISCONNECT;
        if (mSyncing) {
            mSyncing = false;
            events.post(new BLE_Event(BLE_Event.TYPE_SYNC_END));
        }
        if (mDfuData != null) {
            FinishDfu(DFU_Event.TYPE_ABORT, false);
        }
        if (wasUp) {
            events.post(new BLE_Event(BLE_Event.TYPE_DISCONNECT));
        }
        if (!mUserDisconnect && mReconnectCount < Global.RECONNECT_LIMIT) {
            mReconnectCount++;
            mHandler.postDelayed(mReconnect, RECONNECT_DELAY);
        }
    }

    // ---- UartService.Callback (main thread)

    @Override
    public void onConnected() {
        Log.d(TAG, "connected " + mAddress);
    }

    @Override
    public void onReady() {
        State = STATE_CONNECTED;
        mReconnectCount = 0;
        events.post(new BLE_Event(BLE_Event.TYPE_CONNECT));
        Send(CMD_GET_VERSION);
        if (!isFirmwareUpdate && userModel != null) {
            String[] last = userModel.Device.LastSyncDate.split(" ");
            mSyncing = true;
            events.post(new BLE_Event(BLE_Event.TYPE_SYNC_START));
            Send(CMD_GET_RECORDS, last.length == 2 ? last[0] : "0", last.length == 2 ? last[1] : "0");
        }
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "disconnected " + mAddress);
        LinkDown();
    }

    @Override
    public void onMessage(String message) {
        BLE_UartCmdEvent cmd;
        try {
            cmd = new BLE_UartCmdEvent(message);
            String[] f = cmd.cmd;
            if (cmd.ID == BLE_UartCmdEvent.CMD_FIRMWARE_VERSION) {
                DeviceModel device = GetDevice();
                if (device != null) {
                    boolean changed = !f[2].equals(device.FirmwareVersion);
                    device.FirmwareVersion = f[2];
                    device.MACAddress = f[3];
                    device.save();
                    if (changed) {
                        events.post(new BLE_Event(BLE_Event.TYPE_FW_CHANGED));
                    }
                }
            } else if (cmd.ID == BLE_UartCmdEvent.CMD_RAW_DATA) {
                SaveRaw(DeviceRawModel.Create(f));
            } else if (cmd.ID == BLE_UartCmdEvent.CMD_RAW_END) {
                EndSync();
            } else if (cmd.ID == BLE_UartCmdEvent.CMD_CURRENT_ACTIVITY) {
                int steps = Integer.parseInt(f[2]);
                double distance = Double.parseDouble(f[3]);
                double calories = Double.parseDouble(f[4]);
                DeviceModel device = GetDevice();
                if (device != null) {
                    device.CurrentSteps = steps;
                    device.CurrentDistance = distance;
                    device.CurrentCalories = calories;
                    device.save();
                }
                events.post(new Device_CurrentDataChangedEvent(steps, distance, calories));
            } else if (cmd.ID == BLE_UartCmdEvent.CMD_CURRENT_STATE) {
                DeviceModel device = GetDevice();
                if (device != null) {
                    device.Battery = Integer.parseInt(f[2]);
                    device.save();
                }
            } else if (cmd.ID == BLE_UartCmdEvent.CMD_HEART_DATA) {
                events.post(new Device_HeartRateEvent(Integer.parseInt(f[2])));
            } else if (cmd.ID == CMD_FIND_PHONE) {
                if (f[2].equals("1")) {
                    StartMusic();
                    events.post(new BLE_Event(BLE_Event.EVENT_START_MUSIC));
                } else {
                    StopMusic();
                    events.post(new BLE_Event(BLE_Event.EVENT_STOP_MUSIC));
                }
            } else if (cmd.ID == CMD_DFU_RESULT && mDfuData != null) {
                boolean ok = f[2].equals("1");
                FinishDfu(ok ? DFU_Event.TYPE_COMPLETED : DFU_Event.TYPE_ERROR, ok);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "bad message " + message, e);
            return;
        }
        events.post(cmd);
    }

    @Override
    public void onWritesDone() {
        // During an image upload each drained queue sends the next part.
        if (mDfuData == null || mDfuEndSent) {
            return;
        }
        events.post(new DFU_Event(DFU_Event.TYPE_PROGRESS, (int) (mDfuOffset * 100L / Math.max(1, mDfuData.length))));
        if (mDfuOffset < mDfuData.length) {
            int end = Math.min(mDfuData.length, mDfuOffset + DFU_PART);
            Send(CMD_DFU_DATA, DeviceConnection.bytesToHex(Arrays.copyOfRange(mDfuData, mDfuOffset, end)));
            mDfuOffset = end;
        } else {
            CRC32 crc = new CRC32();
            crc.update(mDfuData);
            Send(CMD_DFU_END, crc.getValue());
            mDfuEndSent = true;
        }
    }

    // ---- records

    private DeviceModel GetDevice() {
        if (userModel == null || userModel.Device.getId() == null) {
            return null;
        }
        return DeviceModel.findById(DeviceModel.class, userModel.Device.getId());
    }

    private void SaveRaw(DeviceRawModel raw) {
        if (userModel == null) {
            return;
        }
        raw.DeviceId = userModel.Device.getId();
        List<DeviceRawModel> olds = DeviceRawModel.find(DeviceRawModel.class, "Device_id = ? and Date = ? and Time = ?",
                String.valueOf(raw.DeviceId), String.valueOf(raw.Date), String.valueOf(raw.Time));
        if (olds.size() > 0) {
            raw.setId(olds.get(0).getId());
        }
        raw.save();
        mSyncFrom = Math.min(mSyncFrom, raw.Date);
        mSyncLast = String.format("%06d %06d", raw.Date, raw.Time);
    }

    private void EndSync() {
        if (mSyncFrom != Integer.MAX_VALUE) {
            SumRecords(userModel.Device.getId(), mSyncFrom);
            DeviceModel device = GetDevice();
            device.LastSyncDate = mSyncLast;
            device.save();
            userModel.Device.LastSyncDate = mSyncLast;
            mSyncFrom = Integer.MAX_VALUE;
        }
        if (mSyncing) {
            mSyncing = false;
            events.post(new BLE_Event(BLE_Event.TYPE_SYNC_END));
        }
    }

    /**
     * Sums the device's raw records of fromDate (yyMMdd) and later into the daily rows (Date yyMMdd),
     * the weekly rows (StartDate the Sunday, EndDate the Saturday, as the week charts set them), the
     * monthly rows (Date yyMM01) and the yearly rows (Date yy0101), and rebuilds the sleep spans that
     * end on those days. A sleep span is a run of light/deep records, with wake records inside it
     * counted as awake; a sport record or a gap of more than SLEEP_GAP minutes ends it. Each record
     * lasts until the next record (none: 0 minutes). A span belongs to the day it ends on.
     */
    public static void SumRecords(long deviceId, int fromDate) {
        String dev = String.valueOf(deviceId);
        Calendar before = Global.ConvDbDateToDate(fromDate);
        before.add(Calendar.DATE, -1);
        List<DeviceRawModel> raws = DeviceRawModel.find(DeviceRawModel.class, "Device_id = ? and Date >= ?",
                new String[]{dev, String.valueOf(Global.ConvDateToDBDate(before))}, null, "Date,Time", null);

        Map<Integer, DeviceDailyModel> days = new TreeMap<>();
        for (DeviceRawModel raw : raws) {
            if (raw.Date < fromDate) {
                continue;
            }
            DeviceDailyModel daily = days.get(raw.Date);
            if (daily == null) {
                List<DeviceDailyModel> olds = DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ? and Date = ?", dev, String.valueOf(raw.Date));
                daily = new DeviceDailyModel();
                if (olds.size() > 0) {
                    daily.setId(olds.get(0).getId());
                }
                daily.DeviceId = deviceId;
                daily.Date = raw.Date;
                days.put(raw.Date, daily);
            }
            daily.Steps += raw.Steps;
            daily.Distance += raw.Distance;
            daily.Calories += raw.Calories;
        }

        DeviceDailySleepModel.deleteAll(DeviceDailySleepModel.class, "Device_id = ? and End_date >= ?", dev, String.valueOf(fromDate));
        List<DeviceDailySleepModel> spans = SleepSpans(raws);
        for (DeviceDailySleepModel span : spans) {
            DeviceDailyModel daily = days.get(span.EndDate);
            if (daily != null) {
                daily.Sleep_Deep += span.Deep;
                daily.Sleep_Light += span.Light;
                daily.Sleep_Awake += span.Awake;
            }
        }
        for (DeviceDailyModel daily : days.values()) {
            daily.save();
        }
        for (DeviceDailySleepModel span : spans) {
            if (span.EndDate >= fromDate) {
                span.DeviceId = deviceId;
                span.DailyId = days.get(span.EndDate).getId();
                span.save();
            }
        }

        TreeSet<Integer> weeks = new TreeSet<>(), months = new TreeSet<>(), years = new TreeSet<>();
        for (int date : days.keySet()) {
            Calendar week = Global.ConvDbDateToDate(date);
            // get() settles the fields first; set(DAY_OF_WEEK) then stays in that Sunday-first week, as in the week charts
            week.setFirstDayOfWeek(Calendar.SUNDAY);
            week.get(Calendar.DAY_OF_WEEK);
            week.set(Calendar.DAY_OF_WEEK, 1);
            weeks.add(Global.ConvDateToDBDate(week));
            months.add(date / 100 * 100 + 1);
            years.add(date / 10000 * 10000 + 101);
        }
        for (int start : weeks) {
            Calendar end = Global.ConvDbDateToDate(start);
            end.setFirstDayOfWeek(Calendar.SUNDAY);
            end.get(Calendar.DAY_OF_WEEK);
            end.set(Calendar.DAY_OF_WEEK, 7);
            List<DeviceWeeklyModel> olds = DeviceWeeklyModel.find(DeviceWeeklyModel.class, "Device_id = ? and Start_date = ?", dev, String.valueOf(start));
            DeviceWeeklyModel item = olds.size() > 0 ? olds.get(0) : new DeviceWeeklyModel();
            item.DeviceId = deviceId;
            item.StartDate = start;
            item.EndDate = Global.ConvDateToDBDate(end);
            int[] sum = SumDays(dev, item.StartDate, item.EndDate);
            item.Steps = sum[0];
            item.Distance = sum[1];
            item.Calories = sum[2];
            item.Sleep_Deep = sum[3];
            item.Sleep_Light = sum[4];
            item.Sleep_Awake = sum[5];
            item.save();
        }
        for (int month : months) {
            List<DeviceMonthlyModel> olds = DeviceMonthlyModel.find(DeviceMonthlyModel.class, "Device_id = ? and Date = ?", dev, String.valueOf(month));
            DeviceMonthlyModel item = olds.size() > 0 ? olds.get(0) : new DeviceMonthlyModel();
            item.DeviceId = deviceId;
            item.Date = month;
            int[] sum = SumDays(dev, month, month + 30);
            item.Steps = sum[0];
            item.Distance = sum[1];
            item.Calories = sum[2];
            item.Sleep_Deep = sum[3];
            item.Sleep_Light = sum[4];
            item.Sleep_Awake = sum[5];
            item.save();
        }
        for (int year : years) {
            List<DeviceYearlyModel> olds = DeviceYearlyModel.find(DeviceYearlyModel.class, "Device_id = ? and Date = ?", dev, String.valueOf(year));
            DeviceYearlyModel item = olds.size() > 0 ? olds.get(0) : new DeviceYearlyModel();
            item.DeviceId = deviceId;
            item.Date = year;
            int[] sum = SumDays(dev, year, year + 1130);
            item.Steps = sum[0];
            item.Distance = sum[1];
            item.Calories = sum[2];
            item.Sleep_Deep = sum[3];
            item.Sleep_Light = sum[4];
            item.Sleep_Awake = sum[5];
            item.save();
        }
    }

    /** Steps, distance, calories, deep, light, awake of the daily rows from..to (yyMMdd). */
    private static int[] SumDays(String dev, int from, int to) {
        int[] sum = new int[6];
        for (DeviceDailyModel daily : DeviceDailyModel.find(DeviceDailyModel.class, "Device_id = ? and Date >= ? and Date <= ?",
                dev, String.valueOf(from), String.valueOf(to))) {
            sum[0] += daily.Steps;
            sum[1] += daily.Distance;
            sum[2] += daily.Calories;
            sum[3] += daily.Sleep_Deep;
            sum[4] += daily.Sleep_Light;
            sum[5] += daily.Sleep_Awake;
        }
        return sum;
    }

    /** Sleep spans (unsaved) of raw records ordered by Date, Time; see SumRecords. */
    public static List<DeviceDailySleepModel> SleepSpans(List<DeviceRawModel> raws) {
        List<DeviceDailySleepModel> spans = new ArrayList<>();
        DeviceDailySleepModel span = null;
        int awake = 0;
        for (int i = 0; i < raws.size(); i++) {
            DeviceRawModel raw = raws.get(i);
            long gap = i + 1 < raws.size() ? (Millis(raws.get(i + 1)) - Millis(raw)) / 60000 : SLEEP_GAP + 1;
            int minutes = gap > SLEEP_GAP ? 0 : (int) gap;
            if (raw.Status == DeviceRawModel.STATUS_LIGHT_SLEEP || raw.Status == DeviceRawModel.STATUS_DEEP_SLEEP) {
                if (span == null) {
                    span = new DeviceDailySleepModel();
                    span.StartDate = raw.Date;
                    span.StartTime = raw.Time;
                }
                span.Awake += awake;
                awake = 0;
                if (raw.Status == DeviceRawModel.STATUS_DEEP_SLEEP) {
                    span.Deep += minutes;
                } else {
                    span.Light += minutes;
                }
                span.EndDate = raw.Date;
                span.EndTime = raw.Time;
            } else if (span != null && raw.Status == DeviceRawModel.STATUS_WAKE) {
                awake += minutes;
            }
            if (span != null && (raw.Status == DeviceRawModel.STATUS_SPORT || gap > SLEEP_GAP)) {
                spans.add(span);
                span = null;
                awake = 0;
            }
        }
        if (span != null) {
            spans.add(span);
        }
        return spans;
    }

    private static long Millis(DeviceRawModel raw) {
        Calendar cal = Global.ConvDbDateToDate(raw.Date, raw.Time);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // ---- commands

    private void Send(int id, Object... fields) {
        if (State < STATE_CONNECTED) {
            Log.e(TAG, "not connected, command dropped: " + id);
            return;
        }
        StringBuilder builder = new StringBuilder("A,").append(id);
        for (Object field : fields) {
            builder.append(',').append(String.valueOf(field).replace("\n", "").replaceAll("[,*]", " "));
        }
        builder.append('*');
        mUart.writeRXCharacteristic(builder.toString().getBytes(Charset.forName("UTF-8")));
    }

    public void CMD_Set_BandName(String name) {
        Send(CMD_BAND_NAME, name);
    }

    public void CMD_Set_TimeFormat(int format) {
        Send(CMD_TIME_FORMAT, format);
    }

    public void CMD_Set_Unit(int unit) {
        Send(CMD_UNIT, unit);
    }

    public void CMD_Set_Gesture(int enable) {
        Send(CMD_GESTURE, enable);
    }

    public void CMD_Set_UserInfo(int stride, int height, int weight) {
        Send(CMD_USER_INFO, stride, height, weight);
    }

    public void CMD_Set_DailyTarget(int type, int value) {
        Send(CMD_DAILY_TARGET, type, value);
    }

    public void CMD_Set_ClockAlarm(int index, int hour, int minute, int days) {
        Send(CMD_CLOCK_ALARM, index, hour, minute, days);
    }

    public void CMD_Set_BreakReminder(int days, int start, int end) {
        Send(CMD_BREAK_REMINDER, days, start, end);
    }

    public void CMD_Set_AutoSleep(int enable, int start, int end) {
        Send(CMD_AUTO_SLEEP, enable, start, end);
    }

    public void CMD_Find_Device() {
        Send(CMD_FIND_DEVICE);
    }

    public void StopBuzzer() {
        StopMusic();
        Send(CMD_STOP_BUZZER);
    }

    public void CMD_Sport_Start(int type) {
        Send(CMD_SPORT_START, type);
    }

    public void CMD_Sport_Stop() {
        Send(CMD_SPORT_STOP);
    }

    public void CMD_GPSSport(int type, int timer, int distance, float speed, int calories) {
        Send(CMD_GPS_SPORT, type, timer, distance, speed, calories);
    }

    public void CMD_Unique_UnBind(String key) {
        Send(CMD_UNBIND, key);
    }

    /** Sends the notice if the user switched its kind on (NotificationAccess). */
    public void NoticeAdd(NoticeModel notice) {
        if (notice.key == null || notice.message.equals("") || !IsNoticeOpen(notice.type)) {
            return;
        }
        Send(CMD_NOTICE_ADD, notice.key, notice.type, notice.message);
    }

    public void NoticeRemove(String key) {
        if (key != null) {
            Send(CMD_NOTICE_REMOVE, key);
        }
    }

    /** Notice types as NotificationListener / NoticeBroadcastReceiver set them. */
    private boolean IsNoticeOpen(int type) {
        UserModel user = UserModel.GetDefaultUser();
        if (user == null) {
            return false;
        }
        OpenNoticeModel open = user.OpenNotice;
        switch (type) {
            case 0: return open.IncomingCall;
            case 1: return open.Misscall;
            case 2: return open.Email;
            case 3: return open.SMS;
            case 4: return open.Calendar;
            case 5: return open.Facebook;
            case 6: return open.Skype;
            case 7: return open.WhatsApp;
            case 8: return open.Twitter;
            case 9: return open.Wechat;
            case 10: return open.Line;
            case 11: return open.AppMessage;
            default: return open.Others;
        }
    }

    private void StartMusic() {
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(this, Global.BAND_FINDER_MUSIC);
            if (mPlayer != null) {
                mPlayer.setLooping(true);
                mPlayer.start();
            }
        }
    }

    private void StopMusic() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    // ---- image upload

    /** Reads the firmware image at uri and sends it; may be called from any thread. */
    public void CMD_UpdateFirmware(Uri uri, OnCompletedListener listener) {
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            is.close();
            StartDfu(DFU_FIRMWARE, out.toByteArray(), listener);
        } catch (IOException | RuntimeException e) {
            events.post(new DFU_Event(DFU_Event.TYPE_ERROR, String.valueOf(e.getMessage())));
            listener.OnCompleted(false);
        }
    }

    public void CMD_UpdateResources(byte[] data, OnCompletedListener listener) {
        StartDfu(DFU_RESOURCES, data, listener);
    }

    private void StartDfu(final int kind, final byte[] data, final OnCompletedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (State < STATE_CONNECTED || mDfuData != null) {
                    events.post(new DFU_Event(DFU_Event.TYPE_ERROR, "band not ready"));
                    listener.OnCompleted(false);
                    return;
                }
                mDfuData = data;
                mDfuOffset = 0;
                mDfuEndSent = false;
                mDfuListener = listener;
                events.post(new DFU_Event(DFU_Event.TYPE_START));
                Send(CMD_DFU_START, kind, data.length);
            }
        });
    }

    private void FinishDfu(int type, boolean ok) {
        OnCompletedListener listener = mDfuListener;
        mDfuData = null;
        mDfuListener = null;
        events.post(type == DFU_Event.TYPE_ERROR ? new DFU_Event(type, "image refused") : new DFU_Event(type));
        listener.OnCompleted(ok);
    }
}
