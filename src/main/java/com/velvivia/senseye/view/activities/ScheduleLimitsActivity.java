/*
 * Shows an events tab and a limits tab for one device on one dashboard, in a ViewPager under a
 * sliding tab strip. from builds the launch intent carrying both ids. initActivity shows a
 * progress bar, reads the ids and passes them to ScheduleLimitPagerAdapter, then reveals the
 * pager. The save menu item posts a UIThreadOnClickBtnEditLimit on the default EventBus and then
 * closes the screen with a slide-down animation.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadOnClickBtnEditLimit;
import com.velvivia.senseye.view.components.SlidingTabLayout;
import com.velvivia.senseye.view.components.adapters.ScheduleLimitPagerAdapter;

import de.greenrobot.event.EventBus;

public class ScheduleLimitsActivity extends WibeeeBaseActivity {

    public static final String TAG = "ScheduleLimitActivity";
    public static final String EXTRA_DASHBOARD = "dashboard";
    public static final String EXTRA_DEVICE_ID = "deviceId";


    private String dashboardId;
    private String deviceId;


    ViewPager pager;
    RelativeLayout pagerContainer;
    SlidingTabLayout tabs;
    Toolbar toolbar;
    ProgressBar progress;


    /**
     * The intent targets the ScheduleLimitsActivity_ subclass rather than this class. The two
     * extras are read back by getExtras.
     */
    public static Intent from(Context context, String dashboard, String deviceId) {
        Intent intent = new Intent(context, ScheduleLimitsActivity_.class);
        intent.putExtra(EXTRA_DASHBOARD, dashboard);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        return intent;
    }

    /**
     * The progress bar is shown first. getExtras must run before initializeTabs because the
     * adapter is built with the two ids.
     */
    public void initActivity() {
        Log.v(TAG, "initActivity");
        showProgress();
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.program_plug));
        getExtras();
        initializeTabs();
    }

    /**
     * The pager and the progress bar are toggled as a pair, so only one of them is visible at a
     * time.
     */
    private void showProgress() {
        pager.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        pager.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Returning true makes the inflated menu, including the save item, appear in the toolbar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_schedule_limit_menu, menu);
        return true;
    }

    /**
     * Tab titles are passed in the order events, then limits, together with the dashboard and
     * device ids.
     */
    private void initializeTabs() {
        CharSequence[] titles = {
                getString(R.string.events_plug),
                getString(R.string.limits_plug)};
        ScheduleLimitPagerAdapter adapter = new ScheduleLimitPagerAdapter(ScheduleLimitsActivity.this, getSupportFragmentManager(), titles, dashboardId, deviceId);
        pager.setAdapter(adapter);
        tabs.setDistributeEvenly(true);

        // Every position uses the app's main color for its indicator and a transparent divider.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {


            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(ScheduleLimitsActivity.this, R.color.main_color_app);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(ScheduleLimitsActivity.this, android.R.color.transparent);
            }
        });
        // Attached after setAdapter, so the tab strip is built from the adapter's titles.
        tabs.setViewPager(pager);

        // Setup is synchronous, so the progress bar covers only the time spent in initActivity.
        hideProgress();
    }

    /**
     * Each missing extra leaves its id at its previous value, which is null on a fresh start, and
     * that value goes to the adapter.
     */
    private void getExtras() {
        if (getIntent().hasExtra(EXTRA_DASHBOARD)) {
            dashboardId = getIntent().getStringExtra(EXTRA_DASHBOARD);
        }
        if (getIntent().hasExtra(EXTRA_DEVICE_ID)) {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save_schedule_list:
                // The event is posted before onBackPressed finishes the activity.
                EventBus.getDefault().post(new UIThreadOnClickBtnEditLimit());
                onBackPressed();
                break;
        }
        // All items, including the handled ones, still reach the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call the superclass. finish is followed by overridePendingTransition so that the
     * closing screen slides down.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.idle, R.anim.slide_out_down);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



}
