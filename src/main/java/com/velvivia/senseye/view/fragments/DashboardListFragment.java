/*
 * Shows the user's dashboards in a reorderable list with pull-to-refresh. When the view is ready,
 * initFragment resets the list state, fills it from the local cache, and either shows that at once
 * or fetches from DashboardServices. A successful fetch refills the shared mAdapterList in place,
 * refreshes the cache, and attaches the adapter and drag-and-drop helper once per view. Drag
 * events switch pull-to-refresh off and back on; after a drop, the new id order is sent to the
 * server and the cached list is cleared. Failures replace the list with an error panel, and a
 * successful dashboard creation triggers a reload.
 */
package com.velvivia.senseye.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.UIThreadOnItemMove;
import com.velvivia.senseye.events.UIThreadOnItemSwap;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.NewEditDashboardActivity_;
import com.velvivia.senseye.view.activities.SelectDeviceForInstallationActivity;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.DashboardListAdapter;
import com.velvivia.senseye.view.components.dragndrop.SimpleItemTouchHelperCallback;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardListFragment extends BaseBusFragment {

    public static final String TAG = "DashboardListFragment";
    /**
     * Request code passed to startActivityForResult for dashboard creation. onActivityResult
     * reloads only when it sees this code.
     */
    private static final int REQUEST_NEW_DASHBOARD = 10;

    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;
    @ViewById(R.id.progress)
    ProgressBar progress;

    @ViewById(R.id.network_error_container)
    View networkErrorContainer;
    @ViewById(R.id.tv_network_error)
    WBTextView tvNetworkError;
    @ViewById(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayoutManager mLayoutManager;

    /**
     * Backing list shared with mAdapter. It is cleared and refilled in place and reassigned only
     * in initRecyclerView, so the adapter always reads the current data.
     */
    private List<Dashboard> mAdapterList;
    private DashboardListAdapter mAdapter;
    /**
     * Last dashboards taken from the cache or the network. When it is null, or its list is null,
     * initFragment requests from the server.
     */
    private DashboardsTO dashboardsTO;

    /**
     * Non-null once drag-and-drop has been attached to the current RecyclerView.
     */
    private ItemTouchHelper touchHelper;

    /**
     * Instantiates DashboardListFragment_, because only that subclass binds the views and calls
     * initFragment; a plain instance would keep null views.
     */
    public static DashboardListFragment newInstance(){
        Bundle bundle = new Bundle();
        DashboardListFragment fragment = new DashboardListFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the menu stays empty.
        setHasOptionsMenu(true);
        trackScreenView("Dashboard List Screen");
    }

    @AfterViews
    void initFragment(){
        Log.v(TAG, "initFragment");
        initRecyclerView();
        loadDashboards();
        setupSwipeToRefresh();
        setupScrollListener(recyclerView, mLayoutManager);
        ((MainActivity)getActivity()).setActionbarTitle(getString(R.string.dashboards));

        // On a cache miss the dashboards are fetched from the server. On a cache hit they are
        // shown straight away with no network request.
        if(dashboardsTO == null || dashboardsTO.getDashboards() == null){
            requestDashboards();
        } else {
            setupRecycler();
            setupDragDrop();
        }
    }

    private void setupSwipeToRefresh(){
        swipeRefreshLayout.setColorSchemeColors(getMainColor());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always fetches from the server and bypasses the cache.
                requestDashboards();
            }
        });
    }

    private void setupScrollListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager){
        if(recyclerView!=null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Refresh is allowed only while the first item is fully visible, that is, at
                    // the top of the list. When no item is fully visible the call returns
                    // NO_POSITION (-1), which also disables it.
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });
        }
    }

    private void requestDashboards(){
        // Shows progress and hides the list until a response or failure arrives. The views must be
        // bound, because showProgress doesn't null-check them.
        showProgress();
        DashboardServices dashboardServices = ServiceLocator.getInstance().getService(DashboardServices.class);
        final Context ctx = getActivity();
        APILoginTO loginTO = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);
        // Needs a cached login, since the token comes from the APILoginTO held in LocalCacheUtils.
        String gen_token = loginTO.getApiLogin().getGen_token();
        dashboardServices.getDashboards(gen_token, ApplicationUtils.getBackendWebservicesVersion(ctx))
                .enqueue(new Callback<DashboardsTO>() {
                    @Override
                    public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
                        // Retrofit delivers this callback on the Android main thread, so views may
                        // be touched here. hideProgress null-checks each view because the view may
                        // have been destroyed by now.
                        hideProgress();

                        DashboardsTO re = response.body();

                        // With a null body or no dashboards, the progress is hidden and an error
                        // message is shown.
                        if (re != null && re.getDashboards() != null) {
                            dashboardsTO = re;
                            // Updated in place so that the adapter from setupRecycler, which holds
                            // this same list, sees the new data.
                            mAdapterList.clear();
                            mAdapterList.addAll(dashboardsTO.getDashboards());

                            // Stores two copies: one kept for one minute, and a separate entry
                            // keyed "LAST_DASHBOARD_LIST" with infinite duration.
                            LocalCacheUtils.addOrUpdateCache(ctx, dashboardsTO, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
                            LocalCacheUtils.addOrUpdateUniqueCache(ctx, dashboardsTO, LocalCacheUtils.CACHE_DURATION_INFINITE,"LAST_DASHBOARD_LIST");

                            // The response can arrive after onDestroyView has nulled the views. In
                            // that case only the data and the cache are updated.
                            if (recyclerView != null) {
                                setupRecycler();
                                setupDragDrop();
                            }
                        }else{
                            // response.message() is the HTTP status text, for example on a non-2xx
                            // response whose body is null.
                            onRequestError(response.message());
                        }
                    }
                    @Override
                    public void onFailure(Call<DashboardsTO> call, Throwable t) {
                        // Failures that produce no HTTP response end here, such as no connection,
                        // a timeout or a body that can't be converted.
                        onRequestError(t.getLocalizedMessage());
                    }
                });
    }

    private void hideProgress(){
        if(swipeRefreshLayout != null){
            // Stops the pull-to-refresh spinner when the request came from a swipe.
            if(swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }
        if(progress!=null)
            progress.setVisibility(View.GONE);
        if(recyclerView!=null)
            recyclerView.setVisibility(View.VISIBLE);
    }

    private void showProgress(){
        // During a swipe refresh the layout shows its own spinner, so the centre progress bar
        // stays hidden and only one indicator appears.
        if(!swipeRefreshLayout.isRefreshing()){
            progress.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);
    }

    private void setupRecycler(){
        // A previous error panel is hidden once data is shown again.
        networkErrorContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter is built once per view over mAdapterList; later calls only notify it of the in-place
        // change.
        if(mAdapter==null) {
            mAdapter = new DashboardListAdapter(getBaseActivity(), mAdapterList);
            recyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setupDragDrop(){
        // Attached only once per view, so repeated loads don't stack touch helpers. Needs mAdapter, so it
        // must follow setupRecycler.
        if(touchHelper==null){
            ItemTouchHelper.Callback callback =
                    new SimpleItemTouchHelperCallback(mAdapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    private void loadDashboards(){
        // If nothing is cached, dashboardsTO becomes null and mAdapterList stays empty. If the
        // cached object has a null list, dashboardsTO is kept but the list is left untouched.
        dashboardsTO = LocalCacheUtils.getFromCache(getActivity(),
                com.velvivia.senseye.models.DashboardsTO.class);

        if(dashboardsTO!=null && dashboardsTO.getDashboards() != null){
            mAdapterList.clear();
            mAdapterList.addAll(dashboardsTO.getDashboards());
        }
    }

    private void initRecyclerView(){
        // Runs for every new view. A fresh list and null adapter and helper make setupRecycler and
        // setupDragDrop attach new ones to this RecyclerView instead of reusing ones tied to a
        // destroyed view.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapterList = new ArrayList<>();
        mAdapter = null;
        touchHelper = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboards_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        switch (item.getItemId()) {
            case R.id.action_dashboard:
                MainActivity mainActivity = (MainActivity)activity;
                mainActivity.showDashboardFragment();
                break;

            case R.id.action_new_dashboard:
                // The outcome returns through onActivityResult under REQUEST_NEW_DASHBOARD.
                startActivityForResult(new Intent(activity, NewEditDashboardActivity_.class), REQUEST_NEW_DASHBOARD);
                break;

            case R.id.action_new_device:
                Intent installIntent = SelectDeviceForInstallationActivity.from(activity);
                startActivity(installIntent);
                break;
        }

        // Every item, handled above or not, still goes to super, and super's return value is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles UIThreadOnItemSwap. It turns pull-to-refresh back on after UIThreadOnItemMove
     * disabled it, redraws the list after 200 ms, and sends the adapter's current order to the
     * server.
     */
    public void onEventMainThread(UIThreadOnItemSwap event) {
        Log.i(TAG, "UIThreadOnItemSwap");
        swipeRefreshLayout.setEnabled(true);
        // The redraw is posted with a 200 ms delay on the calling thread's Looper rather than run
        // immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        }, 200);

        // getItems gives the adapter's order after the drag, and that order is what the server
        // receives.
        changeItemsOrderBackground(mAdapter.getItems());
    }

    public void onEventMainThread(UIThreadOnItemMove event) {
        Log.i(TAG, "UIThreadOnItemMove");
        // Pull-to-refresh stays off while an item is being moved, so a downward drag isn't taken
        // as a pull to refresh.
        swipeRefreshLayout.setEnabled(false);
    }

    @Background
    protected void changeItemsOrderBackground(List<Dashboard> dashs){
        APILoginTO loginTO = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);
        String gen_token = loginTO.getApiLogin().getGen_token();

        DashboardServices dashboardServices = ServiceLocator.getInstance().getService(DashboardServices.class);
        // The ids are sent in list order, as built by createDashboardsIdsArray.
        dashboardServices.changeDashboardOrder(gen_token, ApplicationUtils.getBackendWebservicesVersion(getActivity()), createDashboardsIdsArray(dashs))
                .enqueue(new Callback<DefaultReponseTO>() {
                    @Override
                    public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                        // Reached for any HTTP response, because Retrofit's onResponse doesn't
                        // check the status code.
                        changeItemsOrderPost();
                    }

                    @Override
                    public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                        onRequestError(t.getLocalizedMessage());
                    }

                });
    }

    protected void changeItemsOrderPost(){
        Log.i(TAG, "Changed order!");
        // Removes the cached DashboardsTO, so the next initFragment finds no cache and fetches the
        // new order from the server.
        LocalCacheUtils.clearCache(getActivity(), DashboardsTO.class);
    }

    /**
     * Overload for Retrofit 1 errors. Unlike the String overload it doesn't null-check
     * swipeRefreshLayout, so it needs a live view.
     */
    protected void onRequestError(RetrofitError retrofitError){
        Log.e(TAG, "onRequestError", retrofitError);
        if(swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        showNetworkErrorMsg(retrofitError);
    }

    protected void onRequestError(String message){
        Log.e(TAG, "onRequestError " + message);
        // After onDestroyView the views are null, so the error is only logged.
        if(swipeRefreshLayout == null)
            return;
        if(swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        showNetworkErrorMsg(message);
    }

    /**
     * Maps dashboards to their ids and keeps their order. For [A with id "7", B with id "3"] the
     * result is {"7", "3"}, and an empty list gives an empty array.
     */
    protected String[] createDashboardsIdsArray(List<Dashboard> dashs){
        String[] staticArray = new String[dashs.size()];
        for(int i = 0; i < dashs.size(); i++){
            Dashboard d = dashs.get(i);
            staticArray[i] = d.getIdDashboard();
        }

        return staticArray;
    }

    private void showNetworkErrorMsg(RetrofitError retrofitError){
        Log.e(TAG, "showNetworkErrorMsg", retrofitError);
        // Hides the list and the progress bar and shows the error panel, with text produced by
        // ApplicationUtils.processErrorMessage.
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        String msg = ApplicationUtils.processErrorMessage(getActivity(), retrofitError);
        tvNetworkError.setText(msg);
    }

    private void showNetworkErrorMsg(String errorMsg){
        Log.e(TAG, "showNetworkErrorMsg "+errorMsg);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), errorMsg));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful creation triggers a reload. Any other result code leaves the list as
        // it is.
        if(requestCode == REQUEST_NEW_DASHBOARD && resultCode == Activity.RESULT_OK){
            // Scrolls to the top before the reload, while the list is still visible.
            if(recyclerView!=null)
                recyclerView.smoothScrollToPosition(0);

            requestDashboards();
        }
    }

}
