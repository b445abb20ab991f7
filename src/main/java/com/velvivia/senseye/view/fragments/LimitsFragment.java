/*
 * Shows and edits the six limits of one device: four energy totals (daily, weekly, monthly and
 * yearly, each with an on/off switch), plus power and current. Once the views are bound,
 * initFragment labels the rows. When a device id was passed, it also fetches the thresholds on a
 * worker thread, and the response fills the form by fixed position in the thresholds list. An
 * edit-button bus event copies the form back into that same list and posts it as JSON. That list
 * is the state shared by loading and saving, so a save that comes before the load finishes sends
 * nothing.
 */
package com.velvivia.senseye.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.UIThreadOnClickBtnEditLimit;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DeviceThresholdsTO;
import com.velvivia.senseye.models.common.Threshold;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.fragment_limits)
public class LimitsFragment extends BaseBusFragment{

    public static final String TAG = "ScheduleFragment";

    /**
     * newInstance writes the first two keys and onCreate reads them back.
     */
    public static final String EXTRA_DEVICE_ID = "EXTRA_DEVICE_ID";
    public static final String EXTRA_DASHBOARD_ID = "EXTRA_DASHBOARD_ID";
    public static final String EXTRA_CONTEXT = "EXTRA_CONTEXT";
    public static final String EXTRA_NEW_ALARM = "EXTRA_NEW_ALARM";

    private static final int REQUEST_NEW_ALARM = 10;
    private static final int REQUEST_EDIT_ALARM = 11;

    /**
     * The view fields below are assigned by LimitsFragment_.onViewChanged before initFragment
     * runs, and reset to null in its onDestroyView, so they can only be used while the view
     * exists.
     */
    @ViewById(R.id.progress)
    ProgressBar progress;

    @ViewById(R.id.limits_container)
    LinearLayout limitsContainer;

    @ViewById(R.id.llYearly)
    LinearLayout llYearly;

    @ViewById(R.id.frDaily)
    WBFormRow frDaily;

    @ViewById(R.id.frWeekly)
    WBFormRow frWeekly;

    @ViewById(R.id.frMonthly)
    WBFormRow frMonthly;

    @ViewById(R.id.frYearly)
    WBFormRow frYearly;

    @ViewById(R.id.frCurrent)
    WBFormRow frCurrent;

    @ViewById(R.id.frPower)
    WBFormRow frPower;

    @ViewById(R.id.swDaily)
    Switch swDaily;
    @ViewById(R.id.swMonthly)
    Switch swMonthly;
    @ViewById(R.id.swWeekly)
    Switch swWeekly;
    @ViewById(R.id.swYearly)
    Switch swYearly;

    private String deviceId;
    private String dashboardId;

    /**
     * Thresholds from the last load, in the server's order. It is null before any response and an
     * empty list when the server returned none. Saving writes into these same objects.
     */
    private ArrayList<Threshold> thresholds;
    private ArrayList<Threshold> newThresholds = new ArrayList<>();

    private LinearLayoutManager mLayoutManager;
    /**
     * Builds the LimitsFragment_ subclass, which supplies the layout, view binding and background
     * threading. A null id is left out of the bundle, so the matching field stays null; with a
     * null deviceID, no thresholds are ever requested.
     */
    public static LimitsFragment newInstance(String dashboardId, String deviceID) {
        Bundle args = new Bundle();
        if(dashboardId != null){
            args.putString(EXTRA_DASHBOARD_ID, dashboardId);
        }
        if(deviceID != null){
            args.putString(EXTRA_DEVICE_ID, deviceID);
        }
        LimitsFragment fragment = new LimitsFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null here when the fragment comes from newInstance or the builder,
        // because both set a bundle.
        if(getArguments().containsKey(EXTRA_DASHBOARD_ID)){

            dashboardId = getArguments().getString(EXTRA_DASHBOARD_ID);
        }

        if(getArguments().containsKey(EXTRA_DEVICE_ID)){
            deviceId = getArguments().getString(EXTRA_DEVICE_ID);
        }

        Log.i(TAG, String.valueOf(dashboardId));
        Log.i(TAG, String.valueOf(deviceId));

    }

    @AfterViews
    void initFragment(){
        // Shown until the thresholds load; hidden at once when no device id was passed.
        showProgress();

        // Labels are set before the request so the form is ready when the response fills it.
        updateFields();
        if(deviceId != null) {
            requestAlarms();
        }else{
            hideProgress();
            Log.e(TAG, "No se ha recibido la id device para buscar las alarmas");
        }

    }

