/*
 * Listens to status-bar notifications and mirrors them to SmartBandService. onCreate binds to the
 * service, and mServiceConnection stores the service in mService once the connection arrives.
 * CreateNotice uses the posting package name to pick a type code and to choose which of the
 * ticker, title or text becomes the message. It then builds a key from the plain text and
 * Base64-encodes the message. Posted notifications go to NoticeAdd. A removed notification is
 * converted again to get the same key for NoticeRemove. Posts that arrive before the service
 * connects throw inside Send_NewNotice and are dropped by the catch in onNotificationPosted.
 */
package com.dalvavo.gofit2.Notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.util.Log;

import com.dalvavo.gofit2.BLE.SmartBandService;

public class NotificationListener extends NotificationListenerService
{

    private static final String TAG = NotificationListener.class.getSimpleName();
    private SmartBandService mService = null;
    Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        // The bind runs at creation, but mService is only set later, asynchronously, in
        // onServiceConnected.
        service_init();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        try {
            // The catch also covers a null mService: the post is lost, and the listener keeps
            // running.
            Send_NewNotice(sbn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // There is no catch here; Send_RemoveNotice checks mService itself.
        Send_RemoveNotice(sbn);
   }

    //=== IBINDER CALLBACK
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Returns the superclass binder, which the system uses to deliver notifications to this
        // listener.
        return super.onBind(intent);
    }
    private NoticeModel CreateNotice(StatusBarNotification sbn)
    {
        NoticeModel notice = new NoticeModel();

        try
        {
            String packagename = sbn.getPackageName();
            Log.e(TAG, "===========NotificationListener=========CreateNotice===packagename===:" + packagename);
            int id = sbn.getId();
            String tag = sbn.getTag();

            String ticker = "";
            // When tickerText is null, ticker stays "", and the branches below treat that as
            // having no ticker.
            if(sbn.getNotification().tickerText != null)
                ticker = sbn.getNotification().tickerText.toString();

            Log.e(TAG, "===========NotificationListener=========CreateNotice===ticker ===:" + ticker);

            Log.e(TAG,"===========NotificationListener=========packageName.indexOf(mms)  ===:" + packagename.indexOf(".mms"));


            String title = "";
            String text = "";

            Bundle extras = sbn.getNotification().extras;

            if (extras != null)
            {

                // These are the platform extras keys for the title and body text; a missing title
                // becomes "".
                title    = extras.getCharSequence("android.title", "").toString();
                Log.e(TAG, "===========NotificationListener=========CreateNotice===title ===:" + title);
                CharSequence charSequence = extras.getCharSequence("android.text");
                Log.e(TAG, "===========NotificationListener=========CreateNotice===charSequence ===:" + charSequence);

                if(charSequence != null)
                    text        = extras.getCharSequence("android.text").toString();

                Log.e(TAG, "===========NotificationListener=========CreateNotice===text ===:" + text);

            }

            notice.id = id;

            // The first matching test wins. The substring tests match any package name that
            // contains the text, so their order decides the type.
            if( packagename.equals("com.google.android.gm"))
            {
                notice.type = 2;    //Email
                notice.message = ticker;
            }
            else if( packagename.indexOf(".mms")>=0)
            {
                notice.type = 3;    //簡訊
                notice.message = ticker;
            }
            else if( packagename.indexOf(".line")>=0)
            {
                notice.type = 10;   //Line
                notice.message = ticker;
            }
            else if( packagename.indexOf(".whatsapp")>=0)
            {
                if(!ticker.equals("") && ticker != null){
                    // the ticker is the message
                }else{
                    // With an empty ticker, the message becomes title and text joined by a colon.
                    // Example: title "T" and text "hi" give "T:hi".
                    ticker = title + ":" + text;
                }
                notice.type = 7;    //WhatsApp
                notice.message = ticker;
            }
            else if( packagename.indexOf(".skype")>=0)
            {
                if(ticker.equals("") || ticker == null){
                    // Here title and text are joined with no separator. Example: "T" and "hi" give
                    // "Thi".
                    ticker = title + text;
                    Log.e(TAG, "===========NotificationListener=========CreateNotice====skype======ticker = title + text ===:" + ticker);
                }
                notice.type = 6;    //Skype
                notice.message = ticker;
            }
            else if( packagename.indexOf(".facebook")>=0)
            {
                notice.type = 5;    //Facebook
                notice.message = ticker;
            }
            else if( packagename.indexOf(".twitter")>=0)
            {
                notice.type = 8;    //Twitter
                notice.message = ticker;
            }
            else if( packagename.equals("com.tencent.mm"))
            {
                notice.type = 9;    //WeChat
                notice.message = ticker;
            }
            else if ( packagename.equals("com.android.server.telecom") || packagename.equals("com.android.phone"))
            {
                // An empty ticker with no tag gives type 0; anything else gives type 1. The
                // message is the title, or the text when the title is empty.
                if(ticker.equals("") && tag == null)
                {
                    notice.type = 0;    //來電
                }
                else
                {
                    notice.type = 1;    //未接來電
                }
                if(!title.equals("")){
                    notice.message = title;
                }else{
                    notice.message = text;
                }
            }
            else if( packagename.equals("com.google.android.calendar"))
            {
                notice.type = 4;    //行事曆
                notice.message = ticker;
            }
            else if (packagename.equals("com.android.systemui")){
                // 系統通知不處理
            }
            else if (packagename.equals("com.android.incallui"))
            {
                notice.type = 0;    //來電
                notice.message = title;
            }
            else if (packagename.equals("android")){
                // 系統通知不處理
            }
            else
            {
                // Any package that matches no branch gets code 12 and uses the ticker.
                notice.type = 12;   //其他通知
                notice.message = ticker;
            }

            Log.d(TAG, "Package:" + packagename);
            Log.d(TAG, "Ticker:" + ticker);
            Log.d(TAG, "Title:" + title);
            Log.d(TAG, "Text:" + text);


            if (!notice.message.equals(""))
            {
                // Example: type 7 with message hash 123456 gives "0007123456". The key comes from
                // the plain text, so rebuilding the same notification on removal gives the same
                // key.
                notice.key = String.format("%04d%d", notice.type, notice.message.hashCode());

                byte[] bytes = notice.message.getBytes("UTF-8");

                // Decoded with the default charset, and only for the log line below.
                String byteToString=new String(bytes);
                Log.e(TAG, "================NotificationListener========CreateNotice=byteToString=:" + byteToString);
                // The DEFAULT flag inserts line breaks and ends with a newline, so the sent
                // message carries them.
                notice.message = Base64.encodeToString(bytes, Base64.DEFAULT);


                Log.e(TAG, "================NotificationListener========CreateNotice=notice.message=:" + notice.message);

                Log.d(TAG, "Message:" + notice.message);
                Log.d(TAG, "Key:" + notice.key);

            }


        }
        catch (Exception e)
        {
            // After an exception, the notice is returned with whatever fields were already set.
            e.printStackTrace();
        }

        return notice;
    }

