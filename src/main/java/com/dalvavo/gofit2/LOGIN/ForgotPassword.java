/*
 * Lets the user request a password reset by email. onCreate sets up the toolbar, one reusable
 * progress dialog and the button that calls mForgotPsw. That method validates the typed address,
 * checks the network, sends the address through LoginAPI.ForgotPassword and reports the backend's
 * answer as a toast. The progress dialog is shown before the request and dismissed in both the
 * success and error listeners. Pressing home closes this screen and opens LoginActivity.
 */
package com.dalvavo.gofit2.LOGIN;

import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    Toolbar toolbar;
    EditText ed_email;
    String st_email;
    ProgressDialog progress;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgotpsw);
        toolbar = (Toolbar) findViewById(R.id.toolbar_login);
        ((TextView)toolbar.findViewById(R.id.tool_login)).setText("Forgot Password");
        setSupportActionBar(toolbar);

        progress = new ProgressDialog(this);
        progress.setMessage("Authenticating...");

        ed_email =(EditText)findViewById(R.id.edit_email);

        // getSupportActionBar only returns the toolbar after the setSupportActionBar call above,
        // so these calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        Button getpsw = (Button)findViewById(R.id.button_getpsw);
        getpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mForgotPsw();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the context from
        // ConfigurationWrapper.wrapLocale, built with the locale SystemModel.GetLocale gives, is
        // in place before any layout or string is loaded.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    public void mForgotPsw() {

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed_email.getWindowToken(), 0);

        st_email = ed_email.getText().toString();

        // Checks run in order and stop at the first that fails: empty text, then address format,
        // then connectivity; a request is sent only when all three pass.
        if (st_email.length() == 0) {
            new AlertShowingDialog(ForgotPassword.this, "Enter Email");
        }

        else if (!ForgotPassword.this.isValidEmail(st_email)) {
            new AlertShowingDialog(ForgotPassword.this, "Enter Valid Email");
        }

         else if (isConn()) {
            progress.show();
            LoginAPI.ForgotPassword(this, st_email,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // Dismissed before parsing, so a malformed reply still clears the spinner.
                    progress.dismiss();

                    try {
                        // getString throws JSONException when "state" or "message" is missing, and
                        // the catch below only prints it; a status other than "1" or "0" shows
                        // nothing.
                        String sStatus = response.getString("state");
                        String sMessage = response.getString("message");
                        Log.e("login status",""+sStatus);

                        if (sStatus.equals("1"))
                        {
                            Log.e("forgorstatus",""+sStatus);
                            Toast.makeText(getApplicationContext(),sMessage,Toast.LENGTH_SHORT).show();
                            }
                        else if (sStatus.equals("0"))
                        {
                            Log.e("forgorstatus",""+sStatus);
                            Toast.makeText(getApplicationContext(),sMessage,Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors only reach the log, after the spinner is cleared.
                    progress.dismiss();
                    Log.e("volley error", ""+error.getMessage());

                }
            });
        }
        else{
            new AlertShowingDialog(ForgotPassword.this, "check the internet connection");
        }
    }


    public  boolean isConn() {

        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and an active network that is not connected both count as offline; the
        // check is made once per tap.
        if (connectivity.getActiveNetworkInfo() == null || !connectivity.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        return true;
    }


    public boolean isValidEmail(String target) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(target).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes this screen and opens a new LoginActivity.
                ForgotPassword.this.finish();
                Intent intent = new Intent(ForgotPassword.this, LoginActivity.class);
                startActivity(intent);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