    /**
     * The four energy rows get a Wh suffix on their label, while the current and power rows get
     * none. Every row gets the same decimal-number input setting.
     */
    protected void updateFields(){
        frDaily.setLabel(getContext().getString(R.string.limits_daily) + " Wh");
        frWeekly.setLabel(getContext().getString(R.string.limits_weekly) + " Wh");
        frMonthly.setLabel(getContext().getString(R.string.limits_monthly) + " Wh");
        frYearly.setLabel(getContext().getString(R.string.limits_yearly) + " Wh");
        frCurrent.setLabel(getContext().getString(R.string.limits_current));
        frPower.setLabel(getContext().getString(R.string.limits_power));

        frDaily.setInputTypeDecimalNumber(3);
        frWeekly.setInputTypeDecimalNumber(3);
        frMonthly.setInputTypeDecimalNumber(3);
        frYearly.setInputTypeDecimalNumber(3);
        frCurrent.setInputTypeDecimalNumber(3);
        frPower.setInputTypeDecimalNumber(3);

    }


    /**
     * Must be called on the main thread; LimitsFragment_ checks this and moves
     * requestAlarmsBackground onto a worker thread.
     */
    @SupposeUiThread
    protected void requestAlarms() {
        showProgress();

        requestAlarmsBackground();
    }

