package com.dalvavo.gofit2.GPS;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvavo.gofit2.Event.BLE_Event;
import com.dalvavo.gofit2.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The GPS tab of HomeActivity. Two buttons switch between the tracking page and the records page.
 * The tracking page is only hidden, never removed, so a workout keeps running while the records
 * are shown; the records page is built anew each time so the list includes the latest save. Tab
 * changes of the home pager are posted as EVENT_TAB_GPS / EVENT_TAB_OTHER.
 */
public class GpsHomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = GpsHomeFragment.class.getSimpleName();
    private static final String TAG_TRACK = "gps_track";
    private static final String TAG_RECORD = "gps_record";

    Button btnTrack, btnRecord;
    Fragment trackFragment, recordFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gps_home, container, false);
        btnTrack = (Button) view.findViewById(R.id.btn_gps_track);
        btnRecord = (Button) view.findViewById(R.id.btn_gps_record);
        btnTrack.setOnClickListener(this);
        btnRecord.setOnClickListener(this);

        FragmentManager fm = getChildFragmentManager();
        trackFragment = fm.findFragmentByTag(TAG_TRACK);
        if (trackFragment == null) {
            trackFragment = new GpsTrackFragment();
            fm.beginTransaction().add(R.id.gps_container, trackFragment, TAG_TRACK).commit();
        }
        recordFragment = fm.findFragmentByTag(TAG_RECORD);
        showPage(recordFragment == null);
        return view;
    }

    private void showPage(boolean track) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (recordFragment != null)
            ft.remove(recordFragment);
        recordFragment = null;
        if (track) {
            ft.show(trackFragment);
        } else {
            ft.hide(trackFragment);
            recordFragment = new GpsRecordFragment();
            ft.add(R.id.gps_container, recordFragment, TAG_RECORD);
        }
        ft.commit();
        btnTrack.setSelected(track);
        btnRecord.setSelected(!track);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gps_track:
                showPage(true);
                break;
            case R.id.btn_gps_record:
                showPage(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, String.format("setUserVisibleHint %d", isVisibleToUser ? 1 : 0));
        EventBus.getDefault().post(new BLE_Event(isVisibleToUser ? BLE_Event.EVENT_TAB_GPS : BLE_Event.EVENT_TAB_OTHER));
    }
}
