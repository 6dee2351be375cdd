/*
 * Lets the default user pick a target type (steps, distance or calories) and a value for it,
 * stored on the user's device target record. Tapping the type row opens an icon radio list, and
 * choosing a type at once opens a value list for that type; confirming that value saves type and
 * value together. Tapping the value row opens a value list for the current type, starting at the
 * saved value. Both row labels are redrawn from the model after each confirmation.
 */
package com.dalvavo.gofit2.SETTINGS;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavo.gofit2.Components.OnOKClickListener;
import com.dalvavo.gofit2.Components.RadioIconListClickListener;
import com.dalvavo.gofit2.Components.RadioIconListItem;
import com.dalvavo.gofit2.Components.SpinListClickListener;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.SystemModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.Utils.ConfigurationWrapper;

import java.util.ArrayList;
import java.util.List;

public class TargetSettings extends AppCompatActivity {

    /**
     * Listener for the value row; replaced whenever the type changes so its list always matches
     * the current type.
     */
    SpinListClickListener TargetValueSelector;

    Toolbar toolbar;
    TextView txtTargetType, txtTragetValue;
    Context context;
    RelativeLayout rlTargetType, rlTargetValue;
    /**
     * The default user's target record; Type indexes targetTypeString and the icon arrays, and
     * Value is the index picked in the value list.
     */
    DeviceSettingTargetModel targetModel;
    String [] targetTypeString;

    Button btnBack;

    /**
     * Parallel to targetTypeString: index 0 steps, 1 distance, 2 calories, so Type must stay
     * within 0 to 2.
     */
    int[] imageResId = { R.drawable.steps_image, R.drawable.distance_image, R.drawable.calories_image };
    int[] imageSelectedResId = { R.drawable.ic_steps, R.drawable.ic_distance_highlight, R.drawable.ic_cal_highlight };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.target_setting);

        targetTypeString = new String[] { getString(R.string.target_steps), getString(R.string.target_distance), getString(R.string.target_calories) };

        toolbar = (Toolbar) findViewById(R.id.toolbar_center);
        TextView txt = (TextView) findViewById(R.id.tool_center);
        txt.setText("Target Setting");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_p);

        context = this;

        UserModel userModel = UserModel.GetDefaultUser();
        targetModel = userModel.Device.Target;

        rlTargetType = (RelativeLayout) findViewById(R.id.rl_target_type);
        rlTargetValue = (RelativeLayout) findViewById(R.id.rl_target_value);

        txtTargetType = (TextView) findViewById(R.id.txt_target_type);
        txtTragetValue = (TextView) findViewById(R.id.txt_target_value);

        setupTargetType();
        displayTargetType();

        setupTargetValue();
        displayTargetValue();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigurationWrapper.wrapLocale(newBase, SystemModel.GetLocale(newBase)));
    }

    private void setupTargetType() {
        List<RadioIconListItem> targetIconList = new ArrayList<>();
        targetIconList.add(new RadioIconListItem(targetTypeString[0], imageResId[0], imageSelectedResId[0]));
        targetIconList.add(new RadioIconListItem(targetTypeString[1], imageResId[1], imageSelectedResId[1]));
        targetIconList.add(new RadioIconListItem(targetTypeString[2], imageResId[2], imageSelectedResId[2]));
        rlTargetType.setOnClickListener(new RadioIconListClickListener(this, getString(R.string.toolbar_target_type), targetIconList, targetModel.Type, new OnOKClickListener() {
            @Override
            public void onOKClick(View v, int which) {
                // Type is only changed in memory here; it reaches storage when the value dialog
                // that follows is confirmed.
                targetModel.Type = which;

                // After choosing a type, ask right away for a value of that type
                TargetValueSelector = new SpinListClickListener(context, getString(R.string.toolbar_target_value), DeviceSettingTargetModel.ValueList(targetModel.Type), 0, new OnOKClickListener() {
                    @Override
                    public void onOKClick(View v, int which) {
                        targetModel.Value = which;
                        targetModel.save();

                        displayTargetType();
                        displayTargetValue();
                    }
                });

                // Replaces the value row's listener so later taps list values for the new type;
                // the new selector starts at index 0 because the saved Value indexed the old
                // type's list.
                rlTargetValue.setOnClickListener(TargetValueSelector);
                TargetValueSelector.Show();
            }
        }));
    }

    private void displayTargetType() {
        // Type is used directly as an index, e.g. Type 2 shows the calories label.
        txtTargetType.setText(targetTypeString[targetModel.Type]);
    }

    private void setupTargetValue() {
        // Opens on the saved Value within the saved Type's list, e.g. Type 1 with Value 3 opens
        // the distance list on its fourth entry.
        TargetValueSelector = new SpinListClickListener(this, getString(R.string.toolbar_target_value), DeviceSettingTargetModel.ValueList(targetModel.Type), targetModel.Value, new OnOKClickListener() {
            @Override
            public void onOKClick(View v, int which) {
                targetModel.Value = which;
                targetModel.save();

                displayTargetValue();
            }
        });

        rlTargetValue.setOnClickListener(TargetValueSelector);
    }

    private void displayTargetValue() {
        // The label comes from the model's toString, not from the picked list entry.
        txtTragetValue.setText(targetModel.toString());
    }
}
