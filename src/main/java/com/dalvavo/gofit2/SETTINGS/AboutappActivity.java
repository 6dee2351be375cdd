/*
 * Shows the paired device's firmware version and MAC address, offers a button that opens the
 * firmware update screen, and opens the vendor website in a browser when the link text is tapped.
 * The device values are read from the default user's device model once, in onCreate. Before
 * opening the website, the tap handler asks isConn whether a network is connected, and shows an
 * alert dialog instead when it is not.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;
import com.dalvavo.gofit2.alert.AlertShowingDialog;

public class AboutappActivity extends AppCompatActivity {
    Button btnUpgrade;
    Toolbar toolbar;

    TextView txtFWVersion;
    TextView txtMACAddr;
    TextView txtUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutapp);

        toolbar =  (Toolbar) findViewById(R.id.toolbar_center);
        TextView tooltext = (TextView) findViewById(R.id.tool_center);
        tooltext.setText(getString(R.string.toolbar_about_app));

        // The toolbar must become the action bar before getSupportActionBar is used. The calls
        // below show only a custom back arrow and hide the built-in title, because tool_center
        // already shows it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        btnUpgrade = (Button) findViewById(R.id.btn_upgrade);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutappActivity.this, UpdateFw.class));
            }
        });

        // These values are read once at creation, so the labels keep them until the activity is
        // recreated, even if the device record changes meanwhile.
        DeviceModel device = UserModel.GetDefaultUser().Device;

        txtFWVersion = (TextView) findViewById(R.id.txt_fw_version);
        txtFWVersion.setText(device.FirmwareVersion);

        txtMACAddr = (TextView) findViewById(R.id.txt_mac_addr);
        txtMACAddr.setText(device.MACAddress);

        txtUrl = (TextView) findViewById(R.id.website);
        txtUrl.setOnClickListener(mwebsite);
    }

    View.OnClickListener mwebsite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isConn()==true) {
                // An ACTION_VIEW intent carrying the web address lets the system pick a browser to
                // open it.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example")));
            }else{
                new AlertShowingDialog(AboutappActivity.this,getString(R.string.network_msg));
            }

        }
    };



    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo returns null when there is no default network, and that case counts as
     * offline.
     */
    public boolean isConn() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every getString call on this screen resolves against the
        // locale returned by SystemModel.GetLocale.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase,
                SystemModel.GetLocale(newBase)));
    }
}
