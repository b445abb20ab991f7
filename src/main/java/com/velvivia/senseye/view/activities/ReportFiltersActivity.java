/*
 * Lets the user choose which dashboards a report covers and hands their ids back to the activity
 * that started this one. initActivity takes the dashboard list from the cache, or fetches it from
 * the backend and caches it. generateTypeRadioButtons then fills radioGroup with one "All" check
 * box and one box per dashboard, and getExtras pre-checks the ids passed in. Every loop tells the
 * boxes apart by content description: the localized "all" string marks the All box, and a
 * dashboard id marks each other box. Choosing apply in the menu collects the checked ids, returns
 * them as the result and finishes.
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
import retrofit2.Callback;
import retrofit2.Response;

public class ReportFiltersActivity extends WibeeeBaseActivity {

    public static final String TAG = "ReportFiltersAct";

    public static final String EXTRA_FILTER_TYPE = "extra_filter_type";
    /**
     * Key for an ArrayList of dashboard ids. getExtras reads it to pre-check boxes, and
     * returnFiltersAsResult writes it with the ids left checked, so a caller can pass back the
     * last result unchanged.
     */
    public static final String EXTRA_FILTER_DASHBOARD = "extra_filter_dashboard";
    public static final String EXTRA_FILTER_IS_GROUPED = "extra_is_grouped";
    public static final String EXTRA_FILTER_USER = "extra_filter_user";
    public static final String EXTRA_DASHBOARDS_GROUP = "extra_dashboards_group";

    Toolbar toolbar;

    //views
    WBTextView toolbarTitle;
    ProgressBar toolbarProgressBar;
    LinearLayout holder;

    /**
     * When null or equal to the "all" string, the All box gets its click listener; when it equals
     * a box's description, addRadioButtonToGroup starts that box checked.
     */
    private String selectedType;
    private String selectedDashboardId;
    private Dashboard selectedDashboard;
    private int mSelectedDashboardIndex;

    LinearLayout dashboardsLayout;
    ScrollView scrollView;
    ProgressBar progress;

    RadioGroup radioGroup;
    /**
     * Source of the boxes; it must be set, from the cache or from the response, before
     * generateTypeRadioButtons reads it.
     */
    private DashboardsTO dashboardsTo;
    WBTextView tvDashboard;

    /**
     * Runs from onViewChanged once the view fields are bound. The dashboard list is read from the
     * "LAST_DASHBOARD_LIST" cache entry. The request is only made when that entry is absent, and
     * its response then builds the boxes from the list it received.
     */
    public void initActivity() {
        Log.v(TAG, "initActivity");

        setDisplayHomeAsUpEnabled(toolbar);

        dashboardsTo = (DashboardsTO) LocalCacheUtils.getFromCache(this, DashboardsTO.class, "LAST_DASHBOARD_LIST");
        if(dashboardsTo == null) {
            requestDashboards();
        } else {
            // Boxes are built before getExtras because checkSelectedDashboards searches
            // radioGroup's children for the passed ids.
            generateTypeRadioButtons();
            getExtras();
        }

        setToolbarTitle(getString(R.string.reports));
    }

    private void getExtras() {
        if(getIntent().hasExtra(EXTRA_FILTER_DASHBOARD)) {
            checkSelectedDashboards(getIntent().getStringArrayListExtra(EXTRA_FILTER_DASHBOARD));
        }
    }

    private void checkSelectedDashboards(List<String> deviceIdList) {
        boolean isAllSelected = true;
        // An empty list leaves All unchecked even if, with no dashboards, no box would fail the
        // check below.
        if(deviceIdList.size() == 0) {
            isAllSelected = false;
        }

        for(int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if(child instanceof CheckBox) {
                for(String idDevice : deviceIdList) {
                    if (child.getContentDescription().equals(idDevice)) {
                        ((CheckBox) child).setChecked(true);
                    }
                }
                // The All box is skipped here, so only dashboard boxes decide whether All is
                // checked.
                if(!((CheckBox) child).isChecked() && !child.getContentDescription().equals(getString(R.string.all))) {
                    isAllSelected = false;
                }
            }
        }

        // Example: for dashboards a, b and c, the list [a, b] checks a and b, but c stays
        // unchecked, so All stays off; [a, b, c] also checks All. A programmatic setChecked does
        // not run All's click listener.
        if(isAllSelected) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View child = radioGroup.getChildAt(i);
                if(child instanceof CheckBox) {
                    if (child.getContentDescription().equals(getString(R.string.all))) {
                        ((CheckBox) child).setChecked(true);
                    }
                }
            }
        }
    }

    private void requestDashboards() {
        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
        // Expects a login already in the cache; its token authorizes the dashboards request.
        String loginToken = apiLoginTO.getApiLogin().getGen_token();

        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        DashboardServices dashboardServices = serviceLocator.getService(DashboardServices.class);

        dashboardServices.getDashboards(loginToken, ApplicationUtils.getBackendWebservicesVersion(this)).enqueue(new Callback<DashboardsTO>() {
            @Override
            public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
                DashboardsTO mDashboardsTo = response.body();
                // A missing body or list ends here silently, with no boxes and no error dialog.
                if(mDashboardsTo == null || mDashboardsTo.getDashboards() == null) {
                    return;
                }
                // Stored twice: once for one minute, and once as the
                // unique "LAST_DASHBOARD_LIST" entry, which initActivity reads on the next
                // start.
                LocalCacheUtils.addOrUpdateCache(ReportFiltersActivity.this, mDashboardsTo, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
                LocalCacheUtils.addOrUpdateUniqueCache(ReportFiltersActivity.this, mDashboardsTo, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");

                dashboardsTo = mDashboardsTo;
                generateTypeRadioButtons();
                getExtras();
            }

            @Override
            public void onFailure(Call<DashboardsTO> call, Throwable t) {
                // The failure's message goes to the String overload, which shows a dialog only if
                // the activity is not paused.
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    protected void onRequestError(RetrofitError error) {
        Log.e(TAG, "DevicesFragment", error);
        if (!isPaused()) {
            UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }

    protected void onRequestError(String error) {
        Log.e(TAG, "DevicesFragment " + error);
        if (!isPaused()) {
            UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }

    private void generateTypeRadioButtons() {
        // The All box is added first and carries the "all" string as its description, which every
        // loop uses to find it.
        CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.check_box, radioGroup, false);

        if(selectedType == null || selectedType.equals(getString(R.string.all))) {
            // Clicking toggles the box before onClick runs, so isChecked already holds the new
            // state when the loop reads it.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i = 0; i < radioGroup.getChildCount(); i++) {
                        View child = radioGroup.getChildAt(i);
                        if(child instanceof CheckBox) {
                            if (child.getContentDescription().equals(getString(R.string.all))) {
                                if(((CheckBox) child).isChecked()) {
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
        addRadioButtonToGroup(checkBox, getString(R.string.all), getString(R.string.all));
        // One box per dashboard, showing its name and keyed by its id.
        for(int i = 0; i < dashboardsTo.getDashboards().size(); i++) {
            final CheckBox radioButton = (CheckBox) getLayoutInflater().inflate(R.layout.check_box, radioGroup, false);
            addRadioButtonToGroup(radioButton, dashboardsTo.getDashboards().get(i).getName(), dashboardsTo.getDashboards().get(i).getIdDashboard());
            // setChecked also fires this listener, so any uncheck, whether by the user or by
            // unCheckAllDashboards, clears All; checking a box never sets All again.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!isChecked) {
                        unCheckButtonAllSeleted();
                    }
                }
            });
        }
    }

    /**
     * This method set the CheckBox "All" to unchecked.
     */
    private void unCheckButtonAllSeleted() {
        for(int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if(child instanceof CheckBox) {
                if (child.getContentDescription().equals(getString(R.string.all))) {
                    ((CheckBox) child).setChecked(false);
                    // Stops at the first box with the "all" description.
                    return;
                }
            }
        }
    }

    /**
     * Also unchecks All. Each dashboard box that goes off fires its listener, which clears All
     * again.
     */
    private void unCheckAllDashboards() {
        for(int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if(child instanceof CheckBox) {
                ((CheckBox) child).setChecked(false);
            }
        }
    }

    /**
     * Checks All as well; the dashboard listeners ignore checking, so nothing undoes it.
     */
    private void checkAllDashboards() {
        for(int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if(child instanceof CheckBox) {
                ((CheckBox) child).setChecked(true);
            }
        }
    }

    private void addRadioButtonToGroup(final CheckBox checkBox, String text, String description) {
        checkBox.setText(text);
        checkBox.setContentDescription(description);
        // Each child gets its own fresh id, since the boxes come from the same layout.
        checkBox.setId(ApplicationUtils.generateViewId());
        if(selectedType != null && selectedType.equals(description)) {
            checkBox.setChecked(true);
        }
        radioGroup.addView(checkBox);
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

        switch(id) {
            case android.R.id.home:
                // Goes back like the system back key, then still falls through to the super call
                // below.
                onBackPressed();
                break;
            case R.id.action_apply_filters:
                returnFiltersAsResult();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void returnFiltersAsResult() {
        Intent intent = new Intent();

        // Example: with a and c checked, the result carries [a, c]; All's own state is never
        // included, and if nothing is checked the list is empty.
        ArrayList<String> dashboards = new ArrayList<>();

        for(int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if(child instanceof CheckBox) {
                if (!child.getContentDescription().equals(getString(R.string.all))) {
                    if (((CheckBox) child).isChecked()) {
                        dashboards.add(child.getContentDescription().toString());
                    }
                }
            }
        }
        intent.putStringArrayListExtra(EXTRA_FILTER_DASHBOARD, dashboards);

        setResult(RESULT_OK, intent);
        // Ends this activity so the caller receives RESULT_OK with the list.
        finish();
    }
}
