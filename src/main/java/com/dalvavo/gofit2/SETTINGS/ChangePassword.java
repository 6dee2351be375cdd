/*
 * Collects the current password and a new password entered twice, checks them on the device, and
 * sends a change request for the active user through LoginAPI. onCreate sets up the toolbar and a
 * reusable progress dialog, then ids() binds the fields and the submit button. Each tap runs
 * mChangepswClick: local checks first, then a connectivity check, then the request, whose success
 * or error callback dismisses the dialog and reports the outcome. Resources are resolved in the
 * app's own locale through attachBaseContext.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvavo.gofit2.LOGIN.LoginAPI;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.alert.AlertShowingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    /**
     * Bound in ids(), so they are null until onCreate has inflated the layout.
     */
    EditText oldpsw,newpsw,reenterpsw;
    Button submit;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    /**
     * Hold the text read at the latest tap; each tap overwrites them before checking.
     */
    String stold,stnew,strenter;
    String st_email;

    @Override
    protected  void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_psw);
        toolbar=(Toolbar)findViewById(R.id.toolbar_center);
        TextView tooltext=(TextView)toolbar.findViewById(R.id.tool_center);
        tooltext.setText(getString(R.string.toolbar_change_password));
        // Created once and reused for every request; it is shown just before the call and
        // dismissed in both the success and the error callback, so it cannot stay up after a
        // reply.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.connecting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);
        // Must run after setContentView, since findViewById looks only in the inflated layout.
        ids();
    }
    public void ids()
    {
        oldpsw=(EditText)findViewById(R.id.ed_old_psw);
        newpsw=(EditText)findViewById(R.id.ed_new_psw);
        reenterpsw=(EditText)findViewById(R.id.ed_reenrer_psw);
        submit=(Button)findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangepswClick();
            }
        });
    }
    @SuppressLint("LongLogTag")
    private void mChangepswClick() {
        // Hides the keyboard so the alert or toast that follows is not covered; any view in this
        // window gives the same token.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldpsw.getWindowToken(), 0);
        // The text is not trimmed, so a field holding only spaces passes the empty check and is
        // sent as typed.
        stold=oldpsw.getText().toString();
        stnew=newpsw.getText().toString();
        strenter=reenterpsw.getText().toString();
        // Fields are checked in order, and only the first failed check is reported. No request
        // goes out unless all three are non-empty and the two new entries match.
        if(stold.length()==0)
        {
            new AlertShowingDialog(this,getString(R.string.enter_old_psw));
        }else if (stnew.length()==0)
        {
            new AlertShowingDialog(this,getString(R.string.enter_new_psw));
        }else if(strenter.length()==0)
        {
            new AlertShowingDialog(this,getString(R.string.reenter_psw));
        }else if(!stnew.equals(strenter))
        {
            new AlertShowingDialog(this,getString(R.string.psw_not_match));
        }
        else {

            if (isConn()) {
                progressDialog.show();

                // The email is the active user's, read at click time.
                st_email= UserModel.GetDefaultUser().Email;
                Log.e("email", ""+st_email);

                // Only the old and new passwords go to the server; the re-entered copy is used
                // only for the local match.
                LoginAPI.ChangePassword(ChangePassword.this, st_email, stold, stnew, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so a malformed reply still clears the dialog.
                progressDialog.dismiss();
                try {
                    // A missing "state" or "message" key throws JSONException, which is caught
                    // below: nothing is shown and the screen stays open.
                    String sStatus = response.getString("state");
                    String sMessage = response.getString("message");
                    // State "1" shows the server message and keeps this screen open; "0" shows it
                    // and closes the screen; any other value shows nothing.
                    if (sStatus.equals("1")) {
                        Log.e("changestaus", "" + sStatus);
                        // The application context lets the toast outlive this activity when
                        // finish() runs right after.
                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
                    } else if (sStatus.equals("0")) {

                        Log.e("changestaus", "" + sStatus);
                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
                        Log.e("up_email", "" + st_email);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volley error", "" + error.getMessage());
                progressDialog.dismiss();
                // Every Volley failure, including error responses from the server, gets the same
                // network alert.
                new AlertShowingDialog(ChangePassword.this,getString(R.string.network_msg));
            }
        });


    }
            else
                {
                new AlertShowingDialog(this,getString(R.string.network_msg));
                }
        }

        }
        /**
         * True only when an active network exists and reports itself connected; it does not test
         * whether the server is reachable.
         */
        public boolean isConn () {
        boolean connected = false;
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnected())
            connected = true;
        return connected;
    }

        @Override
        protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before any resource is loaded, makes every string and layout
        // in this screen use the locale SystemModel returns.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
        boolean return_value = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return_value = true;
                break;
            default:
                return_value = super.onOptionsItemSelected(item);
                break;
        }
        return return_value;
    }
    }
