/*
 * Shows the user's notification history in a RecyclerView, fetched from the UserServices web
 * service and then narrowed by a date period or by filter choices. initFragment runs once the
 * views are bound. If MainActivity holds no start date, it sets up the list and requests the
 * history; otherwise it filters the notificationsList it already holds to MainActivity's period.
 * The Retrofit callback hands a response to requestNotificationsPost, which stores it in
 * notificationsList, caches it and shows only the last month. Filter results return through
 * onActivityResult and rebuild the adapter from notificationsList, while small helpers toggle the
 * progress, empty and network-error views.
 */
package com.velvivia.senseye.view.fragments;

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
import com.velvivia.senseye.models.NotificationsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.Notification;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.NotificationFiltersActivity_;
import com.velvivia.senseye.view.activities.SelectDeviceForInstallationActivity;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.DeviceGroupedListAdapter;
import com.velvivia.senseye.view.components.adapters.DeviceListAdapter;
import com.velvivia.senseye.view.components.adapters.NotificationListAdapter;
import com.velvivia.senseye.view.components.dialogs.PeriodSelectorDialogFragment;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instances come from newInstance, which returns NotificationsFragment_; that subclass binds the
 * view fields below and calls initFragment.
 */
public class NotificationsFragment extends BaseBusFragment {

    public static final String TAG = "NotificationsFragment";
    /**
     * Request code passed to startActivityForResult for the filter screen and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_FILTERS = 11;
    /* Model related objects */
    private NotificationsTO notificationsTO;
    private List<Dashboard> dashboardsGroups;
    /**
     * Full list from the last non-empty response; every filter method reads from it, so a filter
     * applied before a response arrives works on an empty list.
     */
    private List<Notification> notificationsList;

    /**
     * View fields are package-private so NotificationsFragment_ can assign them in onViewChanged
     * and null them in onDestroyView; they are null outside that window.
     */
    RecyclerView recyclerView;
    ProgressBar progress;
    LinearLayout emptyResultsContainer;
    LinearLayout emptyNotificationsContainer;
    SwipeRefreshLayout swipeRefreshLayout;
    View networkErrorContainer;
    WBTextView tvNetworkError;
    private List<Object> groupedAdapterItems;
    private HashMap<Dashboard, List<Device>> groupedDevicesHash;
    private List<Device> ungroupedAdapterItems;
    private LinearLayoutManager mLayoutManager;
    private DeviceListAdapter mUngroupedAdapter;
    private DeviceGroupedListAdapter mGroupedAdapter;
    private NotificationListAdapter mNotificationAdapter;
    private boolean mIsGrouped;
    private String selectedGroup;
    private String selectedType;
    /**
     * 1 when the user filter was the last one applied, else 0; sent as an extra the next time the
     * filter screen opens.
     */
    private int userFilter;
    /**
     * 1 when the last applied filter was by dashboard; dashboards then holds the chosen ids, which
     * are also sent back to the filter screen.
     */
    private int dashboardsFilter;
    private ArrayList<String> dashboards;

    /**
     * Period bounds, parsed from MainActivity's strings on each filterNotifications call.
     */
    Date dateIni;
    Date dateEnd;

    /* ----------------------------------------------------------
     * CONSTRUCTORS & LIFECYCLE METHODS
     * ---------------------------------------------------------- */

    public NotificationsFragment(){ /* Required! */}

    /**
     * Returns the subclass because it is NotificationsFragment_ that looks up the views and
     * triggers initFragment; a plain NotificationsFragment would keep null view fields.
     */
    public static NotificationsFragment newInstance(){
        return new NotificationsFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the filter and period actions never
        // appear.
        setHasOptionsMenu(true);
        trackScreenView("Notifications List Screen");
    }

    void initFragment(){
        Log.v(TAG, "initFragment");
        ((MainActivity) getActivity()).setActionbarTitle(getString(R.string.notifications));

        // A null start date is the first-load path, which does full setup and a network request. A
        // set date reuses the already loaded notificationsList and only filters it by period,
        // without a request.
        if (((MainActivity)getActivity()).getInitDate() == null){
            setupSwipeToRefresh();
            initRecyclerView();
            setupScrollListener(recyclerView, mLayoutManager);
            requestNotifications();

        }
        else {
            // On this path initRecyclerView may not have run on this instance, so the list can
            // still be null; an empty list ends in the empty view through setupRecycler.
            if (notificationsList == null) {
                notificationsList = new ArrayList<>();
            }
            // Only a layout manager is attached here; the device adapters and lists built in
            // initRecyclerView are not created on this path.
            mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            setupSwipeToRefresh();
            setupScrollListener(recyclerView, mLayoutManager);
            filterNotifications();
        }
    }

