/*
 * Runs the sign-up screen: it checks an email and a twice-typed password, sends them to the
 * register service, then opens a dialog where the user enters the emailed code or asks for it
 * again. The register and code checks are Volley requests whose JSON replies carry a "state" and a
 * "message", and the app branches on the state string. The email typed on the form is kept in a
 * field so the dialog's verify and resend handlers can send it later. When the code is accepted, a
 * local user record with default device settings is saved and the screen closes with RESULT_OK.
 */
package com.dalvavo.gofit2.LOGIN;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingAlarmModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingAutoSleepModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingBreakReminderModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.OpenNoticeModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen that must be started for a result, since it reports success to its caller through
 * setResult.
 */
public class SignupActivity extends AppCompatActivity {

    /**
     * Form widgets bound in setupForm; mRegister dereferences them, so setupForm must run before
     * the button can be pressed.
     */
    EditText email,psw,pswagain;
    Button ok;
    /**
     * Text copied from the form and from the code dialog; stEmail is read again later by the
     * asynchronous verify and resend callbacks, so it must still hold the submitted address after
     * mRegister returns.
     */
    String stEmail,stPsw,stPswAgain,stcode;

    Toolbar toolbar;


    /**
     * Shared by the register, code-check and resend requests; it only logs, so on a network or
     * server error the form or dialog stays open with nothing shown to the user.
     */
    private Response.ErrorListener LoginAPI_Error_Listener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) { // Handling login api error.

            // Concatenating with "" turns a null error message into the text "null", so Log.e
            // always gets a string.
            Log.e("volley error", ""+error.getMessage());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_signup);
        toolbar = (Toolbar)findViewById(R.id.toolbar_login);

        TextView tv = (TextView)toolbar.findViewById(R.id.tool_login);
        tv.setText("Sign Up");
        // Once the toolbar is installed as the action bar, getSupportActionBar below returns it.
        setSupportActionBar(toolbar);
        // Binds the form and its button before the user can interact with the screen.
        setupForm();



        // Turns on the Up arrow with a custom icon and hides the default title, since the
        // toolbar's own TextView already shows "Sign Up"; pressing the arrow is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);


    }

    /**
     * Finds the three input fields and routes the OK button to mRegister.
     */
    public void setupForm(){
        email = (EditText) findViewById(R.id.sign_email);
        psw = (EditText) findViewById(R.id.sign_psw);
        pswagain = (EditText) findViewById(R.id.sign_psw_again);

        ok = (Button) findViewById(R.id.sign_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignupActivity.this.mRegister();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the saved app locale before the activity uses it, so resources
        // and strings load in that language rather than the device default.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }


    /**
     * Validates the form, then starts the register request; every later step runs inside nested
     * callbacks.
     */
    public void mRegister(){

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the alert or toast below is not covered.
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

        stEmail = email.getText().toString();
        stPsw = psw.getText().toString();
        stPswAgain = pswagain.getText().toString();

        // Checks run in a fixed order and only the first failure is shown; for example, an empty
        // email and an empty password produce only "Enter Email".
        if(stEmail.length() == 0){
            new AlertShowingDialog(SignupActivity.this,"Enter Email");
        }else if(!isValidEmail(stEmail)){
            new AlertShowingDialog(SignupActivity.this, "Enter Valid Email");

        }else if(stPsw.length() == 0){
            new AlertShowingDialog(SignupActivity.this,"Enter Password");
        }else if(stPswAgain.length() == 0){
            new AlertShowingDialog(SignupActivity.this,"Re-Enter Password");
        }else if(!stPsw.equals(stPswAgain)){
            new AlertShowingDialog(SignupActivity.this,"Passwords do not match");
        }else{

            // Without an active connection no request is sent and the user gets an alert instead.
            boolean bConnected = isConn();

            if(bConnected){




                // Asynchronous; Volley delivers the reply on the main thread, which allows the
                // toasts and dialogs created inside it.
                LoginAPI.Register(getApplicationContext(), stEmail, stPsw,new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) { // Handling register api response.
                        try {

                            // getString throws JSONException if either key is missing; that is
                            // caught at the end of this listener, so nothing further happens.
                            String sStatus = response.getString("state");
                            final String sMessage = response.getString("message");

                            // State "1" shows the message and opens the verification dialog; state
                            // "0" below does the same thing, and any other state gives no
                            // feedback.
                            if(sStatus.equals("1")){

                              Log.e("status1", sStatus+"-"+sMessage);

                                Log.e("Tamsin","=========SignupActivity====sStatus==1===="+"sStatus:-"+sMessage);


                                Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();


                                final Dialog dialog = new Dialog(SignupActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                // Cancelable, so back or an outside tap closes the dialog and
                                // leaves the form open for another attempt.
                                dialog.setCancelable(true);
                                dialog.setContentView(R.layout.authentication_dialogue);
                                dialog.show();

                                Button btn_verify = (Button) dialog.findViewById(R.id.btn_verify);
                                btn_verify.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                        EditText ed_code = (EditText) dialog.findViewById(R.id.ed_code);

                                        // The code is read each time verify is pressed, so every
                                        // press sends a new validation request with the current
                                        // text.
                                        stcode = ed_code.getText().toString();

                                        Log.e("code","entered");

                                        LoginAPI.PinCodeValidation(getApplicationContext(), stEmail, stcode,new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) { // Handling pin code validation response.




                                                try {

                                                    String sStatus = response.getString("state");
                                                    String sMessage = response.getString("message");

                                                    Log.e("verify status",""+sStatus);

                                                    // In the code-check reply, state "1" only shows the
                                                    // server message and keeps the dialog open for
                                                    // another try.
                                                    if(sStatus.equals("1")){

                                                        Log.e("verifystatus1",""+sStatus);

                                                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                    }else if(sStatus.equals("0")){

                                                        // State "0" is the accepted case here: the local
                                                        // user for stEmail is created or updated, saved, and
                                                        // the screen closes.
                                                        Log.e("verifystatus0",""+sStatus);
                                                        Log.e("email",""+stEmail);
                                                    Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                        // Argument array for the single "?" placeholder in
                                                        // the where clause.
                                                        String[] ss = {stEmail};

                                                        // If more than one row has this email, only the
                                                        // first is reused; an existing row keeps its other
                                                        // fields and only has its register type set.
                                                        List<UserModel> users = UserModel.find(UserModel.class, "Email = ?", ss);
                                                        UserModel user;
                                                        if (users.size() > 0) {
                                                            user = users.get(0);
                                                            user.RegisterType = UserModel.REGISTER_TYPE_NORMAL;
                                                        } else {
                                                            // A new user gets an empty string as the third
                                                            // argument of Create and is marked as a valid
                                                            // account.
                                                            user = UserModel.Create(UserModel.REGISTER_TYPE_NORMAL, stEmail, "");
                                                            user.State = UserModel.ACCOUNT_STATE_VALID;
                                                        }

                                                        // Name is reset to "New User" for both new and
                                                        // existing records.
                                                        user.Name = "New User";
                                                        SaveUserModel(user);

                                                        // The result is set before finish so the calling
                                                        // activity receives RESULT_OK.
                                                        setResult(RESULT_OK, null);
                                                        dialog.dismiss();
                                                        finish();
                                                        // Uses the application context, so the toast still
                                                        // shows after the activity has finished.
                                                        Toast.makeText(getApplicationContext(), "insert", Toast.LENGTH_SHORT).show();

                                                    }else if(sStatus.equals("2")){
                                                        // State "2" only shows the message; the dialog stays
                                                        // open.
                                                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                }








                                            }

                                        }, LoginAPI_Error_Listener);


                                    }
                                });

                                // Resend asks the server to send a new code to the same stEmail;
                                // the dialog stays open while it runs.
                                Button btn_resend = (Button) dialog.findViewById(R.id.btn_resend);
                                btn_resend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                        LoginAPI.ReSendPinCode(getApplicationContext(), stEmail, new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) { // Handling resend pin code response.




                                                try {

                                                    String sStatus = response.getString("state");
                                                    String sMessage = response.getString("message");

                                                    Log.e("resend status",""+sStatus);

                                                    // Resend states "1" and "0" only show the server
                                                    // message.
                                                    if(sStatus.equals("1")){

                                                        Log.e("resendstatus1",""+sStatus);

                                                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                    }else if(sStatus.equals("0")){

                                                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                    }else if(sStatus.equals("6")){

                                                        // State "6" closes the whole sign-up screen without
                                                        // setResult, so the caller receives RESULT_CANCELED.
                                                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                        finish();

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                }








                                            }

                                        }, LoginAPI_Error_Listener);


                                    }
                                });







                            }else{


                               // Register state "0" shows the same dialog with the same verify and
                               // resend handling as state "1" above.
                               if(sStatus.equals("0")) {


                                   Log.e("status0", sStatus);

                                   Log.e("Tamsin","=========SignupActivity====sStatus==0===="+"sStatus:-"+sMessage);


                                   Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();


                                   final Dialog dialog = new Dialog(SignupActivity.this);
                                   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                   dialog.setCancelable(true);
                                   dialog.setContentView(R.layout.authentication_dialogue);
                                   dialog.show();

                                   Button btn_verify = (Button) dialog.findViewById(R.id.btn_verify);
                                   btn_verify.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {


                                           // Read on each press, as in the state "1" branch.
                                           EditText ed_code = (EditText) dialog.findViewById(R.id.ed_code);

                                           stcode = ed_code.getText().toString();

                                           Log.e("code","entered");

                                           LoginAPI.PinCodeValidation(getApplicationContext(), stEmail, stcode,new Response.Listener<JSONObject>() {

                                               @Override
                                               public void onResponse(JSONObject response) { // Handling pin code validation response.




                                                   try {

                                                       String sStatus = response.getString("state");
                                                       String sMessage = response.getString("message");

                                                       Log.e("verify status",""+sStatus);

                                                       // As above: code-check state "1" keeps the dialog
                                                       // open and only shows the message.
                                                       if(sStatus.equals("1")){

                                                           Log.e("verifystatus1",""+sStatus);


                                                           Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                       }else if(sStatus.equals("0")){

                                                           // Code-check state "0" saves the user and closes
                                                           // with RESULT_OK, exactly as in the state "1"
                                                           // branch.
                                                           Log.e("verifystatus0",""+sStatus);
                                                           Log.e("email",""+stEmail);
                                                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                           String[] ss = {stEmail};

                                                           List<UserModel> users = UserModel.find(UserModel.class, "Email = ?", ss);
                                                           UserModel user;
                                                           if (users.size() > 0) {
                                                               user = users.get(0);
                                                               user.RegisterType = UserModel.REGISTER_TYPE_NORMAL;
                                                           } else {
                                                               user = UserModel.Create(UserModel.REGISTER_TYPE_NORMAL, stEmail, "");
                                                               user.State = UserModel.ACCOUNT_STATE_VALID;
                                                           }

                                                           user.Name = "New User";
                                                           SaveUserModel(user);

                                                           // Set before finish so the caller gets RESULT_OK.
                                                           setResult(RESULT_OK, null);
                                                           dialog.dismiss();
                                                           finish();
                                                           Toast.makeText(getApplicationContext(), "insert", Toast.LENGTH_SHORT).show();

                                                       }else if(sStatus.equals("2")){
                                                           Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
                                                       }

                                                   } catch (JSONException e) {
                                                       e.printStackTrace();

                                                   }








                                               }

                                           }, LoginAPI_Error_Listener);


                                       }
                                   });

                                   Button btn_resend = (Button) dialog.findViewById(R.id.btn_resend);
                                   btn_resend.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {


                                           // Same resend request as in the state "1" branch, for
                                           // the email typed on the form.
                                           LoginAPI.ReSendPinCode(getApplicationContext(), stEmail, new Response.Listener<JSONObject>() {

                                               @Override
                                               public void onResponse(JSONObject response) { // Handling resend pin code response.




                                                   try {

                                                       String sStatus = response.getString("state");
                                                       String sMessage = response.getString("message");

                                                       Log.e("resend status",""+sStatus);

                                                       if(sStatus.equals("1")){

                                                           Log.e("resendstatus1",""+sStatus);

                                                           Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                       }else if(sStatus.equals("0")){

                                                           Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                       }else if(sStatus.equals("6")){

                                                           // Resend state "6" finishes the screen without
                                                           // setting a result.
                                                           Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();

                                                           finish();

                                                       }

                                                   } catch (JSONException e) {
                                                       e.printStackTrace();

                                                   }








                                               }

                                           }, LoginAPI_Error_Listener);


                                       }
                                   });


                               }

                            }



                        } catch (JSONException e) {
                            // A reply missing "state" or "message" ends here: it is only logged,
                            // and any dialog already shown stays open.
                            e.printStackTrace();

                            Log.e("Tamsin","=========SignupActivity====JSONException:-"+e.toString());
                        }



                    }

                    },LoginAPI_Error_Listener);

            }else{
                // Shown only when isConn finds no connected network; the form keeps its input.
                new AlertShowingDialog(SignupActivity.this,"check the internet connection");
            }


        }




    }

    /**
     * Marks the user active and, when its device is not bound, gives it a new local device with
     * default target, three alarms, auto-sleep and break-reminder settings plus a new notice
     * record, then saves the user.
     */
    static void SaveUserModel(UserModel userModel) {

        // Set before the final save so the stored row has Actived set to true.
        userModel.Actived = true;

        //Make local Device
        if (!userModel.Device.isBind) {

            // Replaces whatever unbound device the user had; a bound device and its settings are
            // left as they are.
            userModel.Device = new DeviceModel();

            //Target
            userModel.Device.Target = new DeviceSettingTargetModel();
            // Each child record is saved before the record that refers to it, so it already exists
            // in storage when the parent is written; the device is saved only after all its
            // settings.
            userModel.Device.Target.save();

            //Alarm
            userModel.Device.Alarm1 = new DeviceSettingAlarmModel();
            userModel.Device.Alarm1.save();

            userModel.Device.Alarm2 = new DeviceSettingAlarmModel();
            userModel.Device.Alarm2.save();

            userModel.Device.Alarm3 = new DeviceSettingAlarmModel();
            userModel.Device.Alarm3.save();

            //AutoSleep
            userModel.Device.AutoSleep = new DeviceSettingAutoSleepModel();
            userModel.Device.AutoSleep.save();

            //BreakReminder
            userModel.Device.BreakReminder = new DeviceSettingBreakReminderModel();
            userModel.Device.BreakReminder.save();

            userModel.Device.save();

            // The new notice record is created only on this unbound-device path and is saved
            // before the user that holds it.
            userModel.OpenNotice = new OpenNoticeModel();
            userModel.OpenNotice.save();
        }


        // Saved last, after every record it refers to; this runs whether or not the device was
        // bound.
        userModel.save();
    }
    /**
     * True only when an active network exists and reports connected; getActiveNetworkInfo returns
     * null when there is no network, and that case gives false.
     */
    public boolean isConn(){

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr.getActiveNetworkInfo() !=null && connMgr.getActiveNetworkInfo().isConnected()){

            return true;

        }else {

            return false;
        }
    }

    /**
     * Uses Android's built-in email pattern; matches() needs the whole string to fit, not just a
     * part of it.
     */
    public boolean isValidEmail(String target) {
        Pattern pattern = android.util.Patterns.EMAIL_ADDRESS;
        return  pattern.matcher(target).matches();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case android.R.id.home:
                // The Up arrow closes this screen and opens LoginActivity as a new activity
                // instead of only returning to the previous one.
                finish();
                startActivity(new Intent(this, LoginActivity.class));

                return true;
        }
        // Other menu items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
