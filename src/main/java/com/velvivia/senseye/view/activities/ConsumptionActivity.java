/*
 * Shows a dashboard's consumption list and closes with a slide-down animation. initActivity reads
 * the dashboard from the launch intent. Only if one was passed does it fill the last-update label
 * and attach a ConsumptionListAdapter. Without the extra, only the toolbar is set up.
 */
package com.velvivia.senseye.view.activities;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.adapters.ConsumptionListAdapter;

public class ConsumptionActivity extends WibeeeBaseActivity {

    public static final String TAG = ConsumptionActivity.class.getSimpleName();

    /**
     * Intent key under which the Parcelable Dashboard must be passed.
     */
    public static final String EXTRA_DASHBOARD = "dashboard extra";

    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView tvLastUpdate;

    private Dashboard dashboard;

    /**
     * Needs toolbar, recyclerView and tvLastUpdate bound before it runs; toolbar is used
     * unconditionally.
     */
    public void initActivity() {
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.consumption));

        getExtras();

        if (dashboard != null) {
            setupLastUpdate();
            initRecyclerView();
        }
    }

    private void getExtras() {
        if (getIntent().hasExtra(EXTRA_DASHBOARD)) {
            dashboard = getIntent().getParcelableExtra(EXTRA_DASHBOARD);
        }
    }

    private void setupLastUpdate() {
        // A null or empty last-update value leaves the label as the layout defines it.
        if (!StringUtils.isEmptyOrNull(dashboard.getLastUpdate())) {
            tvLastUpdate.setText(DateUtils.getLastUpdateText(this, dashboard));
        }
    }

    private void initRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        ConsumptionListAdapter adapter = new ConsumptionListAdapter(this, dashboard);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Both Back and the Up icon end here, so either way the activity leaves with the
        // slide-out-down animation.
        finish();
        overridePendingTransition(R.anim.idle, R.anim.slide_out_down);
    }
}
