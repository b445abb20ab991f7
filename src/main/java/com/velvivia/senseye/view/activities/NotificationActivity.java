/*
 * Shows one notification passed in the starting intent: its title, its formatted date and its
 * description. A description containing "{" whose target type contains "1" has every "{digits}"
 * placeholder replaced by the name of the dashboard whose id is the target id. The dashboard list
 * comes from the local cache, or from a network request whose result is cached. initActivity
 * expects the toolbar and text view fields to be bound first, which NotificationActivity_ does in
 * onViewChanged. Closing finishes the screen with a slide-down animation.
 */
package com.velvivia.senseye.view.activities;

import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.regex.Matcher;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Notification;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationActivity extends WibeeeBaseActivity {

    /**
     * View references stay null until NotificationActivity_ binds them in onViewChanged, just
     * before initActivity runs.
     */
    Toolbar toolbar;

    TextView notification_field_title_content;

    TextView notification_field_date_content;

    TextView notification_field_content_content;

    public static final String TAG = NotificationActivity.class.getSimpleName();
    /**
     * Intent key under which the starting intent carries the Notification parcelable; senders must
     * use this same constant.
     */
    public static final String EXTRA_NOTIFICATION = "notification extra";

    /**
     * Stays null when the intent has no such extra, and then initActivity leaves all three text
     * fields as the layout defines them.
     */
    private Notification notification;

    /**
     * Set from the cache or from a successful response, and read by searchDashboard, which assumes
     * it is non-null.
     */
    private DashboardsTO dashboardsTO;
    private Dashboard dashboard;


    /**
     * The order matters: the extras must be read before setupContent, which dereferences
     * notification.
     */
    public void initActivity() {
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.notification));

        getExtras();
        if (notification != null) {
            setupContent();
        }
    }


    private void getExtras() {

        if (getIntent().hasExtra(EXTRA_NOTIFICATION)) {
            notification = getIntent().getParcelableExtra(EXTRA_NOTIFICATION);
        }
    }

    /**
     * Each field is written only when its source string is non-empty, so an empty title or date
     * keeps the layout's text.
     */
    private void setupContent() {
        if (!StringUtils.isEmptyOrNull(notification.getTitle())) {
            notification_field_title_content.setText(notification.getTitle());
        }
        if (!StringUtils.isEmptyOrNull(notification.getNot_datetime())) {
            notification_field_date_content.setText(DateUtils.getFormattedDateString(getBaseApplication(), notification.getNot_datetime()));
        }

        if (!StringUtils.isEmptyOrNull(notification.getDescription())) {
            // Both tests are substring checks: a description "Alert on {3}" passes the first, and
            // any target type containing a "1", such as "1" or "10", passes the second.
            if (notification.getDescription().contains("{")) {
                if (notification.getTarget_type().contains("1")) {
                    // The target id must be a decimal integer string, or parseInt throws
                    // NumberFormatException here.
                    int id_dashboard = Integer.parseInt(notification.getTarget_id());
                    // The description field stays unset until searchDashboard or the error branch
                    // of the request writes it, which can happen later on a network callback.
                    readDashboards(id_dashboard);
                } else {
                    notification_field_content_content.setText(notification.getDescription());
                    Log.e(TAG, "No esta preparado para buscar nombre de un tipo uduario");
                }
            } else {
                notification_field_content_content.setText(notification.getDescription());
                Log.e(TAG, "No se ha detectado ningun caracter de nombre");
            }

        }
    }


    /**
     * A cache hit searches at once on the calling thread, and a miss defers the search to the
     * network callback.
     */
    private void readDashboards(final int id_dashboard) {
        dashboardsTO = LocalCacheUtils.getFromCache(NotificationActivity.this, DashboardsTO.class);

        if (dashboardsTO == null) {
            //if is not in cache
            requestDashboards(id_dashboard);
        } else {
            searchDashboard(id_dashboard);
        }
    }

    private void requestDashboards(final int id_dashboard) {
        // Expects a cached APILoginTO to exist, and its token authorizes the dashboards request.
        String gen_token = LocalCacheUtils.getFromCache(this.getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
        DashboardServices ds = ServiceLocator.getInstance().getService(DashboardServices.class);

        final Call<DashboardsTO> dashboardsCall = ds.getDashboards(gen_token, ApplicationUtils.getBackendWebservicesVersion(this));
        dashboardsCall.enqueue(new retrofit2.Callback<DashboardsTO>() {
            @Override
            public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
                DashboardsTO to = response.body();

                // With a null body or null list, the raw description is shown and an error is reported.
                if (to != null && to.getDashboards() != null) {
                    // The list is cached without expiry, so later notifications resolve names in
                    // readDashboards without another request.
                    LocalCacheUtils.addOrUpdateCache(NotificationActivity.this, to, LocalCacheUtils.CACHE_DURATION_INFINITE);
                    dashboardsTO = to;
                    searchDashboard(id_dashboard);
                } else {
                    notification_field_content_content.setText(notification.getDescription());
                    onRequestError(response.message());
                }
            }

            @Override
            public void onFailure(Call<DashboardsTO> call, Throwable t) {
                // On a transport failure the description field is left unset, unlike the null-body
                // branch, which shows the raw text.
                onRequestError(t.getLocalizedMessage());
            }
        });
    }


    /**
     * The dialog is shown only while the screen is not paused, so a late callback after the screen
     * left the foreground only logs.
     */
    protected void onRequestError(RetrofitError error) {
        // Something went wrong

        Log.e(TAG, TAG, error);

        if (!isPaused()) {
            UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }

    /**
     * Used by both callback branches. The message string is passed to processErrorMessage to build
     * the dialog text.
     */
    protected void onRequestError(String error) {
        // something went wrong
        Log.e(TAG, TAG);
        if (!isPaused()) {
            UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }


    /**
     * The scan has no break, so the last dashboard with a matching id wins, and with no match the
     * placeholder becomes "UNKNOWN". Every dashboard id must parse as an int. Every "{digits}"
     * placeholder gets the same name whatever its number: with id 7 named "Home", "Alert on {0}"
     * becomes "Alert on Home".
     */
    private void searchDashboard(int id_dashboard) {
        String name_dashboard = "UNKNOWN";
        for (Dashboard dash : dashboardsTO.getDashboards()) {
            if (Integer.parseInt(dash.getIdDashboard()) == id_dashboard) {
                name_dashboard = dash.getName();
            }
        }
        // The name is quoted, so "$" and "\" in it are inserted literally. The notification
        // object is changed in place.
        notification.setDescription(notification.getDescription().replaceAll("\\{[0-9]+\\}", Matcher.quoteReplacement(name_dashboard)));
        notification_field_content_content.setText(notification.getDescription());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button is routed to onBackPressed so it gets the same slide-down exit.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The transition override comes right after finish so the closing uses the idle and
        // slide-out-down animations instead of the default.
        finish();
        overridePendingTransition(R.anim.idle, R.anim.slide_out_down);
    }

}
