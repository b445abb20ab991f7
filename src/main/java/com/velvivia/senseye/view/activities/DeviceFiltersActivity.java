/*
 * Screen where the user picks a device-type filter and a group dashboard, then returns the choices
 * to the caller. initActivity reads the incoming filter extras and builds one radio button per
 * allowed device type from the cached DeviceTypesTO. It loads dashboards from the cache or from
 * DashboardServices, keeping only the group dashboards. The dashboard picker puts "none" at
 * position 0 before the groups, so mSelectedDashboardIndex is one ahead of the index into
 * dashboardsGroups. The apply-filters menu action packs the type, group id, grouped flag and group
 * list into the result intent and finishes.
 */
package com.velvivia.senseye.view.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.DeviceTypesTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceFiltersActivity extends WibeeeBaseActivity {


    public static final String TAG = "DeviceFiltersActivity";
    /**
     * These extra keys are used both to read the incoming filters and to write the result intent,
     * so the caller sees the same names both ways.
     */
    public static final String EXTRA_FILTER_TYPE = "extra_filter_type";
    public static final String EXTRA_FILTER_GROUP = "extra_filter_group";
    public static final String EXTRA_FILTER_IS_GROUPED = "extra_is_grouped";
    public static final String EXTRA_DASHBOARDS_GROUP = "extra_dashboards_group";
    Toolbar toolbar;
    RadioGroup radioGroup;
    SwitchCompat switchGrouped;
    LinearLayout selectedGroupContainer;
    WBTextView tvDashboard;
    WBTextView tvGrouped;
    ProgressBar toolbarProgressBar;
    WBTextView toolbarTitle;
    ProgressBar progress;
    LinearLayout holder;
    ScrollView scrollView;
    private DashboardsTO dashboardsTO;
    private List<Dashboard> dashboardsGroups;
    private Dashboard selectedDashboard;
    /**
     * Holds a device type id or the localized "all" string. It is used to pre-check a radio button
     * and as the fallback when no button is checked.
     */
    private String selectedType;
    private String selectedDashboardId;
    /**
     * Position in the dashboard picker, where 0 means "none" and position n means
     * dashboardsGroups[n-1].
     */
    private int mSelectedDashboardIndex;

    public void initActivity() {
        Log.v(TAG, "initActivity");
        setDisplayHomeAsUpEnabled(toolbar);
        // Must run before generateTypeRadioButtons and getDashboardGroups, because both compare
        // against the selected type and dashboard id read here.
        loadFiltersFromExtras();
        generateTypeRadioButtons();
        dashboardsTO = LocalCacheUtils.getFromCache(this, DashboardsTO.class);
        // On a cache miss the list arrives asynchronously through requestDashboards. switchGrouped
        // is enabled on this path only when the cache already has the list.
        if (dashboardsTO == null) {
            requestDashboards();
        } else {
            dashboardsGroups = getDashboardGroups();
            switchGrouped.setEnabled(true);
        }
    }

    private void loadFiltersFromExtras() {
        selectedType = getIntent().getStringExtra(EXTRA_FILTER_TYPE);
        // Defaults to not grouped when the caller passed no flag.
        switchGrouped.setChecked(getIntent().getBooleanExtra(EXTRA_FILTER_IS_GROUPED, false));
        selectedDashboardId = getIntent().getStringExtra(EXTRA_FILTER_GROUP);
    }

    private void requestDashboards() {
        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
        // The request token comes from the cached login; this line dereferences it without a null
        // check.
        String token = apiLoginTO.getApiLogin().getGen_token();

        DashboardServices dashboardServices = ServiceLocator.getInstance().getService(DashboardServices.class);
        Call<DashboardsTO> responseCall = dashboardServices.getDashboards(token, ApplicationUtils.getBackendWebservicesVersion(this));
        responseCall.enqueue(new Callback<DashboardsTO>() {
            @Override
            public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
                DashboardsTO dashboardsTO = response.body();
                // Success needs both a body and a non-null dashboard list; otherwise the response
                // message goes to the error path.
                if (null != dashboardsTO && null != dashboardsTO.getDashboards()) {
                    //Cache here
                    LocalCacheUtils.addOrUpdateCache(DeviceFiltersActivity.this, dashboardsTO, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
                    // Besides the one-minute entry that initActivity reads, the list is also
                    // stored without expiry under the "LAST_DASHBOARD_LIST" key.
                    LocalCacheUtils.addOrUpdateUniqueCache(DeviceFiltersActivity.this, dashboardsTO, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");
                    // The field is assigned before getDashboardGroups because that method reads
                    // the field, not the local variable that shadows it.
                    DeviceFiltersActivity.this.dashboardsTO = dashboardsTO;
                    dashboardsGroups = getDashboardGroups();
                } else {
                    onRequestError(response.message());
                }
            }

            @Override
            public void onFailure(Call<DashboardsTO> call, Throwable t) {
                onRequestError(t.getLocalizedMessage());
            }

        });
    }

    protected void onRequestError(RetrofitError retrofitError) {
        Log.e(TAG, "DevicesFragment", retrofitError);
        // While paused the error is only logged; no view is changed and no dialog is shown.
        if (isPaused()){
            return;
        }
        switchGrouped.setEnabled(false);
        String errorMessage = ApplicationUtils.processErrorMessage(this, retrofitError);
        UIUtils.createErrorDialog(this, errorMessage, null).show();
    }

    protected void onRequestError(String retrofitError) {
        Log.e(TAG, "DevicesFragment " + retrofitError);
        if (isPaused()){
            return;
        }
        // Disables the grouped switch so grouping can't be turned on without a dashboard list.
        switchGrouped.setEnabled(false);
        String errorMessage = ApplicationUtils.processErrorMessage(this, retrofitError);
        UIUtils.createErrorDialog(this, errorMessage, null).show();
    }

    /**
     * Keeps only the group dashboards and restores the previously selected one from
     * selectedDashboardId.
     */
    private List<Dashboard> getDashboardGroups() {
        List<Dashboard> dashboardsGroups = new ArrayList<>();
        for (Dashboard dashboard : dashboardsTO.getDashboards()) {
            if (dashboard.isGroup()) {
                dashboardsGroups.add(dashboard);

                if (!StringUtils.isEmptyOrNull(selectedDashboardId) && selectedDashboardId.equals(dashboard.getIdDashboard())) {
                    tvDashboard.setText(dashboard.getName());
                    selectedDashboard = dashboard;
                    // The size after the add equals the picker position, because the picker puts
                    // "none" at position 0. For example, with dashboards [A group, B not a group,
                    // C group and selected], the list becomes [A, C] and the index is 2, which is
                    // C in ["none", A, C].
                    mSelectedDashboardIndex = dashboardsGroups.size();
                }


            }
        }
        return dashboardsGroups;
    }

    private void generateTypeRadioButtons() {
        DeviceTypesTO deviceTypeTO = LocalCacheUtils.getFromCache(getApplicationContext(), DeviceTypesTO.class);
        // Without cached device types no radio buttons are added, so the group stays empty and
        // returnFiltersAsResult falls back to the incoming type.
        if (null == deviceTypeTO || null == deviceTypeTO.getDeviceTypes()) {
            return;
        }
        //First treat "All" option
        RadioButton allOptionButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_device_type, radioGroup, false);

        // "All" is pre-checked when no type was passed or when the passed type is the "all"
        // string. Its content description is that string too, so choosing it returns the "all"
        // string as the type.
        if (selectedType == null || selectedType.equals(getString(R.string.all))) {
            allOptionButton.setChecked(true);
        }
        addRadioButtonToGroup(allOptionButton, getString(R.string.all), getString(R.string.all));

        for (int i = 0; i < deviceTypeTO.getDeviceTypes().size(); i++) {
            DeviceType deviceType = deviceTypeTO.getDeviceTypes().get(i);
            com.velvivia.senseye.models.enums.DeviceType.from(deviceType.getId());
            // Only ids in this fixed set get a radio button; any other id is skipped.
            if (deviceType.getId().contentEquals("2") ||
                    deviceType.getId().contentEquals("3") ||
                    deviceType.getId().contentEquals("4") ||
                    deviceType.getId().contentEquals("5") ||
                    deviceType.getId().contentEquals("7") ||
                    deviceType.getId().contentEquals("10") ||
                    deviceType.getId().contentEquals("11") ||
                    deviceType.getId().contentEquals("13") ||
                    deviceType.getId().contentEquals("14")
                    ) {
                RadioButton customTypeButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_device_type, radioGroup, false);
                // An id matching the GROUP type code gets no button even when it is in the set
                // above.
                if (!com.velvivia.senseye.models.enums.DeviceType.GROUP.hasCode(deviceType.getId())) {
                    addRadioButtonToGroup(customTypeButton, deviceType.getName(), deviceType.getId());
                }
            } else {
                deviceType.getId().contentEquals("21");
            }
        }
    }

    private void addRadioButtonToGroup(RadioButton radioButton, String text, String contentDescription) {
        radioButton.setText(text);
        radioButton.setContentDescription(contentDescription);
        // Each button needs its own id so the RadioGroup can track which one is checked and
        // returnFiltersAsResult can find it.
        radioButton.setId(ApplicationUtils.generateViewId());
        // Checks the button whose content description equals the incoming type.
        if (selectedType != null && selectedType.equals(contentDescription)) {
            radioButton.setChecked(true);
        }
        radioGroup.addView(radioButton);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filters, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_apply_filters:
                returnFiltersAsResult();
                break;
        }
        // Both handled actions still fall through to the superclass, whose return value is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void returnFiltersAsResult() {
        // With nothing checked, getCheckedRadioButtonId returns -1, findViewById returns null, and
        // the incoming selectedType is returned unchanged.
        RadioButton selectedTypeRB = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        String selectedType = null != selectedTypeRB ? selectedTypeRB.getContentDescription().toString() : this.selectedType;
        String dashboardId = null;
        if (null != selectedDashboard) {
            dashboardId = selectedDashboard.getIdDashboard();
        } else {
            // When no group is chosen, the result carries the localized "none" string instead of
            // null.
            dashboardId = getString(R.string.none);
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_FILTER_TYPE, selectedType);
        resultIntent.putExtra(EXTRA_FILTER_GROUP, dashboardId);

        if (dashboardsGroups != null){
            resultIntent.putParcelableArrayListExtra(EXTRA_DASHBOARDS_GROUP,new ArrayList<>(dashboardsGroups));
        }
        resultIntent.putExtra(EXTRA_FILTER_IS_GROUPED, switchGrouped.isChecked());
        // RESULT_OK is set only when the group list was loaded; otherwise the activity finishes
        // without a result, and the caller receives RESULT_CANCELED.
        if (dashboardsGroups !=null) {
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    void onClickDashboardListContainer(){
        if (dashboardsGroups !=null) {
            // Opens the picker with the current position pre-selected; its items come from
            // generateDashboardListCharseq, with "none" first.
            UIUtils.createSingleChoiceDialog(this, getString(R.string.dashboards), generateDashboardListCharseq(dashboardsGroups),
                    mSelectedDashboardIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSelectedDashboardIndex = which;
                            // Position 0 is the "none" entry and clears the selection.
                            if (which == 0 ) {
                                tvDashboard.setText(R.string.none);
                                selectedDashboard = null;
                            }else {
                                // which-1 maps a picker position to a list index; for example,
                                // which=2 selects dashboardsGroups[1].
                                Dashboard selectedDashboard = dashboardsGroups.get(which-1);
                                tvDashboard.setText(selectedDashboard.getName());
                                DeviceFiltersActivity.this.selectedDashboard = dashboardsGroups.get(which-1);
                            }

                            dialog.dismiss();
                        }
                    }).show();
        }else {
            // With no dashboard list loaded there is nothing to pick, so grouping is disabled and
            // an error is shown.
            switchGrouped.setEnabled(false);
            showGenericErrorMessage();
        }
    }

    private CharSequence[] generateDashboardListCharseq(List<Dashboard> list) {

        // One extra slot for the leading "none" entry. Dashboards that are null or have an empty
        // name leave their slot null.
        CharSequence[] charSequenceArray = new CharSequence[list.size()+1];
        charSequenceArray[0]= getString(R.string.none);
        for (int i = 0; i < list.size(); i++) {

            Dashboard groupDashboard = list.get(i);
            if (null != groupDashboard && !StringUtils.isEmptyOrNull(groupDashboard.getName())) {
                charSequenceArray[i+1] = groupDashboard.getName();
            }
        }
        return charSequenceArray;
    }
}