    //=== 新增通知
    private void Send_NewNotice(StatusBarNotification sbn)
    {
        Log.e(TAG, "===========NotificationListener=========Send_NewNotice===sbn:" + sbn);
        NoticeModel notice = CreateNotice(sbn);

        // mService is not checked here; a null mService throws to the caller's catch.
        mService.NoticeAdd(notice);
    }




    //=== 移除通知
    private void Send_RemoveNotice(StatusBarNotification sbn)
    {
        Log.e(TAG, "===========NotificationListener=========Send_RemoveNotice===sbn:" + sbn);
        // The key is rebuilt from the notification's current contents. If its text changed since
        // it was posted, the key no longer matches the one sent to NoticeAdd.
        NoticeModel notice = CreateNotice(sbn);
        if (mService != null)
            mService.NoticeRemove(notice.key);
    }


    private void service_init() {
        Log.e("Dana", "==============NotificationListener=======service_init===");
        Log.d(TAG, "service_init");
        try {
            Intent bindIntent = new Intent(this, SmartBandService.class);
            // BIND_AUTO_CREATE starts SmartBandService if it is not running. The result arrives
            // through mServiceConnection.
            bindService(bindIntent,mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder rawBinder) {
            mService = ((SmartBandService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            Log.e(TAG, "onServiceDisconnected");
            // Cleared so that removals are skipped and posts fail into the catch from now on.
            mService = null;
            if (mServiceConnection != null)
                service_deinit();
        }
    };

    private void service_deinit() {
        Log.d(TAG, "service_deinit" );
        Log.e("Dana", "==============NotificationListener=======service_deinit=====");
        // Nothing in this class binds again after this, so mService stays null for the rest of
        // this listener's life.
        unbindService(mServiceConnection);
    }
}
