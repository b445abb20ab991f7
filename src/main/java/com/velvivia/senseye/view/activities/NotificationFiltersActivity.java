/*
 * Lets the user pick a notification filter, either by dashboards, shown as a checkbox list, or by
 * user, and returns the choice as the activity result. The dashboard list is read from the cache
 * under the fixed key "LAST_DASHBOARD_LIST", and on a miss a request is sent whose response only
 * fills the cache and the field. The checkboxes are built right away from whatever list is present
 * when initActivity runs, with an "all" box first and then one box per dashboard. Clicking "all"
 * checks or unchecks every box, and unchecking any dashboard unchecks "all". The intent extras
 * preselect a switch and boxes, and the apply menu item returns the selection.
 */
package com.velvivia.senseye.view.activities;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationFiltersActivity extends WibeeeBaseActivity {

    /**
     * View references that must be set before initActivity runs, since it and its helpers
     * dereference them.
     */
    ProgressBar progress;

    Toolbar toolbar;

    WBTextView toolbarTitle;

    ProgressBar toolbarProgressBar;

    LinearLayout holder;

    RadioGroup radioGroup;

    SwitchCompat switchDashboard;

    SwitchCompat switchUser;

    LinearLayout dashboardsLayout;

    ScrollView scrollView;

    WBTextView tvDashboard;

    WBTextView tvUser;

    public static final String TAG = "NotificationFiltersAct";

    /**
     * Intent keys shared with the caller: the same dashboard and user keys are read from the
     * starting intent and written into the result.
     */
    public static final String EXTRA_FILTER_TYPE = "extra_filter_type";
    public static final String EXTRA_FILTER_DASHBOARD = "extra_filter_dashboard";
    public static final String EXTRA_FILTER_USER = "extra_filter_user";
    public static final String EXTRA_FILTER_IS_GROUPED = "extra_is_grouped";

    public static final String EXTRA_DASHBOARDS_GROUP = "extra_dashboards_group";
    private int mSelectedDashboardIndex;
    private String selectedDashboardId;
    /**
     * Compared with each box's content description to preselect it, and its null value lets the
     * "all" click handler be attached.
     */
    private String selectedType;
    private Dashboard selectedDashboard;

    /**
     * Null when the cache has no list at startup, and a later successful response sets it without
     * rebuilding the checkboxes.
     */
    private DashboardsTO dashboardsTo;


    /**
     * The order matters: the boxes must exist before getExtras, which checks them by content
     * description.
     */
    public void initActivity() {
        Log.v(TAG, "initActivity");

        setDisplayHomeAsUpEnabled(toolbar);

        // This key must match the one requestDashboards writes with addOrUpdateUniqueCache.
        dashboardsTo = LocalCacheUtils.getFromCache(NotificationFiltersActivity.this, DashboardsTO.class, "LAST_DASHBOARD_LIST");
        if (dashboardsTo == null) {
            requestDashboards();
        }

        generateTypeRadioButtons();

        getExtras();
    }

    /**
     * When both extras are present the dashboard block runs last, so the dashboard switch ends up
     * on and the list visible.
     */
    private void getExtras() {
        if (getIntent().hasExtra(EXTRA_FILTER_USER)) {
            switchUser.setChecked(true);
            switchDashboard.setChecked(false);
            dashboardsLayout.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra(EXTRA_FILTER_DASHBOARD)) {
            switchUser.setChecked(false);
            switchDashboard.setChecked(true);
            dashboardsLayout.setVisibility(View.VISIBLE);
            checkSelectedDashboards(getIntent().getStringArrayListExtra(EXTRA_FILTER_DASHBOARD));
        }
    }

    /**
     * allselected starts true only for a non-empty list and is cleared if any dashboard box stays
     * unchecked. With boxes all, A and B, the extra [A, B] also checks "all", while [A] does not.
     * Boxes are only ever checked here, never unchecked.
     */
    private void checkSelectedDashboards(List<String> extra) {
        boolean allselected = false;
        if (extra.size() != 0) allselected = true;

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View v = radioGroup.getChildAt(i);
            if (v instanceof CheckBox) {
                for (String dashboard_id : extra) {
                    if (v.getContentDescription().equals(dashboard_id)) {
                        ((CheckBox) v).setChecked(true);
                    }
                }

                // The "all" box is recognized by its content description, which equals the
                // localized "all" string.
                if (!((CheckBox) v).isChecked() && !v.getContentDescription().equals(getString(R.string.all))) {
                    allselected = false;
                }
            }
        }

        if (allselected) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View v = radioGroup.getChildAt(i);
                if (v instanceof CheckBox) {
                    if (v.getContentDescription().equals(getString(R.string.all))) {
                        ((CheckBox) v).setChecked(true);
                    }
                }
            }
        }
    }

    private void requestDashboards() {

        // Expects a cached APILoginTO, whose token authorizes the request.
        String gen_token = LocalCacheUtils.getFromCache(this.getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
        DashboardServices ds = ServiceLocator.getInstance().getService(DashboardServices.class);

        final Call<DashboardsTO> dashboardsCall = ds.getDashboards(gen_token, ApplicationUtils.getBackendWebservicesVersion(this));
        dashboardsCall.enqueue(new retrofit2.Callback<DashboardsTO>() {
            @Override
            public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
                DashboardsTO to = response.body();

                // A null body or null list changes nothing and shows no error.
                if (to != null && to.getDashboards() != null) {
                    // Two cache entries are written: one for one minute, and one
                    // under the fixed key that initActivity reads.
                    LocalCacheUtils.addOrUpdateCache(NotificationFiltersActivity.this, to, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
                    //caching the last request
                    LocalCacheUtils.addOrUpdateUniqueCache(NotificationFiltersActivity.this, to, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");
                    dashboardsTo = to;
                }
            }

            @Override
            public void onFailure(Call<DashboardsTO> call, Throwable t) {
                onRequestError(t.getLocalizedMessage());
            }
        });
    }


    protected void onRequestError(RetrofitError error) {
        // Something went wrong

        Log.e(TAG, "DevicesFragment", error);

        if (!isPaused()) {
            UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }

    protected void onRequestError(String error) {
        // something went wrong
        Log.e(TAG, "DevicesFragment " + error);
        if (!isPaused()) {
            UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }


    /**
     * The first box is "all", and each later box carries its dashboard id as content description,
     * which checkSelectedDashboards and returnFiltersAsResult match on.
     */
    private void generateTypeRadioButtons() {
        CheckBox radioButton = (CheckBox) getLayoutInflater().inflate(R.layout.check_box, radioGroup, false);
        if (selectedType == null || selectedType.equals(getString(R.string.all))) {
            // Because this reacts to clicks only, the setChecked calls made elsewhere on the "all"
            // box do not check or uncheck the other boxes.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop finds the "all" box itself and reads its new state, and the
                    // check-all and uncheck-all helpers also change that box.
                    for (int j = 0; j < radioGroup.getChildCount(); j++) {
                        View v1 = radioGroup.getChildAt(j);
                        if (v1 instanceof CheckBox) {
                            if (v1.getContentDescription().equals(getString(R.string.all))) {
                                if (((CheckBox) v1).isChecked()) {
                                    checkAllDashboards();
                                } else {
                                    unCheckAllDashboards();
                                }
                            }
                        }
                    }
                }
            });
        }

        addRadioButtonToGroup(radioButton, getString(R.string.all), getString(R.string.all));

        // The null test runs on every pass, so with no list only the "all" box is built.
        for (int i = 0; dashboardsTo != null && i < dashboardsTo.getDashboards().size(); i++) {
            radioButton = (CheckBox) getLayoutInflater().inflate(R.layout.check_box, radioGroup, false);
            addRadioButtonToGroup(radioButton, dashboardsTo.getDashboards().get(i).getName(), dashboardsTo.getDashboards().get(i).getIdDashboard());
            // Only unchecking has an effect here; checking every dashboard by hand does not check
            // "all".
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        unCheckButtonAllSeleted();
                    }
                }
            });
        }
    }

    /**
     * Stops at the first "all" box found.
     */
    private void unCheckButtonAllSeleted() {
        for (int j = 0; j < radioGroup.getChildCount(); j++) {
            View v1 = radioGroup.getChildAt(j);
            if (v1 instanceof CheckBox) {
                if (v1.getContentDescription().equals(getString(R.string.all))) {
                    ((CheckBox) v1).setChecked(false);
                    break;
                }
            }
        }
    }

    /**
     * Every CheckBox child is included, the "all" box among them.
     */
    private void unCheckAllDashboards() {
        for (int j = 0; j < radioGroup.getChildCount(); j++) {
            View child = radioGroup.getChildAt(j);
            if (child instanceof CheckBox) {
                ((CheckBox) child).setChecked(false);
            }
        }
    }

    private void checkAllDashboards() {
        for (int j = 0; j < radioGroup.getChildCount(); j++) {
            View child = radioGroup.getChildAt(j);
            if (child instanceof CheckBox) {
                ((CheckBox) child).setChecked(true);
            }
        }
    }

    /**
     * The content description carries the value used for matching and returned in the result,
     * while the generated id gives each added box its own view id.
     */
    private void addRadioButtonToGroup(CheckBox radioButton, String name, String curretValue) {
        radioButton.setText(name);
        radioButton.setContentDescription(curretValue);
        radioButton.setId(ApplicationUtils.generateViewId());
        // A box starts checked when its value equals selectedType.
        if (selectedType != null && selectedType.equals(curretValue)) radioButton.setChecked(true);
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

        return super.onOptionsItemSelected(item);
    }

    /**
     * With the dashboard switch on, only checked boxes other than "all" are collected, so the list
     * can be empty. The user filter is sent as the int 1. With neither switch on, the result is
     * still RESULT_OK with no extras.
     */
    private void returnFiltersAsResult() {
        Intent intent = new Intent();

        if (switchDashboard.isChecked()) {
            ArrayList<String> dashboard_ids = new ArrayList<>();
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View child = radioGroup.getChildAt(i);
                if (child instanceof CheckBox && !child.getContentDescription().equals(getString(R.string.all))) {
                    if (((CheckBox) child).isChecked()) {
                        dashboard_ids.add(child.getContentDescription().toString());
                    }
                }
            }
            intent.putStringArrayListExtra(EXTRA_FILTER_DASHBOARD, dashboard_ids);
        }

        if (switchUser.isChecked()) {
            intent.putExtra(EXTRA_FILTER_USER, 1);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Turning the dashboard switch on turns the user switch off, and the dashboard list is shown
     * only while this switch is on.
     */
    void onClickDashboardSwitch() {
        if (switchDashboard.isChecked()) {
            switchUser.setChecked(false);
        }
        if (switchDashboard.isChecked()) {
            dashboardsLayout.setVisibility(View.VISIBLE);
        } else {
            dashboardsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the user switch off leaves the dashboard switch and the list as they are.
     */
    void onClickUserSwitch() {
        if (switchUser.isChecked()) {
            switchDashboard.setChecked(false);
            dashboardsLayout.setVisibility(View.GONE);
        }
    }
}
