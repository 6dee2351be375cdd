/*
 * Shows today's steps, distance and calories with a circular goal-progress ring, and opens the
 * matching history screen when one of the three panels is tapped. Values come first from the
 * stored default user's device in onResume, then from Device_CurrentDataChangedEvent posts
 * delivered on the main thread while the fragment is started, and both paths go through Refresh.
 * Between onStart and onStop the fragment is registered on the EventBus and bound to
 * SmartBandService, whose binder supplies mService for the find-device button. onCreateView must
 * run before either path, since Refresh writes to the views it looks up.
 */
package com.dalvavo.gofit2.STEPS;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvavo.gofit2.BLE.SmartBandService;
import com.dalvavo.gofit2.Event.Device_CurrentDataChangedEvent;
import com.dalvavo.gofit2.MODEL.DeviceModel;
import com.dalvavo.gofit2.MODEL.DeviceSettingTargetModel;
import com.dalvavo.gofit2.MODEL.UserModel;
import com.dalvavo.gofit2.R;
import com.dalvavo.gofit2.STEPS.calories_history.CaloriesHistoryActivity;
import com.dalvavo.gofit2.STEPS.distance_history.DistanceHistoryActivity;
import com.dalvavo.gofit2.STEPS.steps_history.StepsHistoryActivity;
import com.dalvavo.gofit2.Utils.Global;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StepsHomeFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = StepsHomeFragment.class.getSimpleName();
    TextView textStep;
    TextView textDistance;
    TextView textCalories;
    Toolbar toolbar;
    ImageView btnFinder;
    UserModel userModel;

    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected. Callers check it for
     * null because binding is asynchronous and may not have finished when the button is tapped.
     */
    public SmartBandService mService = null;


    ProgressBar mProgress;
    int pStatus = 0;
    private Handler handler = new Handler();
    TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        textStep = (TextView) view.findViewById(R.id.text_steps_num);
        textDistance = (TextView) view.findViewById(R.id.text_kms_num);
        textCalories = (TextView) view.findViewById(R.id.text_kcal_num);

        view.findViewById(R.id.ll_steps).setOnClickListener(this);
        view.findViewById(R.id.ll_distance).setOnClickListener(this);
        view.findViewById(R.id.ll_calories).setOnClickListener(this);

        // The ll_finder panel falls to the default branch of onClick, so the find action is wired
        // only to btn_finder below.
        view.findViewById(R.id.ll_finder).setOnClickListener(this);
        btnFinder = (ImageView) view.findViewById(R.id.btn_finder);

        //circular progress bar
        Drawable drawable = getResources().getDrawable(R.drawable.main_circular_drawable);

        mProgress = (ProgressBar) view.findViewById(R.id.circleprogressbar);
        // Secondary progress is set to the full range so it spans the whole bar behind the primary
        // value, which Refresh later sets to the goal percentage.
        mProgress.setProgress(0);   // Main Progress
        mProgress.setSecondaryProgress(100); // Secondary Progress
        mProgress.setMax(100);
        mProgress.setProgressDrawable(drawable);
        tv = (TextView) view.findViewById(R.id.percentage);

        btnFinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The find command goes out only when the device's SearchEnable flag is set and
                // the service is bound; otherwise the tap does nothing.
                if (userModel.Device.SearchEnable == true) {
                    if (mService != null) {
                        Log.e(TAG, "=======StepsHomeFragment=====btnFinder======mService.CMD_Find_Device==========:");
                        mService.CMD_Find_Device();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Writes the three readings, then computes the goal percentage from whichever metric the
     * device target uses. Distance is converted with the device unit before dividing, so it is
     * compared in the unit the user chose. Example: 7500 steps against a step target of 10000
     * gives p = 75.0, progress 75 and the label "75%". If the target type matches none of the
     * three, p stays 0.
     */
    private void Refresh(int steps, double dis, double cal) {
        Log.d(TAG, "Refresh");
        textStep.setText(String.format("%d", steps));
        textCalories.setText(String.format("%.1f", cal));
        textDistance.setText(String.format("%.2f", Global.ConvDistance(dis, userModel.Device.Unit)));

        double p = 0.0f;
        int target = userModel.Device.Target.toValue();
        if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_STEP) {
            p = (steps * 100.0 / target);

        } else if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_DISTANCE) {

            double convertedDistance = Global.ConvDistance(dis, userModel.Device.Unit);
            p = (convertedDistance * 100.0 / target);
        } else if (userModel.Device.Target.Type == DeviceSettingTargetModel.TYPE_CALORIES) {
            p = (cal * 100.0 / target);
        }
        // The cast truncates while the label rounds, so 74.6 gives progress 74 but the text "75%".
        // Values over 100 go to the bar, which clamps them at its max, and the label shows the
        // full figure.
        mProgress.setProgress((int) (p));   // Main Progress
        tv.setText(String.format("%.0f", p) + "%");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded on every resume, so target or unit changes made on other screens
        // are picked up. With no default user, the hosting activity is closed, and the return
        // keeps Refresh from running on a null model.
        userModel = UserModel.GetDefaultUser();
        if (userModel == null) {
            getActivity().finish();
            return;
        }
        DeviceModel device = userModel.Device;
        Log.e(TAG, "=========StepsHomeFragment====onResume==device.step:" + device.CurrentSteps + "-Target:" + userModel.Device.Target);
        Refresh(device.CurrentSteps, device.CurrentDistance, device.CurrentCalories);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_steps:
                startActivity(new Intent(getActivity(), StepsHistoryActivity.class));
                break;

            case R.id.ll_distance:
                startActivity(new Intent(getActivity(), DistanceHistoryActivity.class));
                break;

            case R.id.ll_calories:
                startActivity(new Intent(getActivity(), CaloriesHistoryActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the fragment is started.
        // EventBus throws if the same subscriber is registered twice, which this pairing avoids.
        EventBus.getDefault().register(this);
        service_init();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        if (mServiceConnection != null) {
            // Unbinding balances the bindService call made in onStart.
            service_deinit();
        }

    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, which Refresh needs because it
     * updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Device_CurrentDataChangedEvent event) {
        Log.e(TAG, "=======StepsHomeFragment=====onMessageEvent==event.Steps=:" + event.Steps);
        Refresh(event.Steps, event.Distance, event.Calories);
    }


    private void service_init() {
        Intent bindIntent = new Intent(getActivity(), SmartBandService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
        // through mServiceConnection, not from this call.
        getActivity().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // This cast works only for a binder the service returned as its LocalBinder in the
            // same process.
            mService = ((SmartBandService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);

        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    private void service_deinit() {
        Log.d(TAG, "service_deinit");
        getActivity().unbindService(mServiceConnection);
    }
}
