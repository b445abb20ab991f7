/*
 * Shows the user's reports in a list with swipe-to-refresh, an empty view and a network-error
 * view. Once the views are bound, initFragment either fetches the report list from ReportsServices
 * with the cached API token, or, when MainActivity holds a period, filters the reports already in
 * memory by that period. A fetched list is sorted newest first into reportsList, cached, and shown
 * limited to the last month. The menu opens a dashboard filter screen, whose result filters
 * reportsList by dashboard id, and a period dialog. Every display path ends in setupRecycler,
 * which swaps in a new adapter.
 */
package com.velvivia.senseye.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.StickyRefreshUI;
import com.velvivia.senseye.events.UIThreadOnClickBtnNewDevice;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.ReportsTO;
import com.velvivia.senseye.models.common.Report;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.ReportFiltersActivity_;
import com.velvivia.senseye.view.activities.SelectDeviceForInstallationActivity;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.ReportListAdapter;
import com.velvivia.senseye.view.components.dialogs.PeriodSelectorDialogFragment;
import com.velvivia.senseye.webservices.ReportsServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instances are created as ReportsFragment_, whose onViewChanged binds the view fields below and
 * then calls initFragment.
 */
public class ReportsFragment extends BaseBusFragment {

    public static final String TAG = "ReportsFragment";
    /**
     * Request code for the dashboard filter screen; onActivityResult routes results with this code
     * to processReportsFilter.
     */
    private static final int REQUEST_FILTERS = 12;

    /**
     * The view fields are assigned by ReportsFragment_ when the view is created and set to null in
     * its onDestroyView, so they can be used only while a view exists.
     */
    RecyclerView recyclerView;

    private LinearLayoutManager mLayoutManager;

    ProgressBar progress;

    LinearLayout emptyResultsContainer;

    LinearLayout emptyNotificationsContainer;

    SwipeRefreshLayout swipeRefreshLayout;

    View networkErrorContainer;

    WBTextView tvNetworkError;


    private WibeeeBaseActivity context;

    /**
     * Full list from the last non-empty response, sorted newest first; the date, month and
     * dashboard filters copy from it into new lists and leave it unchanged.
     */
    private List<Report> reportsList;
    private ReportsTO reportsTO;
    /**
     * Becomes 1 once a non-empty dashboard selection returns from the filter screen and is never
     * set back to 0 in this class; while it is 1, the stored selection is sent when the screen
     * opens again.
     */
    private int dashboardsFilter;
    private ReportListAdapter mReportsAdapter;

    Date dateIni;
    Date dateEnd;
    private ArrayList<String> dashboards;

    public static ReportsFragment newInstance() {
        // Returns the subclass because only it binds the views and starts initFragment; a plain
        // ReportsFragment would keep null view fields.
        ReportsFragment fragment = new ReportsFragment_();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        trackScreenView("Reports Fragment List Screen");
    }


    /**
     * Runs after the view fields are bound. A null start date in MainActivity means no period is
     * chosen, so the list is rebuilt and reports are fetched; otherwise no request is made and the
     * in-memory reportsList is filtered by the period.
     */
    void initFragment() {
        Log.v(TAG, "initFragment");

        ((MainActivity) getActivity()).setActionbarTitle(getString(R.string.reports));


        if (((MainActivity) getActivity()).getInitDate() == null) {
            setupSwipeToRefresh();
            initRecyclerView();
            setupScrollListener(recyclerView, mLayoutManager);
            requestReports();
        } else {
            // This branch does not call initRecyclerView, so reportsList keeps the reports loaded
            // earlier by this instance, or starts empty for a new instance.
            if (reportsList == null) {
                reportsList = new ArrayList<>();
            }
            // Each created view has a new RecyclerView, so this branch must attach a layout
            // manager too; the scroll listener needs this same instance.
            mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            setupSwipeToRefresh();
            setupScrollListener(recyclerView, mLayoutManager);
            filterReports();
        }
    }