    @Background
    protected void requestAlarmsBackground(){
        String token;

        // Prefer the cached login token, falling back to the stored preference
        token = (LocalCacheUtils.getFromCache(getContext(), APILoginTO.class).getApiLogin()== null
                ?SharedPreferencesManager.getStringValue(getContext(), "api_token")
                : LocalCacheUtils.getFromCache(getContext(), APILoginTO.class).getApiLogin().getGen_token() == null
                ?SharedPreferencesManager.getStringValue(getContext(), "api_token")
                : LocalCacheUtils.getFromCache(getContext(), APILoginTO.class).getApiLogin().getGen_token());

        // The call is queued with enqueue, so this worker thread returns at once and the callbacks
        // below run later, on the Android main thread under Retrofit's default.
        DeviceServices service = ServiceLocator.getInstance().getService(DeviceServices.class);

        service.getDeviceThresholds(token, ApplicationUtils.getBackendWebservicesVersion(getContext()), deviceId).enqueue(new Callback<DeviceThresholdsTO>() {
            @Override
            public void onResponse(@NonNull Call<DeviceThresholdsTO> call, @NonNull Response<DeviceThresholdsTO> response) {
                DeviceThresholdsTO thresholdsTO = response.body();
                // Retrofit gives no body for a non-2xx status, so that case is shown as an error
                // using the HTTP status message.
                if (thresholdsTO == null) {
                    hideProgress();
                    onRequestError(response.message());
                    return;
                }

                // Only the device's thresholds list is used; requestDevicesPost then clears the
                // spinner.
                requestDevicesPost(thresholdsTO.getDevice().getThresholds());
            }

            @Override
            public void onFailure(@NonNull Call<DeviceThresholdsTO> call, @NonNull Throwable t) {
                // onRequestError hides the spinner itself, but only while the fragment is still
                // added.
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * A null or empty list becomes an empty list and leaves the form unfilled.
     */
    protected void requestDevicesPost(List<Threshold> limits){
        // The spinner is hidden on both branches, including the empty one that returns early.
        hideProgress();

        if(limits!=null && !limits.isEmpty()){

            // The cast keeps the same list object, so later edits change the very objects the
            // response delivered.
            thresholds = (ArrayList<Threshold>) limits;


        } else {
            thresholds = new ArrayList<>();
            return;
        }

        setLimitsValues();



    }

    /**
     * Fills the form by position: index 0 is daily, 1 weekly, 2 monthly, 3 yearly, 4 power and 5
     * current. The list therefore needs at least six entries; with five, get(5) throws
     * IndexOutOfBoundsException. A switch is on only when its status is exactly the string "true".
     */
    private void setLimitsValues (){
        frDaily.setContent(thresholds.get(0).getValue());
        frWeekly.setContent(thresholds.get(1).getValue());
        frMonthly.setContent(thresholds.get(2).getValue());
        frYearly.setContent(thresholds.get(3).getValue());

        frPower.setContent(thresholds.get(4).getValue());
        frCurrent.setContent(thresholds.get(5).getValue());

        swDaily.setChecked(thresholds.get(0).getStatus().equals("true"));
        swWeekly.setChecked(thresholds.get(1).getStatus().equals("true"));
        swMonthly.setChecked(thresholds.get(2).getStatus().equals("true"));
        swYearly.setChecked(thresholds.get(3).getStatus().equals("true"));
    }

    /**
     * Copies the form back into the loaded thresholds with the same index mapping as
     * setLimitsValues, then starts the save. With no loaded list it returns before touching the
     * views, so nothing is sent. The statuses of entries 4 and 5 keep their loaded values.
     */
    private void generateJSONLimits(){
        if (thresholds == null || thresholds.isEmpty()) {
            return;
        }
        thresholds.get(0).setValue(frDaily.getText());
        thresholds.get(1).setValue(frWeekly.getText());
        thresholds.get(2).setValue(frMonthly.getText());
        thresholds.get(3).setValue(frYearly.getText());
        thresholds.get(4).setValue(frPower.getText());
        thresholds.get(5).setValue(frCurrent.getText());

        // Switch state is stored as the string "true" or "false", matching how setLimitsValues
        // reads it back.
        thresholds.get(0).setStatus((swDaily.isChecked()? "true" : "false"));
        thresholds.get(1).setStatus((swWeekly.isChecked()? "true" : "false"));
        thresholds.get(2).setStatus((swMonthly.isChecked()? "true" : "false"));
        thresholds.get(3).setStatus((swYearly.isChecked()? "true" : "false"));

        saveData();
    }

    /**
     * Wraps the array under one key; for example, two thresholds give
     * {"thresholds":[{...},{...}]}.
     */
    public JsonObject generateJson(ArrayList<Threshold> locations) {

        JsonObject o = new JsonObject();
        o.add("thresholds", getThresholdsItems(locations));

        return o;
    }

    /**
     * Produces one object per threshold, in list order, holding description, device_id, id, status
     * and value. An empty list gives [].
     */
    public JsonArray getThresholdsItems(ArrayList<Threshold> locations) {

        JsonArray list = new JsonArray();

        for (int i =0; i< locations.size(); i++){
            JsonObject o=new JsonObject();
            o.addProperty("description", locations.get(i).getDescription());
            o.addProperty("device_id", locations.get(i).getDevice_id());
            o.addProperty("id", locations.get(i).getId());
            o.addProperty("status", locations.get(i).getStatus());
            o.addProperty("value", locations.get(i).getValue());

            list.add(o);
        }
        return list;
    }

    /**
     * Runs on a worker thread via LimitsFragment_ and serializes the thresholds as
     * generateJSONLimits has just filled them.
     */
    @Background
    protected void saveData(){
        String token;

        token = getApiToken(getContext());

        DeviceServices service = ServiceLocator.getInstance().getService(DeviceServices.class);


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), generateJson(thresholds).toString());


        // The screen closes as the save starts, so a failed save is reported in a toast.
        final Context context = getContext().getApplicationContext();
        // The callbacks hold only the application context, which outlives this fragment, so they
        // can still show a toast. A successful save shows nothing.
        service.editThresholds(token, ApplicationUtils.getBackendWebservicesVersion(getContext()), deviceId, body).enqueue(new Callback<DeviceThresholdsTO>() {
            @Override
            public void onResponse(@NonNull Call<DeviceThresholdsTO> call, @NonNull Response<DeviceThresholdsTO> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(context, ApplicationUtils.processErrorMessage(context, response.message()), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DeviceThresholdsTO> call, @NonNull Throwable t) {
                Toast.makeText(context, ApplicationUtils.processErrorMessage(context, t.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Ignored once the fragment is detached, since the dialog needs the fragment's context.
     */
    protected void onRequestError(String error) {
        if (!isAdded()) {
            return;
        }
        hideProgress();
        Log.e(TAG, TAG);
        UIUtils.createErrorDialog(getContext(),
                ApplicationUtils.processErrorMessage(getContext(), error),
                null).show();
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Bus event raised by the edit-limits button. Once the limits have loaded, it saves whatever
     * the form currently shows.
     */
    public void onEvent(UIThreadOnClickBtnEditLimit event) {
        Log.i(TAG, "Edit Limits");
        generateJSONLimits();
    }



}
