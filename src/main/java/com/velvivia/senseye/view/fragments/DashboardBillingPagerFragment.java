/*
 * Shows the user's dashboards as pages of a ViewPager with a dot indicator, a progress bar,
 * pull-to-refresh and a network error panel. Loading starts in initFragment, which runs once the
 * views are bound, and always passes through requestDashboards. That method uses a cached
 * DashboardsTO when allowed and present; otherwise requestDashboardsBackground fetches one from
 * DashboardServices. Success ends in requestDashboardsPost, which caches the list, rebuilds the
 * pager and restores the selected page; failure ends in onRequestError, which shows the error
 * panel. mPage carries the selected page across page changes, reloads and saved state, and a
 * StickyRefreshUI sticky event or a delete/update event forces a reload that skips the cache.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.StickyRefreshUI;
import com.velvivia.senseye.events.UIThreadOnItemDeletedOrUpdated;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.DashboardBillingManagerPagerAdapter;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardBillingPagerFragment extends BaseBusFragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = "DashboardBillingPagerFragment";

    /**
     * Bundle key under which onSaveInstanceState stores mPage, the selected page index.
     */
    private static final String NUM_FRAGMENTS = "fragments";

    ViewPager mPager;

    DotsIndicator indicator;

    ProgressBar progress;

    View networkErrorContainer;

    WBTextView tvNetworkError;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Index of the selected dashboard page: set by onPageSelected and requestDashboardsPost, reset
     * to 0 on forced reloads, and saved and restored when the fragment is recreated.
     */
    private int mPage;

    /**
     * Last list shown in the pager, which updateTitle reads; it is nulled when a dashboard is
     * deleted.
     */
    private DashboardsTO dashboardsTO;

    /**
     * Builds the subclass DashboardBillingPagerFragment_, because only that subclass assigns the
     * view fields and calls initFragment.
     */
    public static DashboardBillingPagerFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        DashboardBillingPagerFragment_ fragment = new DashboardBillingPagerFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    public static final String ARG_PAGE = "ARG_PAGE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment resumes on the page saved by onSaveInstanceState; a fresh one
        // starts on the first page.
        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt(NUM_FRAGMENTS);
        } else {
            mPage = 0;
        }
    }

    /**
     * Requires the view fields to be bound first. When a StickyRefreshUI event is pending, loading
     * is left to onResume, which reloads from the network; otherwise the cache may answer.
     */
    void initFragment() {
        setupSwipeToRefresh();

        mPager.addOnPageChangeListener(this);

        StickyRefreshUI stickyEvent = EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);

        if (stickyEvent == null) {
            Log.v(TAG, "requestDashboards onCreate " + mPage);
            requestDashboards(mPage);
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        StickyRefreshUI stickyEvent = EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);

        // A pending StickyRefreshUI forces a network reload of page 0; the event is then removed
        // so the next resume does not reload again.
        if (stickyEvent != null) {
            Log.v(TAG, "Sticky event found");
            mPage = 0;
            Log.v(TAG, "requestDashboards onResume " + mPage);
            requestDashboards(false, mPage);
            EventBus.getDefault().removeStickyEvent(StickyRefreshUI.class);
        } else {
            Log.v(TAG, "Sticky event not found");
        }
    }

    /**
     * Cache-first load, used for the initial display from initFragment.
     */
    protected void requestDashboards(int lastSelection) {
        requestDashboards(true, lastSelection);
    }

    /**
     * Shows the progress bar before taking either path. With cache reads allowed, a non-null
     * cached DashboardsTO is shown without any network call. A null cache entry, or
     * tryToReadFromCache false, falls through to the network request. For example, initFragment
     * passes true, while onResume and onEvent pass false to force fresh data.
     */
    protected void requestDashboards(boolean tryToReadFromCache, int lastSelection) {
        Log.v(TAG, "requestDashboards. fromCache: " + tryToReadFromCache + " lastSelection: " + lastSelection);
        showProgress();
        if (tryToReadFromCache) {
            DashboardsTO storedDashboardsTO = LocalCacheUtils.getFromCache(getActivity(), DashboardsTO.class);
            // The field is overwritten even when the cache is empty, so it can be null here until
            // a response arrives.
            dashboardsTO = storedDashboardsTO;
            if (dashboardsTO != null) {
                requestDashboardsPost(dashboardsTO, lastSelection);
                return;
            }
        }

        requestDashboardsBackground(lastSelection);
    }

    private void setupSwipeToRefresh() {
        // A pull always refetches from the network and lands on the first page, discarding the
        // current selection.
        swipeRefreshLayout.setColorSchemeColors(getMainColor());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDashboardsBackground(0);
            }
        });
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.GONE);
    }

    protected void requestDashboardsBackground(final int lastSelection) {
        Log.v(TAG, "requestDashboardsBackground");
        DashboardServices dashboardServices = ServiceLocator.getInstance().getService(DashboardServices.class);
        APILoginTO apiLoginTO = null;
        if (getActivity() != null) {
            apiLoginTO = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);
        }
        // Uses the token from the cached login, or an empty string when there is no login or no
        // token; the request is sent either way.
        String authToken = (apiLoginTO != null && apiLoginTO.getApiLogin() != null && apiLoginTO.getApiLogin().getGen_token() != null) ? apiLoginTO.getApiLogin().getGen_token() : "";
        // Callbacks arrive asynchronously, and each path ends in requestDashboardsPost or
        // onRequestError, which both hide the progress bar.
        dashboardServices.getDashboards(authToken, "v3").enqueue(new Callback<DashboardsTO>() {
            @Override
            public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
                // An unsuccessful HTTP response has a null body() and is shown as a network error.
                if (!response.isSuccessful()) {
                    onRequestError(response.message());
                    return;
                }
                requestDashboardsPost(response.body(), lastSelection);
            }

            @Override
            public void onFailure(Call<DashboardsTO> call, Throwable t) {
                // Transport failures and failures while building the request or reading the
                // response report the throwable's localized message.
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Does nothing once the fragment is detached, so late responses are dropped. A non-null,
     * non-empty list enables dashboards in MainActivity and is cached twice: once for one minute,
     * and once indefinitely under "LAST_DASHBOARD_LIST". A null or empty list disables dashboards
     * instead. The progress bar is hidden in both cases.
     */
    protected void requestDashboardsPost(DashboardsTO dashboardsTO, int lastSelection) {
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            if (dashboardsTO != null
                    && dashboardsTO.getDashboards() != null
                    && !dashboardsTO.getDashboards().isEmpty()) {
                enableDashboards();
                LocalCacheUtils.addOrUpdateCache(activity, dashboardsTO, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
                LocalCacheUtils.addOrUpdateUniqueCache(activity, dashboardsTO, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");
                this.dashboardsTO = dashboardsTO;
                // mPage must be set before changeTitle, which reads it as the index of the title
                // to show.
                mPage = lastSelection;
                setupViewPager(dashboardsTO);
                changeTitle(dashboardsTO);
                // Runs after the new adapter is set, since the pager can only select a page its
                // adapter provides.
                mPager.setCurrentItem(lastSelection);
            } else {
                disableDashboards();
            }
            hideProgress();
        }
    }

    /**
     * Both helpers cast the host to MainActivity, so the fragment must be hosted by that activity.
     */
    private void disableDashboards() {
        ((MainActivity) getActivity()).disableDashboards();
    }

    private void enableDashboards() {
        ((MainActivity) getActivity()).enableDashboards();
    }

    /**
     * Titles the action bar with the name at index mPage; for example, mPage 1 shows the second
     * dashboard's name.
     */
    private void changeTitle(DashboardsTO dashboards) {
        if (isAdded()) {
            if (!dashboardsTO.getDashboards().isEmpty()) {
                Log.v(TAG, "changeTitle: " + dashboards.getDashboards().get(mPage).getName());
                ((MainActivity) getActivity()).setActionbarTitle(dashboards.getDashboards().get(mPage).getName());
            }
        }
    }

    private void setupViewPager(DashboardsTO dashboards) {
        networkErrorContainer.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        // A new adapter is built on every load, so the pages follow the latest list; the indicator
        // is re-attached to track it.
        mPager.setAdapter(new DashboardBillingManagerPagerAdapter(getActivity(), getChildFragmentManager(), dashboards));
        indicator.attachViewPager(mPager);
    }

    /**
     * Posts to the UI thread and re-checks isAdded there, since the fragment may detach before the
     * Runnable runs.
     */
    protected void onRequestError(final RetrofitError error) {
        Log.e(TAG, "getDashboardsError", error);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    hideProgress();
                    showNetworkErrorMsg(error);
                }
            }
        });
    }

    /**
     * Same as the RetrofitError variant, but returns early when the fragment has no activity.
     */
    protected void onRequestError(final String error) {
        Log.e(TAG, "getDashboardsError");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // hideProgress makes the pager visible, so showNetworkErrorMsg must run after
                    // it to hide the pager again and leave only the error panel.
                    hideProgress();
                    showNetworkErrorMsg(error);
                }
            }
        });
    }

    private void showNetworkErrorMsg(RetrofitError e) {
        Log.e(TAG, "requestDashboards", e);
        // The error panel replaces both the progress bar and the pager; its text comes from
        // ApplicationUtils.processErrorMessage rather than the raw error.
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);

        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), e));
    }

    private void showNetworkErrorMsg(String e) {
        Log.e(TAG, "requestDashboards " + e);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);

        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), e));
    }

    /**
     * Also ends a swipe refresh, so both the pull spinner and the progress bar stop; the pager is
     * shown even when the list was empty.
     */
    private void hideProgress() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        progress.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeping mPage in step with the pager lets onSaveInstanceState and changeTitle use the page
     * the user is on.
     */
    @Override
    public void onPageSelected(int position) {
        updateTitle(position);
        this.mPage = position;
    }

    /**
     * Titles the action bar and tracks a screen view; for a dashboard named Sales, the tracked
     * screen is "Sales Dashboard Screen".
     */
    private void updateTitle(int position) {
        if (dashboardsTO != null &&
                dashboardsTO.getDashboards() != null &&
                dashboardsTO.getDashboards().get(position) != null) {
            ((MainActivity) getActivity()).setActionbarTitle(dashboardsTO.getDashboards().get(position).getName());
            Log.v(TAG, "updateTitle: " + dashboardsTO.getDashboards().get(position).getName());
            trackScreenView(dashboardsTO.getDashboards().get(position).getName() + " Dashboard Screen");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * On delete, the shown page may be gone, so the cache is cleared and the reload starts at page
     * 0. On update, the current page is kept; for example, page 2 stays selected after the reload.
     * Either way the network is queried, never the cache.
     */
    public void onEvent(UIThreadOnItemDeletedOrUpdated event) {

        int lastSelection = 0;

        if (!event.isUpdate) {
            Log.v(TAG, "Event is delete. Removing dashboards cache");
            LocalCacheUtils.clearDashboardCache(getActivity());
            dashboardsTO = null;
            mPage = 0;
        }

        if (event.isUpdate) {
            lastSelection = mPager.getCurrentItem();
        }

        Log.v(TAG, "Managing item deleted event. lastSelection " + lastSelection + " isUpdate: " + event.isUpdate);
        requestDashboards(false, lastSelection);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(NUM_FRAGMENTS, mPage);
        super.onSaveInstanceState(outState);
    }
}