    /**
     * Keeps reports generated strictly after the MainActivity start date and before the day after
     * its end date, so the whole end day is included. A report whose date cannot be parsed stops
     * the method, and the shown list stays as it was.
     */
    private void filterReports() {

        List<Report> reports = new ArrayList<>();
        Date dateStart = null;
        Date dateEnd = null;
        // MainActivity's period strings use the date-only pattern, while report dates use the
        // server pattern read below; both parse with the default locale and time zone.
        SimpleDateFormat dateFormater = new SimpleDateFormat(getString(R.string.date_parser_only_date), Locale.getDefault());
        try {
            dateStart = dateFormater.parse(((MainActivity) getActivity()).getInitDate());
            dateEnd = dateFormater.parse(((MainActivity) getActivity()).getEndDate());
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(dateEnd);
            // Example: an end of 10 March parses as 10 March 00:00 and becomes 11 March 00:00, so
            // a report at 10 March 18:00 is kept.
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            dateEnd = endCalendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat rawFormat = new SimpleDateFormat(getString(R.string.date_parser_from_server), Locale.getDefault());


        for (Report report : reportsList) {
            try {
                Date parsed = rawFormat.parse(report.getDateOfGeneration());

                if (parsed.before(dateEnd) && parsed.after(dateStart)) {
                    reports.add(report);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
        }
        setupRecycler(reports);

    }


    /**
     * Swipe-to-refresh is enabled only while item 0 is fully visible, so a downward drag inside
     * the list scrolls it instead; when no item is fully visible the position is -1 (NO_POSITION)
     * and refresh stays off.
     */
    private void setupScrollListener(RecyclerView recyclerView, final LinearLayoutManager layoutManager) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            });
        }
    }

    private void setupSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(getMainColor());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh gesture only hides its spinner; it starts no new request.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Must run on the main thread, which ReportsFragment_ checks before calling this; it shows the
     * loading state and then enqueues the request.
     */
    protected void requestReports() {
        showProgress();
        requestReportsBackground();
    }

    /**
     * A running swipe spinner already signals loading, so the centre progress bar is not shown and
     * the list stays visible; hideProgress makes the same check.
     */
    private void showProgress() {
        if (!swipeRefreshLayout.isRefreshing()) {
            progress.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    protected void requestReportsBackground() {
        // Expects a cached APILoginTO; its getGen_token value is sent with the request, together
        // with the backend webservices version.
        APILoginTO apiLogin = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);

        String api_token = apiLogin.getApiLogin().getGen_token();
        ReportsServices service = ServiceLocator.getInstance().getService(ReportsServices.class);
        Call<ReportsTO> call = service.getReportsList(api_token, ApplicationUtils.getBackendWebservicesVersion(getActivity()));
        // enqueue runs the call off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can update views.
        call.enqueue(new Callback<ReportsTO>() {
            @Override
            public void onResponse(Call<ReportsTO> call, Response<ReportsTO> response) {
                // For a non-2xx status Retrofit gives a null body, so that case is shown as an
                // error instead of the empty view.
                if (!response.isSuccessful()) {
                    onRequestError(new Exception(response.message()));
                    return;
                }
                requestReportsPost(response.body());
            }

            @Override
            public void onFailure(Call<ReportsTO> call, Throwable t) {
                onRequestError(t);
            }
        });

    }

    protected void requestReportsPost(ReportsTO response) {
        // The response can arrive after the fragment has left its activity, when getActivity would
        // return null.
        if (!isAdded()) {
            return;
        }

        hideProgress();
        final FragmentActivity activity = getActivity();
        getActivity().invalidateOptionsMenu();

        // A null body or an empty list shows the empty view and leaves reportsList, the caches and
        // the adapter as they were.
        if (response == null || response.getReports() == null || response.getReports().isEmpty()) {
            Log.i(TAG, "post nok");
            showEmptyView();
            return;
        }
        networkErrorContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);


        reportsTO = response;
        if (reportsList == null) {
            reportsList = new ArrayList<>();
        }
        reportsList.clear();
        reportsList.addAll(reportsTO.getReports());
        Collections.reverse(reportsList);

        // Compares the raw date strings, greater first; Collections.sort is stable, so reports
        // with equal strings keep the reversed server order from the line above.
        Collections.sort(reportsList, new Comparator<Report>() {
            @Override
            public int compare(Report r1, Report r2) {
                return r2.getDateOfGeneration().compareTo(r1.getDateOfGeneration()); //DESC
            }
        });

        // Update cache
        LocalCacheUtils.addOrUpdateCache(activity, response, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
        // Also kept without expiry under the key LAST_DASHBOARD_LIST.
        LocalCacheUtils.addOrUpdateUniqueCache(activity, response, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");

        Calendar calendar = Calendar.getInstance();
        // Cutoff is the same moment one calendar month earlier: called on 15 May 10:00 it is 15
        // April 10:00, and on 31 March Calendar clamps it to the last day of February.
        calendar.add(Calendar.MONTH, -1);

        Date comparedDate = calendar.getTime();


        SimpleDateFormat dateFormater = new SimpleDateFormat(getString(R.string.date_parser_from_server), Locale.getDefault());
        dateFormater.format(comparedDate);
        List<Report> reports = new ArrayList<>();
        for (Report report : reportsList) {
            try {
                // An unparsable date returns before setupRecycler, so the previous adapter stays
                // on screen while reportsList already holds the new reports.
                Date parsed = dateFormater.parse(report.getDateOfGeneration());

                if (parsed.after(comparedDate)) {
                    reports.add(report);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
        }
        // Only the last month is shown here, but reportsList keeps every report for the period and
        // dashboard filters.
        setupRecycler(reports);
    }

    /**
     * It hides the loading state and the error view, replaces the adapter with one over the given
     * list, and switches to the empty view for zero items.
     */
    private void setupRecycler(List<Report> reportList) {

        hideProgress();
        networkErrorContainer.setVisibility(View.GONE);

        mReportsAdapter = new ReportListAdapter(getBaseActivity(), reportList);
        recyclerView.setAdapter(mReportsAdapter);

        if (reportList.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }


    protected void onRequestError(RetrofitError error) {
        if (!isAdded()) {
            return;
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showNetworkErrorMsg(error);
    }

    /**
     * Ignored once the fragment is detached; otherwise it stops a running swipe spinner and shows
     * the error view.
     */
    protected void onRequestError(Throwable error) {
        if (!isAdded()) {
            return;
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showNetworkErrorMsg(error);
    }

    private void showNetworkErrorMsg(RetrofitError error) {
        Log.e(TAG, "requestReportList", error);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        String errorMsg = ApplicationUtils.processErrorMessage(getActivity(), error);
        tvNetworkError.setText(errorMsg);
    }

    /**
     * Hides both the list and the progress bar, and passes only the localized message text to
     * ApplicationUtils.processErrorMessage.
     */
    private void showNetworkErrorMsg(Throwable error) {
        Log.e(TAG, "requestReportList", error);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        String errorMsg = ApplicationUtils.processErrorMessage(getActivity(), error.getLocalizedMessage());
        tvNetworkError.setText(errorMsg);
    }


    private void hideProgress() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Starts from an empty list, so reports loaded earlier by this instance are dropped until
        // the new response arrives.
        reportsList = new ArrayList<>();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reports, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter_reports:
                ((MainActivity) getActivity()).setNullDates();
                startReportFilterActivity();
                break;
            case R.id.action_period_reports:
                startReportPeriod();

        }

        return super.onOptionsItemSelected(item);
    }

    private void startReportFilterActivity() {
        // The filter screen opens only when the cache returns an entry for this key; otherwise a
        // generic error is shown.
        Object object = LocalCacheUtils.getFromCache(getContext(), DashboardsTO.class, "LAST_DASHBOARD_LIST");

        if (object != null) {
            Intent i = new Intent(getActivity(), ReportFiltersActivity_.class);

            if (dashboardsFilter == 1) {
                i.putStringArrayListExtra("extra_filter_dashboard", dashboards);
            }

            startActivityForResult(i, REQUEST_FILTERS);
        } else {
            showGenericErrorMessage();
        }
    }

    private void startReportPeriod() {
        PeriodSelectorDialogFragment periodSelector;
        // With a period set, the dialog receives the current start and end strings; otherwise it
        // gets only the device's time zone id.
        if (((MainActivity) getActivity()).getInitDate() != null) {
            periodSelector = PeriodSelectorDialogFragment.newInstance(TimeZone.getDefault().getID(), ((MainActivity) getActivity()).getInitDate(), ((MainActivity) getActivity()).getEndDate());
        } else {
            periodSelector = PeriodSelectorDialogFragment.newInstance(TimeZone.getDefault().getID());
        }

        periodSelector.show(getFragmentManager(), "PeriodSelectorDialog");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_FILTERS:
                processReportsFilter(resultCode, data);
                break;
            default:
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only on RESULT_OK: a missing list shows a generic error, an empty one replaces
     * dashboards but leaves dashboardsFilter and the display unchanged, and a non-empty one is
     * applied.
     */
    private void processReportsFilter(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data.getStringArrayListExtra("extra_filter_dashboard") != null) {
                dashboards = data.getStringArrayListExtra("extra_filter_dashboard");
                if (dashboards.size() != 0) {
                    dashboardsFilter = 1;
                    applyFilters(dashboards);
                }
            } else {
                showGenericErrorMessage();
            }
        }
    }

    /**
     * Matches against the whole reportsList, ignoring the period and the one-month view, and
     * groups the output by selection order: with reportsList [A1, B1, A2] and selection [B, A] the
     * result is [B1, A1, A2]. An id listed twice adds its reports twice.
     */
    private void applyFilters(ArrayList<String> dashboards) {
        List<Report> list = new ArrayList<>();

        for (String selectedDashboard : dashboards) {
            for (Report report : reportsList) {
                if (report.getDashboard().getIdDashboard().equals(selectedDashboard)) {
                    list.add(report);
                }
            }
        }

        setupRecycler(list);
    }

    /**
     * EventBus calls this for each UIThreadOnClickBtnNewDevice event delivered while the fragment
     * is registered.
     */
    public void onEvent(UIThreadOnClickBtnNewDevice event){
        startActivity(SelectDeviceForInstallationActivity.from(getActivity()));
    }

    private void showEmptyView(){
        emptyNotificationsContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideEmptyView(){
        emptyNotificationsContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();


        // Solicitar el refresco de la UI
        StickyRefreshUI stickUiEve = EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);
        // The sticky event stays on the bus until it is removed, so removing it after the request
        // gives one refresh per posted event.
        if (stickUiEve != null) {
            Log.v(TAG, "Sticky event found");

            requestReports();

            EventBus.getDefault().removeStickyEvent(StickyRefreshUI.class);

        } else {
            Log.v(TAG, "Sticky event not found");
        }
    }
}
