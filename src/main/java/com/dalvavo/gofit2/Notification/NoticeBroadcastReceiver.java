/*
 * Reacts to phone-call broadcasts and forwards outgoing-call numbers to SmartBandService as
 * notices. A broadcast with a null action is relayed as a local broadcast. An outgoing-call
 * broadcast stores the dialed number in incoming_number, fetches the already running service
 * through peekService, and then calls Send_NewNotice. Send_NewNotice builds a NoticeModel from
 * that field and passes it to NoticeAdd. Any other action reads the current call state from
 * TelephonyManager. The ringing state stores the caller number with a time suffix; the off-hook
 * and idle states only log.
 */
package com.dalvavo.gofit2.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.dalvavo.gofit2.BLE.SmartBandService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NoticeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NoticeBroadcastReceiver.class.getSimpleName();
    /**
     * Set in onReceive just before Send_NewNotice, which uses it without a null check.
     */
    private SmartBandService mService = null;
    Boolean incomingFlag = false;
    /**
     * Shared between onReceive and CreateNotice, which reads it as the notice text.
     */
    String  incoming_number = "";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if( intent != null )
        {
            String action = intent.getAction();
            if(action == null)
            {
                // Only a local, in-process broadcast with this action is sent; no notice is built
                // on this path.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.promos.promossmartband.BLE.ACTION_NOTICE_PROCESS"));
            }
            else
            {
                Log.e(TAG, "=========NoticeBroadcastReceiver============fire 3======:" + action);
                if(action.equals("android.intent.action.NEW_OUTGOING_CALL"))
                {

                    //呼出
                    String phonenumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    Log.i(TAG, "call OUT:"+phonenumber);
                    Log.e(TAG, "======NoticeBroadcastReceiver============call OUT======:" + phonenumber);
                    incoming_number = phonenumber;
                    try {
                        // peekService does not start the service. If the service is not bound, it
                        // returns null, the resulting exception is caught here, and no notice is
                        // sent.
                        mService = ((SmartBandService.LocalBinder) peekService(context, new Intent(context, SmartBandService.class))).getService();
                        Send_NewNotice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    //來電
                    TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    Log.e(TAG, "======NoticeBroadcastReceiver========TelephonyManager====tm.getCallState==:"
                            +tm.getCallState());

                    // The call state comes from TelephonyManager, not from the intent extras.
                    switch(tm.getCallState())
                    {
                        case TelephonyManager.CALL_STATE_RINGING://來電
                            incoming_number=intent.getStringExtra("incoming_number");
                            Log.i(TAG, "RINGING :"+incoming_number);
                            // Appends minute and second, so number 555 at 14:05:09 becomes
                            // "5550509". On this path the value is only stored and logged.
                            incoming_number = incoming_number +getCurrentTime();
                            Log.e(TAG, "======NoticeBroadcastReceiver========TelephonyManager==RINGING :"+incoming_number);
                            break;

                        case TelephonyManager.CALL_STATE_OFFHOOK://接電話
                            if(incomingFlag){
                                Log.i(TAG, "incoming ACCEPT :"+incoming_number);
                                Log.e(TAG, "======NoticeBroadcastReceiver========TelephonyManager==incoming ACCEPT :"+incoming_number);
                            }
                            break;

                        case TelephonyManager.CALL_STATE_IDLE://掛斷
                            if(incomingFlag){
                                Log.i(TAG, "incoming IDLE");
                                Log.e(TAG, "======NoticeBroadcastReceiver========TelephonyManager==incoming IDLE :");
                            }
                            break;
                    }

                }
            }
        }
    }


    public static String getCurrentTime(){
        // "mmss" drops the hour, so the same suffix comes back every hour. Example: 14:05:09 gives
        // "0509".
        return getCurrentTime("mmss");
    }

    public static String getCurrentTime(String fmt){
        // Uses the default locale and time zone of the device.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(Calendar.getInstance().getTime());
    }

    private void Send_NewNotice()
    {

        Log.e(TAG, "===========NotificationListener=========Send_NewNotice===:");
        NoticeModel notice = CreateNotice();

        mService.NoticeAdd(notice);

    }


    private NoticeModel CreateNotice()
    {
        NoticeModel notice = new NoticeModel();

        try
        {
            // The id is the string hash, so the same number always gives the same id.
            int id = incoming_number.hashCode();

            String ticker = "";

            Log.e(TAG, "===========NoticeBroadcastReceiver=========CreateNotice===ticker ===:" + ticker);

            String title = "";
            String text = "";

            notice.id = id;
            // Type code 0 is the same incoming-call code that NotificationListener uses.
            notice.type = 0;    //來電
            notice.message = incoming_number;


            Log.d(TAG, "Ticker:" + ticker);
            Log.d(TAG, "Title:" + title);
            Log.d(TAG, "Text:" + text);

            if (!notice.message.equals(""))
            {
                // The key is the type padded to four digits plus the hash of the plain text, taken
                // before encoding. Example: type 0 with hash -42 gives "0000-42".
                notice.key = String.format("%04d%d", notice.type, notice.message.hashCode());
                byte[] bytes = notice.message.getBytes("UTF-8");
                // With the DEFAULT flag, Android Base64 breaks lines every 76 characters and ends
                // the output with a newline.
                notice.message = Base64.encodeToString(bytes, Base64.DEFAULT);
                Log.d(TAG, "Message:" + notice.message);
                Log.d(TAG, "Key:" + notice.key);

            }

        }
        catch (Exception e)
        {
            // On any exception, the partly filled notice is still returned.
            e.printStackTrace();
        }

        return notice;
    }
}