    /**
     * Keeps notifications strictly after dateIni and strictly before the day after dateEnd, so the
     * whole end day is included. If either period date fails to parse, or any notification timestamp does, it
     * returns and leaves the list on screen unchanged.
     */
    private void filterNotifications() {
        List<Notification> recyclerNotificationsList;
        recyclerNotificationsList = new ArrayList<>();
        // MainActivity's period strings must match this date-only pattern, or the parse below
        // fails and the method returns.
        SimpleDateFormat outputFormatOnlyDate = new SimpleDateFormat(getString(R.string.date_parser_only_date),
                Locale.getDefault());
        try {
            dateIni = outputFormatOnlyDate.parse(((MainActivity)getActivity()).getInitDate());
            dateEnd = outputFormatOnlyDate.parse(((MainActivity)getActivity()).getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        SimpleDateFormat outpuFormatServer = new SimpleDateFormat(getString(R.string.date_parser_from_server),Locale.getDefault());
        // Worked example: if dateEnd is midnight of day 10, dateEndExclusive becomes midnight of
        // day 11, so a notification at 23:30 on day 10 passes. One at exactly dateIni is dropped
        // because after() is strict.
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(dateEnd);
        // Calendar.add rolls across month and year ends, so the last day of a month becomes day 1
        // of the next.
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        Date dateEndExclusive = endCalendar.getTime();


        for(Notification notification : notificationsList ){
            Date dateNotif = null;

            try {
                dateNotif = outpuFormatServer.parse(notification.getNot_datetime());
                if (dateNotif.before(dateEndExclusive) &&  dateNotif.after(dateIni))  {
                    recyclerNotificationsList.add(notification);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
        }
        setupRecycler(recyclerNotificationsList);
    }

    /**
     * Swipe-to-refresh is allowed only while item 0 is fully visible, so a downward drag in
     * mid-list scrolls instead. findFirstCompletelyVisibleItemPosition returns -1 when no item is
     * fully visible, which also disables it.
     */
    private void setupScrollListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {
        if(recyclerView != null){
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    swipeRefreshLayout.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            });
        }
    }

    private void setupSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(getMainColor());
        // A pull only clears the refreshing state again; it does not call requestNotifications.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the loading state before the request starts. NotificationsFragment_ overrides both
     * methods, checking the UI thread here and moving the background part onto an executor.
     */
    protected void requestNotifications() {
        showProgress();
        requestNotificationsBackground();
    }

    /**
     * During a swipe refresh that spinner is already the indicator, so the centred progress bar is
     * not shown and the list stays visible.
     */
    private void showProgress() {
        if (!swipeRefreshLayout.isRefreshing()) {
            progress.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    protected void requestNotificationsBackground() {
        // The request needs the gen token from the cached login response, the backend version and
        // the auth token; the last argument is passed as null.
        String genToken = LocalCacheUtils.getFromCache(
                                getActivity().getApplicationContext(),
                                APILoginTO.class).getApiLogin().getGen_token();
        UserServices dashboardServices = ServiceLocator.getInstance().getService(UserServices.class);
        Call<NotificationsTO> call = dashboardServices.getUserNotificationHist(
                                                                genToken,
                                                                ApplicationUtils.getBackendWebservicesVersion(getActivity()),
                                                                getAuthToken(),
                                                                null);
        // On Android, Retrofit 2 delivers these callbacks on the main thread by default, which is
        // what lets the handlers below touch views.
        Callback<NotificationsTO> callback = new Callback<NotificationsTO>() {
            @Override
            public void onResponse(Call<NotificationsTO> call, Response<NotificationsTO> response) {
                // In Retrofit 2, body() is null for a non-successful HTTP response, so that case
                // is shown as an error instead of an empty result.
                if (!response.isSuccessful()) {
                    // message() is the HTTP reason phrase; it reaches the user through
                    // processErrorMessage.
                    onRequestError(new Exception(response.message()));
                    return;
                }
                requestNotificationsPost(response.body());
            }

            @Override
            public void onFailure(Call<NotificationsTO> call, Throwable error) {
                onRequestError(error);
            }
        };
        // enqueue returns at once; the result arrives later through the callback.
        call.enqueue(callback);
    }

    protected void requestNotificationsPost(NotificationsTO result) {
        // The response can arrive after the fragment is detached; without this guard getActivity()
        // would be null below.
        if(isAdded()) {
            hideProgress();
            final FragmentActivity activity = getActivity();
            // Rebuilds the action bar menu through onCreateOptionsMenu now that data has arrived.
            getActivity().invalidateOptionsMenu();
            // A null body, a null list and an empty list all show the empty view and leave
            // notificationsList and the caches as they were.
            if (result == null || result.getNotification_list() == null
                        || result.getNotification_list().isEmpty()) {
                Log.i(TAG, "post nok");
                showEmptyView();

            } else {
                networkErrorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                notificationsTO = result;
                if (notificationsList == null){
                    notificationsList = new ArrayList<>();
                }
                // Clear plus addAll replaces the contents in place, so the field keeps the same
                // list object.
                notificationsList.clear();
                notificationsList.addAll(result.getNotification_list());
                // Cached twice: once briefly under its type, and once permanently under
                // "LAST_DASHBOARD_LIST", the key startNotificationFilterActivity checks before it
                // opens the filter screen.
                LocalCacheUtils.addOrUpdateCache(activity, result, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
                LocalCacheUtils.addOrUpdateUniqueCache(activity, result, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");

                // Cutoff is one month before now; for example, if now is day 15 at noon, only
                // notifications strictly after day 15 at noon of the previous month are shown.
                // From a day 31, Calendar clamps to the last day of the shorter month.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -1);

                Date filterDate = calendar.getTime();
                // Despite the variable name, this uses the server timestamp pattern, because it
                // parses notification times.
                SimpleDateFormat outputFormatOnlyDate = new SimpleDateFormat(getString(R.string.date_parser_from_server),Locale.getDefault());
                outputFormatOnlyDate.format(filterDate);

                Date notifDate = null;
                List<Notification> notifications;
                notifications = new ArrayList<>();
                for(Notification notification : notificationsList ){
                    try {
                        notifDate = outputFormatOnlyDate.parse(notification.getNot_datetime());
                        if (notifDate.after(filterDate)) {
                            notifications.add(notification);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // One unparseable timestamp returns before setupRecycler; the progress bar
                        // is already hidden, so the previous adapter stays on screen.
                        return;
                    }
                }

                setupRecycler(notifications);

            }
        }
    }

    /**
     * The parameter shadows the field, so the adapter shows only the filtered list passed in. A
     * new adapter is built on every call, and an empty list switches to the empty view.
     */
    private void setupRecycler(List<Notification> notificationsList) {
        hideProgress();
        networkErrorContainer.setVisibility(View.GONE);
        mNotificationAdapter = new NotificationListAdapter(getBaseActivity(), notificationsList);
        recyclerView.setAdapter(mNotificationAdapter);
        if (notificationsList.size() == 0){
            showEmptyView();
        }else {
            hideEmptyView();
        }
    }

    /**
     * The callback always passes a Throwable or Exception, so it resolves to the Throwable
     * overload below. Both overloads stop a running swipe refresh and then show the error.
     */
    protected void onRequestError(final RetrofitError error) {
        if(isAdded()){
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            showNetworkErrorMsg(error);
        }
    }

    protected void onRequestError(final Throwable error) {
        if(isAdded()){
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            showNetworkErrorMsg(error);
        }
    }

    /**
     * This overload hands only the localized message text to processErrorMessage, while the
     * RetrofitError overload passes the error object itself.
     */
    private void showNetworkErrorMsg(Throwable error){
        Log.e(TAG, "requestNotificationList", error);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error.getLocalizedMessage()));
    }

    private void showNetworkErrorMsg(RetrofitError error){
        Log.e(TAG, "requestNotificationList", error);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error));
    }

    /**
     * Mirrors showProgress: a running swipe refresh is stopped; otherwise the centred progress bar
     * is swapped for the list.
     */
    private void hideProgress() {
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }else {
            progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only on the first-load path; the new empty notificationsList drops anything held before
     * the request completes.
     */
    private void initRecyclerView() {
        groupedDevicesHash = new HashMap<Dashboard, List<Device>>();
        ungroupedAdapterItems = new ArrayList<Device>();
        groupedAdapterItems = new ArrayList<Object>();

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        mUngroupedAdapter = new DeviceListAdapter(ungroupedAdapterItems);
        mGroupedAdapter = new DeviceGroupedListAdapter(groupedAdapterItems);
        notificationsList = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_filter_notification:
                ((MainActivity)getActivity()).setNullDates();
                startNotificationFilterActivity();
                break;
            case R.id.action_period_notification:
                startNotificationPeriod();
                break;
        }

        // The super call runs for handled items as well, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    private void startNotificationFilterActivity() {
        // The filter screen opens only once requestNotificationsPost has written this permanent
        // cache entry after a non-empty response; otherwise a generic error is shown.
        Object ob = LocalCacheUtils.getFromCache(getContext(), DashboardsTO.class, "LAST_DASHBOARD_LIST");
        if (ob != null) {
            Intent filterActivityIntent = new Intent(getActivity(), NotificationFiltersActivity_.class);
            // The current filter travels back to the screen: the user filter as int extra 1, the
            // dashboard filter as the list of chosen ids.
            if (userFilter==1){
                filterActivityIntent.putExtra("extra_filter_user", 1);
            }
            if (dashboardsFilter==1){
                filterActivityIntent.putStringArrayListExtra("extra_filter_dashboard", dashboards);
            }
            startActivityForResult(filterActivityIntent, REQUEST_FILTERS);
        }else {
            showGenericErrorMessage();
        }
    }

    private void startNotificationPeriod(){


        PeriodSelectorDialogFragment periodSelectorDialogFragment;
        // With a period already held by MainActivity, the dialog starts from it; otherwise it gets
        // only the device time zone.
        if (((MainActivity)getActivity()).getInitDate() != null) {
            periodSelectorDialogFragment = PeriodSelectorDialogFragment.newInstance(
                   TimeZone.getDefault().getID(),
                    ((MainActivity)getActivity()).getInitDate(),
                    ((MainActivity)getActivity()).getEndDate());
        }else {
            periodSelectorDialogFragment =
                    PeriodSelectorDialogFragment.newInstance(
                            TimeZone.getDefault().getID());
        }
        // This method only shows the dialog under the "PeriodSelectorDialog" tag; the chosen
        // period is not read here.
        periodSelectorDialogFragment.show(getFragmentManager(), "PeriodSelectorDialog");
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the filter request is handled here; super is called for every request code.
        if(requestCode == REQUEST_FILTERS) {
            processNotificationsFilter(resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A cancelled result is ignored. A non-null dashboard list wins over the user flag. An empty
     * dashboard list changes nothing and shows no error. A result with neither extra shows the
     * generic error.
     */
    private void processNotificationsFilter(int resultCode, Intent data) {
        if (resultCode == getActivity().RESULT_OK){

            if(data.getStringArrayListExtra("extra_filter_dashboard") != null){
                dashboards = data.getStringArrayListExtra("extra_filter_dashboard");
                if (dashboards.size()!=0){
                    dashboardsFilter = 1;
                    userFilter = 0;
                    applyFilters(dashboards);
                }
            } else if (data.getIntExtra("extra_filter_user", 0) == 1) {
                dashboardsFilter = 0;
                userFilter = 1;
                applyUserFilters();
            } else {
                showGenericErrorMessage();
            }
        }
    }

    /**
     * Keeps only notifications whose target type is the string "0"; all others are hidden until a
     * new filter or load.
     */
    private void applyUserFilters() {
        List<Notification> notifications;
        notifications = new ArrayList<>();

        for(Notification notification : notificationsList ){
            if(notification.getTarget_type().equals("0")) {
                notifications.add(notification);
            }
        }
        setupRecycler(notifications);
    }

    /**
     * The outer loop runs over dashboard ids, so output is grouped in id order. For ids [B, A] and
     * notifications [a1 for A, b1 for B], the result is [b1, a1]. A repeated id adds its
     * notifications twice.
     */
    private void applyFilters(ArrayList<String> dashboards) {
        List<Notification> notifications;
        notifications = new ArrayList<>();

        for(String dsh : dashboards ){
            for(Notification notification : notificationsList ) {
                if (notification.getTarget_id().equals(dsh)) {
                    notifications.add(notification);
                }
            }
        }

        setupRecycler(notifications);
    }

    // ----------------------------------------------------------
    // CALLBACK METHODS
    // ----------------------------------------------------------

    // UI Events

    public void onEvent(UIThreadOnClickBtnNewDevice event){
        // Event handler found by EventBus's onEvent naming rule; opens device selection for
        // installation.
        startActivity(SelectDeviceForInstallationActivity.from(getActivity()));
    }

    // ----------------------------------------------------------
    // OTHER METHODS
    // ----------------------------------------------------------

    private void showEmptyView(){
        // The empty view and the list are shown one at a time, and hideEmptyView reverses this.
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
        //Check if there is a sticky event to know if the UI should be refreshed
        StickyRefreshUI stickyRefreshUI = EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);
        if(stickyRefreshUI != null) {

            Log.v(TAG, "Sticky event found");
            // "Consume" the sticky event by removing it
            requestNotifications();
            EventBus.getDefault().removeStickyEvent(StickyRefreshUI.class);
        } else {
            Log.v(TAG, "Sticky event not found");
        }
    }

}
