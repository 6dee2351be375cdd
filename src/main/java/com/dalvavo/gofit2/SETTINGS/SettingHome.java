/*
 * Acts as the settings hub: each row either opens a sub-screen with startActivityForResult or
 * shows an alert, based on the current user's register type and whether a device is bound. The
 * activity binds to SmartBandService from onStart to onStop and uses it to disconnect on logout,
 * to shut down on exit, and after a successful device connection. The profile picture is picked by
 * camera or gallery, passed through a crop intent, saved as profile.png in the app's files
 * directory with its path stored on the user, and then shown after the activity is recreated.
 * userModel is reloaded in every onResume, and the click listeners read that field. Picking a
 * language saves it and recreates the activity so the locale wrap in attachBaseContext applies it.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.gofit2.BLE.HomeActivity;
import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.Components.OnOKClickListener;
import com.dalvavo.gofit2.Components.SpinListClickListener;
import com.dalvavo.gofit2.DB.User;
import com.dalvavo.gofit2.LOGIN.LaunchScreen;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.Utils.Global;
import com.dalvavo.gofit2.alert.AlertShowingDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingHome extends AppCompatActivity{
    private static final String TAG = SettingHome.class.getSimpleName();

    /**
     * onActivityResult routes the image pipeline by these codes: gallery or camera, then crop.
     * Each code must differ from the others in this class.
     */
    private static final int REQUEST_GETIMAGE_FROM_GALLERY = 21;
    private static final int REQUEST_GETIMAGE_FROM_CAMERA = 22;
    private static final int REQUEST_IMAGE_CROP = 23;

    /**
     * Of these codes, only REQUEST_DEVICE_CONNECTION has a case in onActivityResult, so results
     * from the other sub-screens fall through the switch.
     */
    private static final int REQUEST_DEVICE_CONNECTION = 11;
    private static final int REQUEST_ACCOUNT_SETTING = 12;
    private static final int REQUEST_DEVICE_SETTING = 13;
    private static final int REQUEST_OPEN_NOTICE = 14;
    private static final int REQUEST_ABOUT_APP = 15;
    private static final int REQUEST_CHANGE_PASSWORD = 16;
    private static final int REQUEST_SWITCH_USER = 17;

    Button button;
    Button setting,accountsetting,aboutapp,opennotice,deviceconnect,resurfacing;
    public RelativeLayout settings,ac_setting,connection,exitapp,open_notice,change_psw,about,switchuser,rlLanguage;
    Toolbar tool;

    /**
     * Holds the image that ImageCropFunction hands to the crop intent. The camera path sets it
     * before launching, and the gallery result replaces it with the picked image.
     */
    Uri uri;
    Intent GalIntent, CamIntent, CropIntent;
    UserModel userModel;
    public byte[] imageInByte;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult. Permission
     * requests use a separate channel from the activity request codes.
     */
    public static final int RequestPermissionCode  = 2 ;
    File file;

    CircleImageView profileimage;
    List<User> userList;
    /**
     * Keeps the activity for Global.ShowAlert calls made inside the anonymous listeners, where
     * this would refer to the listener.
     */
    Context context;

    /**
     * The Handler is built during construction on the main thread, so the runnables posted by
     * mCloseApp run on the UI thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Stays null until onServiceConnected runs after the bind in onStart, and is set back to null
     * on disconnect.
     */
    public SmartBandService mService = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_home);
        tool = (Toolbar) findViewById(R.id.toolbar_activity);
        context = this;
        final TextView text = (TextView) findViewById(R.id.tool_setting);
        text.setText(getString(R.string.toolbar_settings));



        //setting setup title
        setSupportActionBar(tool);
        // A custom back button goes to HomeActivity instead of just finishing, see mBack.
        Button btnBack = (Button) findViewById(R.id.btn_stg_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(mBack);

        button = (Button) findViewById(R.id.tool_logout);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(onClickListenerLogout);

        ac_setting = (RelativeLayout) findViewById(R.id.rl_account);
        ac_setting.setOnClickListener(accountListener);

        open_notice = (RelativeLayout) findViewById(R.id.rl_open_notice);
        open_notice.setOnClickListener(noticeListener);


        change_psw = (RelativeLayout) findViewById(R.id.rl_chpsw);
        change_psw.setOnClickListener(pswListener);

        connection = (RelativeLayout) findViewById(R.id.rl_device);
        connection.setOnClickListener(deviceListener);

        settings = (RelativeLayout) findViewById(R.id.rl_device_seting);
        settings.setOnClickListener(settingListener);

        exitapp = (RelativeLayout) findViewById(R.id.rl_exitapp);
        exitapp.setOnClickListener(exitListener);

        profileimage = (CircleImageView) findViewById(R.id.image_user);
        profileimage.setOnClickListener(mprofileListener);


        switchuser = (RelativeLayout) findViewById(R.id.rl_switch);
        switchuser.setOnClickListener(switchListener);

        about = (RelativeLayout) findViewById(R.id.rl_about_app);
        about.setOnClickListener(aboutListener);


        //SpinList Language
        String[] lan = {getString(R.string.setting_language_en), getString(R.string.setting_language_zh_tw)};
        // Each list position is the index saved through SetLanguage: 0 is the setting_language_en
        // entry and 1 is the setting_language_zh_tw entry. GetLanguageIndex supplies the current
        // index.
        rlLanguage = (RelativeLayout) findViewById(R.id.rl_language);
        rlLanguage.setOnClickListener(new SpinListClickListener(this, getString(R.string.setting_language), new ArrayList<String>(Arrays.asList(lan)), SystemModel.GetLanguageIndex(), new OnOKClickListener() {
            @Override
            public void onOKClick(View view, int index) {
                // The index is saved before recreate because the rebuilt activity runs
                // attachBaseContext again, which looks up the locale through
                // SystemModel.GetLocale.
                SystemModel model = SystemModel.GetDefault();
                model.SetLanguage(index);
                model.save();
                recreate();
            }
        }));
    }
    @Override
    protected void attachBaseContext(Context newBase) {

        Log.d(TAG , "attachBaseContext");
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    View.OnClickListener mBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(SettingHome.this,HomeActivity.class);
            // CLEAR_TOP removes activities above an existing HomeActivity in the task and brings
            // it forward. finish() also ends this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };


    View.OnClickListener onClickListenerLogout = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The user is marked inactive and saved before the service is told to disconnect and
            // the launch screen opens. mService must already be bound by then.
            userModel.Actived = false;
            userModel.save();

            recreate();
            mService.Refresh();
            mService.Disconnect(true);

            Intent intent = new Intent(SettingHome.this, LaunchScreen.class);
            startActivity(intent);
            finish();

        }
    };


    View.OnClickListener aboutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivityForResult(new Intent(SettingHome.this,AboutappActivity.class), REQUEST_ABOUT_APP);
        }
    };


    View.OnClickListener accountListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // AccountSettings gets the user's email and a fromSettings value of "yes" under these
            // keys, so that screen must read the same keys.
            Bundle b = new Bundle();
            b.putString("email",userModel.Email);
            b.putString("fromSettings","yes");
            Intent intent = new Intent(SettingHome.this, AccountSettings.class);
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_ACCOUNT_SETTING);
        }
    };


    View.OnClickListener noticeListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            Intent intent = new Intent(SettingHome.this, NotificationAccess.class);
            startActivityForResult(intent, REQUEST_OPEN_NOTICE);
        }
    };


    View.OnClickListener pswListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Users whose RegisterType is not REGISTER_TYPE_NORMAL get a message dialog instead of
            // the change-password screen.
            if(userModel.RegisterType != UserModel.REGISTER_TYPE_NORMAL)
            {

                Log.e("testing", "cal");
                new AlertShowingDialog(SettingHome.this, getString(R.string.change_psw_social_msg));

            } else {

                startActivityForResult(new Intent(SettingHome.this, ChangePassword.class), REQUEST_CHANGE_PASSWORD);
            }
        }
    };


    View.OnClickListener deviceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The connection screen opens only while no device is bound. Otherwise a bonded-device
            // alert is shown. settingListener uses the opposite condition.
            if(!userModel.Device.isBind) {
                Bundle b = new Bundle();
                b.putString("email", userModel.Email);
                Intent intent = new Intent(SettingHome.this, DeviceConnection.class);
                intent.putExtras(b);
                startActivityForResult(intent, REQUEST_DEVICE_CONNECTION);
            } else {
                Global.ShowAlert(context, getString(R.string.device_bond_title), getString(R.string.device_bond_msg), null);
            }
        }
    };


    View.OnClickListener settingListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(userModel.Device.isBind) {
                Intent intent = new Intent(SettingHome.this, DeviceSetting.class);
                startActivityForResult(intent, REQUEST_DEVICE_SETTING);
            } else {
                Global.ShowAlert(context, getString(R.string.device_notbond_title), getString(R.string.device_notbond_msg), null);
            }
        }
    };


    View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCloseApp();
        }
    };

    public void mCloseApp() {
        // Posting to mHandler shows the yes/no dialog on the UI thread. Yes destroys the service
        // and calls finishAffinity, which closes this activity and the ones below it with the same
        // affinity. The null argument is the listener for No.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Global.ShowYesNoAlert(SettingHome.this,
                        getResources().getString(R.string.exitapp),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mService.Destroy();
                        SettingHome.this.finishAffinity();
                    }
                }, null);
            }
        });
    }

    //gellery and camera
    View.OnClickListener mprofileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog offers camera or album, and each choice dismisses it after launching its
            // intent. Both the yes and no buttons only cancel it.
            final Dialog dialog = new Dialog(SettingHome.this);
            dialog.setContentView(R.layout.profile_alert);
            dialog.show();
            TextView Camera = (TextView) dialog.findViewById(R.id.camera);
            TextView Album = (TextView) dialog.findViewById(R.id.album);

            Camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SettingHome.this.ClickImageFromCamera();
                    dialog.dismiss();
                }
            });

            Album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SettingHome.this.GetImageFromGallery();
                    dialog.dismiss();

                }
            });

            Button bNo = (Button) dialog.findViewById(R.id.btn_no);
            Button bYes = (Button) dialog.findViewById(R.id.btn_yes);

            bNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();                }
            });

            bYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    };

    View.OnClickListener switchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivityForResult(new Intent(SettingHome.this,SwitchUserActivity.class), REQUEST_SWITCH_USER);
        }
    };

    // convert camera picture

    public void ClickImageFromCamera() {

        // The camera is told to write a full-size JPEG to external storage, named after the
        // current milliseconds; for example, a time of 1234 gives 1234.jpg. Its uri is kept in the
        // field so the crop step can find the photo once the camera returns.
        Intent CamIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        uri = Uri.fromFile(file);
        CamIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(CamIntent, REQUEST_GETIMAGE_FROM_CAMERA);
    }
    // Gellery Load
    public void GetImageFromGallery() {

        // The picker is wrapped in a chooser titled with sel_photo_msg, and its result carries the
        // chosen image's uri in data.
        GalIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(GalIntent,getString(R.string.sel_photo_msg)), REQUEST_GETIMAGE_FROM_GALLERY);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_GETIMAGE_FROM_GALLERY:
                // The gallery case checks only that data is non-null before replacing uri, and it
                // does not look at resultCode.
                if (data != null) {
                    uri = data.getData();
                    ImageCropFunction();
                }
                break;
            case REQUEST_GETIMAGE_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    ImageCropFunction();
                }
                break;
            // Because the crop intent set return-data, the cropped bitmap comes back in the "data"
            // extra. It is written to disk and then displayed.
            case REQUEST_IMAGE_CROP:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap yourImage = bundle.getParcelable("data");
                            SaveProfileImage(yourImage);
                            DisplayProfileImage();
                        }
                    }
                }
                break;
            case REQUEST_DEVICE_CONNECTION:

                // After a successful connection, the service is refreshed and disconnected, and
                // the settings screen closes.
                if(resultCode == RESULT_OK) {
                    mService.Refresh();
                    mService.Disconnect(true);
                    finish();
                }
                break;
        }
    }

    /**
     * The path comes from userModel.Picture. If it is null or empty, or the file does not exist,
     * the current image is left unchanged.
     */
    private void DisplayProfileImage() {

        if(userModel.Picture != null && !userModel.Picture.equals("")) {
            File imgFile = new File(userModel.Picture);

            if (imgFile.exists()) {

                Bitmap theImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                profileimage.setImageBitmap(theImage);
            }
        }
    }

    private void SaveImage (Bitmap bitmap, String filePath) {
        Log.d(TAG, String.format("SaveImage - %s", filePath));
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            // The path is stored only if opening the stream succeeds. recreate rebuilds the screen
            // so onResume reloads the user and shows the new picture. Any exception is printed and
            // leaves the model unchanged.
            userModel.Picture = filePath;
            userModel.save();
            recreate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void SaveProfileImage(Bitmap bitmap) {
        // The name is fixed, for example <filesDir>/profile.png, so each new picture overwrites
        // the last one.
        String fileName = String.format("%s/profile.png", new ContextWrapper(getApplicationContext()).getFilesDir());
        SaveImage(bitmap, fileName);
    }

    public void ImageCropFunction() {
        // Image Crop Code
        try{
            // Some devices have no handler for this crop action. Then ActivityNotFoundException is
            // caught, the picked image is dropped and the user is told.
            CropIntent = new Intent("com.android.camera.action.CROP");
            CropIntent.setDataAndType(uri, "image/*");
            CropIntent.putExtra("crop", "true");
            // The extras ask for a 180 by 180 output with a 3:4 aspect, scaled up if needed, and
            // for the result to be returned as a bitmap instead of a file.
            CropIntent.putExtra("outputX", 180);
            CropIntent.putExtra("outputY", 180);
            CropIntent.putExtra("aspectX", 3);
            CropIntent.putExtra("aspectY", 4);
            CropIntent.putExtra("scaleUpIfNeeded", true);
            CropIntent.putExtra("return-data", true);
            startActivityForResult(CropIntent,REQUEST_IMAGE_CROP);
        }
        catch(ActivityNotFoundException e){
            Toast.makeText(SettingHome.this, getString(R.string.crop_error_msg), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made. Otherwise CAMERA is requested with RequestPermissionCode.
     */
    public void EnableRuntimePermission(){

        if (ActivityCompat.shouldShowRequestPermissionRationale(SettingHome.this,
                Manifest.permission.CAMERA))
        {
            Toast.makeText(SettingHome.this,"CAMERA permission allows us to Access CAMERA app", Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(SettingHome.this,new String[]{
                    Manifest.permission.CAMERA}, RequestPermissionCode);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // An empty grantResults means the request was interrupted, and it is treated like
                // a denial, which shows the cancel toast. A grant needs no action here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    Toast.makeText(SettingHome.this, getString(R.string.camera_permission_cancel_msg), Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG , "onResume");

        // The user is reloaded on every resume so that changes from sub-screens, such as account
        // settings or switch user, show up here. A null user skips the image.
        userModel = UserModel.GetDefaultUser();
        if(userModel != null) {

            DisplayProfileImage();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keeps exactly one binding while the activity
        // is visible.
        service_init();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(mServiceConnection != null) {
            service_deinit();
        }
    }

    //SmartBandService connected/disconnected
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder rawBinder) {
            // The binder can be cast to LocalBinder because SmartBandService runs in this app's
            // process and returns that binder type.
            mService = ((SmartBandService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);

        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    private void service_init() {
        Intent bindIntent = new Intent(this, SmartBandService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, for as long as this
        // binding lasts.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    private void service_deinit() {
        Log.d(TAG, "service_deinit");
        unbindService(mServiceConnection);
    }


}
