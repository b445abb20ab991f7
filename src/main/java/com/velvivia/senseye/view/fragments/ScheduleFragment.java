/*
 * Shows the alarms of one device in a list. newInstance puts the dashboard and device ids into the
 * arguments, and onCreate copies them into fields; initFragment and every onResume fetch the
 * device's alarms with getDeviceAlarms. A successful response replaces the alarm list and a new
 * adapter is attached, while a failure shows an error dialog. A new-alarm event opens
 * EditWibeeePlugActivity_ with a blank alarm for this device.
 */
package com.velvivia.senseye.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.UIThreadOnClickBtnNewAlarm;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.AlarmsTO;
import com.velvivia.senseye.models.common.Alarm;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.EditWibeeePlugActivity_;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.AlarmListAdapter;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleFragment extends BaseBusFragment {

    public static final String TAG = "ScheduleFragment";

    /**
     * Request code used when the alarm editor is opened for a new alarm.
     */
    private static final int REQUEST_NEW_ALARM = 10;
    private static final int REQUEST_EDIT_ALARM = 11;

    public static final String EXTRA_DASHBOARD_ID = "EXTRA_DASHBOARD_ID";
    public static final String EXTRA_DEVICE_ID = "EXTRA_DEVICE_ID";


    public static final String EXTRA_NEW_ALARM = "EXTRA_NEW_ALARM";
    public static final String EXTRA_ALARMS = "EXTRA_ALARMS";

    Toolbar toolbar;


    RecyclerView recyclerView;


    private LinearLayoutManager mLayoutManager;

    ProgressBar progress;

    LinearLayout emptyResultsContainer;


    View networkErrorContainer;

    WBTextView tvNetworkError;

    private ArrayList<Alarm> newAlarms = new ArrayList<>();

    private String dashboardId;
    private String deviceId;

    private AlarmsTO alarmsTO;
    private ArrayList<Alarm> alarms;
    private AlarmListAdapter alarmListAdapter;


    public static ScheduleFragment newInstance(String dashboardId, String deviceId) {
        Bundle arguments = new Bundle();

        // Null ids are left out of the arguments, so the matching fields stay null.
        if (dashboardId != null) {
            // Stored with putSerializable, but the value is a String, so getString in onCreate
            // reads it back.
            arguments.putSerializable(EXTRA_DASHBOARD_ID, dashboardId);
        }

        if (deviceId != null) {
            arguments.putString(EXTRA_DEVICE_ID, deviceId);
        }

        ScheduleFragment fragment = new ScheduleFragment_();
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is not null for instances from newInstance, which always sets a Bundle.
        if (getArguments().containsKey(EXTRA_DASHBOARD_ID)) {
            dashboardId = getArguments().getString(EXTRA_DASHBOARD_ID);
        }

        if (getArguments().containsKey(EXTRA_DEVICE_ID)) {
            deviceId = getArguments().getString(EXTRA_DEVICE_ID);
        }
    }

    void initFragment() {
        requestAlarms();
    }


    protected void requestAlarms() {
        showProgress();
        requestAlarmsBackground();
    }

    protected void requestAlarmsBackground() {
        String api_token;
        // The token comes from the cached login's getGen_token; when the cache has no login or no
        // token, the api_token value from shared preferences is used.
        if (LocalCacheUtils.getFromCache(getContext(), APILoginTO.class).getApiLogin() == null) {
            api_token = SharedPreferencesManager.getStringValue(getContext(), "api_token");
        } else if (LocalCacheUtils.getFromCache(getContext(), APILoginTO.class).getApiLogin().getGen_token() == null) {
            api_token = SharedPreferencesManager.getStringValue(getContext(), "api_token");
        } else {
            api_token = LocalCacheUtils.getFromCache(getContext(), APILoginTO.class).getApiLogin().getGen_token();
        }

        DeviceServices service = ServiceLocator.getInstance().getService(DeviceServices.class);
        // deviceId is sent as is, and is null if no id was passed in.
        Call<AlarmsTO> call = service.getDeviceAlarms(api_token, ApplicationUtils.getBackendWebservicesVersion(getContext()), deviceId);
        call.enqueue(new Callback<AlarmsTO>() {
            @Override
            public void onResponse(Call<AlarmsTO> call, Response<AlarmsTO> response) {
                // A non-2xx status is reported as an error instead of an empty alarm list.
                if (!response.isSuccessful()) {
                    onRequestError(response.message());
                    return;
                }
                requestDevicesPost(response.body());
            }

            @Override
            public void onFailure(Call<AlarmsTO> call, Throwable t) {
                onRequestError(t.getLocalizedMessage());
            }
        });

    }


    /**
     * A null body or an empty list becomes an empty AlarmsTO and an empty list, so the list shows
     * no rows; otherwise the response's list is used.
     */
    protected void requestDevicesPost(AlarmsTO response) {
        if (isAdded()) {
            hideProgress();

        }

        if (response == null || response.getAlarmList() == null || response.getAlarmList().isEmpty()) {
            AlarmsTO alarmsTO = new AlarmsTO();
            alarmsTO.setAlarmList(new ArrayList<Alarm>());
            this.alarmsTO = alarmsTO;
            alarms = new ArrayList<Alarm>();
        } else {
            networkErrorContainer.setVisibility(View.GONE);
            this.alarmsTO = response;
            alarms = (ArrayList<Alarm>) alarmsTO.getAlarmList();

        }

        // A new layout manager and adapter are built for each response.
        initRecyclerView();
    }

    /**
     * Ignored once detached; otherwise it hides the progress bar and shows the processed message
     * in a dialog, leaving the list visible.
     */
    protected void onRequestError(String error) {
        if (!isAdded()) {
            return;
        }
        hideProgress();

        Log.e(TAG, TAG);
        UIUtils.createErrorDialog(getContext(), ApplicationUtils.processErrorMessage(getContext(), error), null).show();
    }


    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        if (alarms != null) {
            alarmListAdapter = new AlarmListAdapter(getContext(), alarms);
            recyclerView.setAdapter(alarmListAdapter);
        }

        hideProgress();

    }

    /**
     * There is no swipe spinner here, so both views are always switched.
     */
    private void hideProgress() {
        recyclerView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The new alarm carries only this device's id; the editor's result comes back with
     * REQUEST_NEW_ALARM.
     */
    public void onEvent(UIThreadOnClickBtnNewAlarm event) {
        Log.i(TAG, "Hola mundo");
        Alarm newAlarm = new Alarm();
        newAlarm.setIdDevice(this.deviceId);
        Intent newAlarmIntent = new Intent(getContext(), EditWibeeePlugActivity_.class);
        newAlarmIntent.putExtra(EXTRA_NEW_ALARM, newAlarm);
        startActivityForResult(newAlarmIntent, REQUEST_NEW_ALARM);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches again, so coming back from the alarm editor reloads the list from
        // the server.
        requestAlarms();
    }



}
