/*
 * Wraps Android runtime permission checks and requests for one Activity. Each check method asks
 * ContextCompat whether a single permission is granted and returns true only for
 * PERMISSION_GRANTED. Each request method first asks whether a rationale should be shown. If so,
 * it shows only a long toast and requests nothing. Otherwise it starts the system request with one
 * of the constants below as the request code. The answer arrives later, in the Activity's
 * onRequestPermissionsResult, tagged with that code.
 */
package com.dalvavo.gofit2.CAMERA;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

public class MarshMallowPermission {

    /**
     * Request codes passed to requestPermissions, so the Activity's result callback can tell which
     * request is answering. Codes 2 and 6 both come back for WRITE_EXTERNAL_STORAGE, depending on
     * which request method asked.
     */
    public static final int RECORD_PERMISSION_REQUEST_CODE = 1;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int READCONTACTS_PERMISSION_REQUEST_CODE = 4;
    public static final int CALLPHONE_PERMISSION_REQUEST_CODE = 5;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 6;
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 7;



    /**
     * Context for every check and toast, and the Activity that receives request results; all
     * methods need it non-null.
     */
    Activity activity;

    public MarshMallowPermission(Activity activity){
        this.activity = activity;
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, the same permission that
     * checkPermissionForWriteExternalStorage checks.
     */
    public boolean checkPermissionForExternalStorage(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }
    public boolean checkPermissionForCamera(){
        // Writes an error-level log line under the tag DevLog on every call.
        Log.e("DevLog", "=======checkPermissionForCamera=========:");
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }
    public boolean checkPermissionForContacts(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }
    public boolean checkPermissionForCallPhone(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }


    public boolean checkPermissionForWriteExternalStorage(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }


    public boolean checkPermissionForReadExternalStorage(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns at once in both branches; a granted or denied result is only known in the Activity
     * callback, under code 2.
     */
    public void requestPermissionForExternalStorage(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(activity, "External Storage permission needed. Please allow in App SettingsActivity for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    public void requestPermissionForCamera(){
        // A true rationale flag means the user has declined before; in that case only the toast
        // appears and no system dialog opens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)){
            Toast.makeText(activity, "Camera permission needed. Please allow in App SettingsActivity for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Same flow for READ_CONTACTS, answered under code 4.
     */
    public void requestPermissionForContacts(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)){
            Toast.makeText(activity, "Camera permission needed. Please allow in App SettingsActivity for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, READCONTACTS_PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Same flow for CALL_PHONE, answered under code 5.
     */
    public void requestPermissionForCallPhone(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)){
            Toast.makeText(activity, "Camera permission needed. Please allow in App SettingsActivity for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, CALLPHONE_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE like requestPermissionForExternalStorage, but the answer
     * comes back under code 6 instead of 2.
     */
    public void requestPermissionForWriteExternalstorage(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(activity, "Camera permission needed. Please allow in App SettingsActivity for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Same flow for READ_EXTERNAL_STORAGE, answered under code 7.
     */
    public void requestPermissionForReadExternalstorage(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)){
            Toast.makeText(activity, "Camera permission needed. Please allow in App SettingsActivity for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }


}
