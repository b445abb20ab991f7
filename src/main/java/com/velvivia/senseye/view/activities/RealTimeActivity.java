/*
 * Shows a live power chart for one dashboard, refreshed about once a second. onCreate reads the
 * dashboard from the intent extras; initActivity, which runs once views are bound, loads the API
 * token, the service and the web-service version, then starts a single-thread scheduler. Each
 * RefreshChartsTask run requests the latest single measure asynchronously; a successful response
 * goes to the UI thread through drawChart and updateChart, which keep a sliding window of points
 * and rebuild the chart, while a failure shows the network error view. onPause shuts the scheduler
 * down and onResume starts a new one.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.graphs.GenericChart;
import com.velvivia.senseye.graphs.LineGraph;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashBoardSingleMeasureTO;
import com.velvivia.senseye.models.common.ConsumptionPower;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RealTimeActivity extends WibeeeBaseActivity {

    public static final String TAG = "RealTimeActivity";
    /**
     * Extras key for the Dashboard parcelable; when the key is absent the dashboard field stays
     * null.
     */
    public static final String PARAM_DASHBOARD_ID = "param_dashboardId";
    @ViewById
    Toolbar toolbar;
    @ViewById
    WBTextView toolbarTitle;
    /**
     * Set to this activity in onCreate and used for resources, the cache and graph construction.
     */
    public Context context;
    public DashboardServices dashboardServices;
    @ViewById
    FrameLayout chartContent;
    @ViewById
    ProgressBar progress;
    @ViewById
    View networkErrorContainer;
    @ViewById
    WBTextView tvNetworkError;
    @ViewById
    RelativeLayout allContainer;

    @Override
    protected boolean shouldApplyOrientationPolicy() {
        // Tells the base activity not to apply its orientation policy to this screen.
        return false;
    }
    private Dashboard dashboard;

    /******************************************************
     * Live View Graph Start
     ******************************************************/

    @ViewById
    ChartView livePowerChart;

    @ViewById
    TextView tvLivePower;

    /**
     * Sliding window of plotted points: created empty in initActivity, backfilled on the first
     * update, and holding 14 entries after each update once backfilled.
     */
    private List<ConsumptionPower> dataPower;

    /**
     * Drives RefreshChartsTask; shut down in onPause, onBackPressed and on the home button, and
     * replaced when onResume finds it shut down.
     */
    public ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    public String apikey;
    public String  wsVersion;

    /**
     * Last measure received; supplies the newest point's time and value and the power label.
     */
    private DashBoardSingleMeasureTO responseMeasure;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        Log.v(TAG, "                  --------------on create--------            ");
        // The dashboard is read only when the extras carry the key.
        if (getIntent().getExtras().containsKey(PARAM_DASHBOARD_ID)) {
            dashboard = getIntent().getExtras().getParcelable(PARAM_DASHBOARD_ID);
        }

    }


    @AfterViews
    public void initActivity() {

        Log.v(TAG, "initActivity RealTimeActivity");
        showProgress();

        setDisplayHomeAsUpEnabled(toolbar);
        toolbarTitle.setText(getString(R.string.power));
        setTitle("");

        // The token comes from the cached login response, so a login must already be cached when
        // this screen opens.
        apikey = LocalCacheUtils.getFromCache(context, APILoginTO.class)
                .getApiLogin().getGen_token();

        dashboardServices = ServiceLocator.getInstance().getService(
                DashboardServices.class);

        wsVersion = ApplicationUtils.getBackendWebservicesVersion(context);


        // Starting empty makes the first updateChart call backfill the history.
        dataPower = new ArrayList<>();

        startLiveGraph();

    }


    /******************************************************
     * Live View Graph: Start
     ******************************************************/
    /**
     * Starts the periodic refresh of the live chart.
     */
    private void startLiveGraph() {

        TimeUnit timeUnit = TimeUnit.SECONDS;
        // A new executor is built on each start because a shut-down executor accepts no further
        // tasks. With fixed delay the next run starts one second after the previous one returns;
        // since getData only enqueues the call, requests can still overlap when responses take
        // longer than that.
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // Fetch new data from server every second
        scheduledThreadPoolExecutor.scheduleWithFixedDelay(new RefreshChartsTask(), 0, 1,
                timeUnit);
    }

    /******************************************************
     * Live View Graph: Start
     ******************************************************/
    private GenericChart lineViewGraph;

    /**
     * Each run only enqueues an asynchronous request, so the scheduler thread never waits for the
     * response.
     */
    public class RefreshChartsTask implements Runnable {
        @Override
        public void run() {
            getData();
        }

        public void getData() {


            // Requests the latest single measure of the current dashboard using the cached token
            // and web-service version.
            dashboardServices.getDashboardSingleMeasureData(apikey,
                    wsVersion, dashboard.getIdDashboard(), "4").enqueue(new Callback<DashBoardSingleMeasureTO>() {
                @Override
                public void onResponse(Call<DashBoardSingleMeasureTO> call, Response<DashBoardSingleMeasureTO> response) {

                    // Only a body whose meta result code is "0" is drawn; any other response is
                    // ignored, leaving the current chart and any error view as they are.
                    if (response != null && response.body() != null && response.body().getMeta().getResultCode().equals("0")) {
                        drawChart(response.body());
                    }

                }

                @Override
                public void onFailure(Call<DashBoardSingleMeasureTO> call, Throwable t) {
                    // Log error here since request failed
                    showErrorView(t.getMessage());
                    Log.e(TAG, "Error getting data");
                }
            });


        }
    }

    public void drawChart(final DashBoardSingleMeasureTO data) {

        // Posts to the main thread because the chart and other views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateChart(data);
            }
        });
    }

    /**
     * With ENQUEUE the subclass posts every call to the UI thread's queue, even when the caller is
     * already on that thread.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void updateChart(DashBoardSingleMeasureTO data) {
        hideProgress();
        hideErrorView();

        //fill data power list with data. it will only happen on first update of data
        if (dataPower.isEmpty()) {
            // Backfill: for i from 14 down to 1 a point is added at the measure time minus i
            // seconds, each with the current value. Example: a measure at 12:00:30 gives points
            // from 12:00:16 to 12:00:29.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_parser_from_server),
                    Locale.getDefault());

            try {
                Date datePoint = sdf.parse(data.getSingleMeasure().getTime());
                for (int i = 14; i > 0; i--) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(datePoint);

                    c.add(Calendar.SECOND, -i);

                    dataPower
                            .add(new ConsumptionPower(data.getSingleMeasure().getChannel_t(), sdf.format(c.getTime())));
                }
            } catch (ParseException e) {
                // If the server time cannot be parsed no history is added; the list then grows by
                // one point per update until it reaches the cap.
                e.printStackTrace();
            }

        }

        responseMeasure = data;
        // The newest point keeps the server's own time string, whereas backfilled points carry
        // times re-formatted with the parser pattern.
        dataPower.add(new ConsumptionPower(data.getSingleMeasure().getChannel_t(), responseMeasure.getSingleMeasure().getTime()));

        // Caps the window at 14. Continuing the example, adding 12:00:30 brings the list to 15, so
        // 12:00:16 is dropped, leaving 12:00:17 to 12:00:30; each later update adds one point and
        // drops one.
        if (dataPower.size() == 15) {
            dataPower.remove(0);
        }

        // On every update the old graph is reset and a new LineGraph is built over the same chart
        // view and list.
        if (lineViewGraph != null) {
            lineViewGraph.reset();
        }
        lineViewGraph = new LineGraph(context, livePowerChart, dataPower);

        lineViewGraph.initRealTime();
        lineViewGraph.draw();

        tvLivePower.setText(responseMeasure.getSingleMeasure().getChannel_t());

    }
    /******************************************************
     * Live View Graph: End
     ******************************************************/


    @Override
    public void onResume() {
        super.onResume();

        // Forwards the pause and resume lifecycle to the chart view.
        livePowerChart.onResume();

        // Restarts polling only when the executor was shut down, as onPause leaves it.
        if (scheduledThreadPoolExecutor.isShutdown()) {
            startLiveGraph();
        }

    }

    /**
     * Handles the toolbar home button: stops the live refresh and closes the activity.
     *
     * @param item The item pressed.
     * @return onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int ids = item.getItemId();
        // Home clears the chart and stops polling before closing; onBackPressed then calls
        // shutdown again, which has no effect on an executor already shut down.
        if (ids == android.R.id.home) {
            livePowerChart.removeAllViews();
            scheduledThreadPoolExecutor.shutdown();
            this.finish();
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        scheduledThreadPoolExecutor.shutdown();

        this.finish();
    }

    /******************************************************
     * Network Requests: Start
     ******************************************************/

    private void showErrorView(RetrofitError error) {
        // Swaps the main content for the error panel; hideErrorView swaps them back on the next
        // drawn update.
        networkErrorContainer.setVisibility(View.VISIBLE);
        allContainer.setVisibility(View.GONE);

        tvNetworkError.setText(ApplicationUtils.processErrorMessage(this, error));
    }

    private void showErrorView(String error) {
        networkErrorContainer.setVisibility(View.VISIBLE);
        allContainer.setVisibility(View.GONE);

        tvNetworkError.setText(ApplicationUtils.processErrorMessage(this, error));
    }

    private void hideErrorView() {
        networkErrorContainer.setVisibility(View.GONE);
        allContainer.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void onRequestError(RetrofitError error) {
        Log.e(TAG, "OnRequestError", error);
        // Errors that arrive while the activity is paused are logged but not shown.
        if (!isPaused()) {

            showErrorView(error);

        }

    }

    @UiThread
    protected void onRequestError(String error) {
        Log.e(TAG, "OnRequestError");
        if (!isPaused()) {

            showErrorView(error);

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {

        super.onSaveInstanceState(outstate);
    }


    @Override
    protected void onRestoreInstanceState(Bundle instance) {
        super.onRestoreInstanceState(instance);
    }


    /******************************************************
     * Network Requests: End
     ******************************************************/

    @Override
    public void onPause() {

        // Polling stops while the screen is not in the foreground; onResume builds a new executor.
        livePowerChart.onPause();

        scheduledThreadPoolExecutor.shutdown();

        super.onPause();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /******************************************************
     * Progress (Spinner): Start
     ******************************************************/

    private void hideProgress() {
        // The spinner and the chart content are shown one at a time; the spinner stays from
        // initActivity until the first drawn update.
        chartContent.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        chartContent.setVisibility(View.GONE);
    }

    /******************************************************
     * Progress (Spinner): End
     ******************************************************/
}
