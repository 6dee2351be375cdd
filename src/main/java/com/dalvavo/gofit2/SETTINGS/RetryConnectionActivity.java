/*
 * Shows a retry-connection screen whose toolbar carries a translated title in a custom TextView
 * and a back arrow that closes the screen. The activity's context is wrapped with the app's stored
 * locale before any resources load, so every string here appears in the chosen language.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

public class RetryConnectionActivity extends AppCompatActivity {

    Toolbar toolbar;
    RelativeLayout relRetryagain;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_retryconnection);

        toolbar = (Toolbar) findViewById(R.id.toolbar_start);
        TextView tooltext = (TextView) findViewById(R.id.tool_start);
        tooltext.setText(getString(R.string.toolbar_retry));
        tooltext.setGravity(Gravity.START);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because tool_start already shows the text, and the up
        // indicator is swapped for the app's own back icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        relRetryagain = (RelativeLayout) findViewById(R.id.rl_retry_again);
        relRetryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped here rather than in onCreate because getString reads from the
        // base context, which must carry the locale before the layout and strings load.
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the arrow enabled in onCreate, and finishing returns to
            // whichever screen started this one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
