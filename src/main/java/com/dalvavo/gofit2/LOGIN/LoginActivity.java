package com.dalvavo.gofit2.LOGIN;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class LoginActivity extends AppCompatActivity {

    private static final int REQUEST_SIGNUP = 1;

    EditText email, psw;
    String stEmail, stPsw;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_login);
        ((TextView) toolbar.findViewById(R.id.tool_login)).setText(getString(R.string.login_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        email = (EditText) findViewById(R.id.login_email);
        psw = (EditText) findViewById(R.id.login_psw);

        ((Button) findViewById(R.id.login_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogin();
            }
        });
        findViewById(R.id.login_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(LoginActivity.this, SignupActivity.class), REQUEST_SIGNUP);
            }
        });
        findViewById(R.id.login_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A good PIN in SignupActivity stored and activated the user: the caller routes on.
        if (requestCode == REQUEST_SIGNUP && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    public void mLogin() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

        stEmail = email.getText().toString();
        stPsw = psw.getText().toString();

        if (stEmail.length() == 0) {
            new AlertShowingDialog(LoginActivity.this, "Enter Email");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(stEmail).matches()) {
            new AlertShowingDialog(LoginActivity.this, "Enter Valid Email");
        } else if (stPsw.length() == 0) {
            new AlertShowingDialog(LoginActivity.this, "Enter Password");
        } else if (!isConn()) {
            new AlertShowingDialog(LoginActivity.this, "check the internet connection");
        } else {
            LoginAPI.Login(getApplicationContext(), stEmail, stPsw, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String sStatus = response.getString("state");
                        String sMessage = response.getString("message");
                        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
                        // State "0" is the good login; any other state only shows the message.
                        if (sStatus.equals("0")) {
                            List<UserModel> users = UserModel.find(UserModel.class, "Email = ?", stEmail);
                            UserModel user;
                            if (users.size() > 0) {
                                user = users.get(0);
                            } else {
                                user = UserModel.Create(UserModel.REGISTER_TYPE_NORMAL, stEmail, "");
                                user.State = UserModel.ACCOUNT_STATE_VALID;
                            }
                            // Only the logged-in user stays active.
                            for (UserModel other : UserModel.find(UserModel.class, "Actived = 1")) {
                                if (!other.getId().equals(user.getId())) {
                                    other.Actived = false;
                                    other.save();
                                }
                            }
                            SignupActivity.SaveUserModel(user);
                            setResult(RESULT_OK, null);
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
                }
            });
        }
    }

    public boolean isConn() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
    }
}
