/*
 * Shows the user's dashboards in a swipe-to-refresh list that can be reordered by drag and drop.
 * Once the views are bound, initFragment sets up the RecyclerView and fills its backing list from
 * the local cache. It then either shows that cached list or fetches a new one from
 * DashboardServices using the cached login token. A successful fetch refills the shared
 * mAdapterList, caches the result for one minute and with no expiry, and creates the adapter and
 * touch helper if they are missing. A finished drag arrives as a UIThreadOnItemSwap bus event,
 * which sends the new id order to the server and clears the cached list on reply.
 */
package com.velvivia.senseye.view.fragments;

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
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.DashboardBillingListAdapter;
import com.velvivia.senseye.view.components.dragndrop.SimpleItemTouchHelperCallback;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardBillingListFragment extends BaseBusFragment {
		
	public static final String TAG = "DashboardBillingListFragment";
	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply with it scrolls to the top and
	 * reloads the list.
	 */
	private final static int REQUEST_NEW_DASHBOARD = 10;
	
	/**
	 * Set from the layout by the subclass's view binding before initFragment runs, and set back to
	 * null when the view is destroyed.
	 */
	RecyclerView recyclerView;
	
	ProgressBar progress;
	
	View networkErrorContainer;
	
	WBTextView tvNetworkError;
	
	SwipeRefreshLayout swipeRefreshLayout;
	
	private LinearLayoutManager mLayoutManager;	
	private DashboardBillingListAdapter mAdapter;	
	/**
	 * Single backing list handed to the adapter. initRecyclerView replaces it once for each new
	 * view; after that it is only cleared and refilled.
	 */
	private List<Dashboard> mAdapterList;
	
	/**
	 * Last list taken from cache or server; initFragment uses it to decide whether a network
	 * request is needed.
	 */
	private DashboardsTO dashboardsTO;
		
	public DashboardBillingListFragment(){		
	}
	
	public static DashboardBillingListFragment newInstance() {
		Bundle args = new Bundle();
		
		// Creates the subclass, not this class, so the view fields get bound and initFragment gets
		// called once the view exists.
		DashboardBillingListFragment f = new DashboardBillingListFragment_();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the billing action is missing.
		setHasOptionsMenu(true);
		
		trackScreenView("Dashboard List Screen");
	}
	
	/**
	 * Order matters: initRecyclerView must create mAdapterList before loadDashboards fills it, and
	 * setupRecycler needs that filled list. The cached list is shown only when it holds a
	 * dashboards array; otherwise a request is sent.
	 */
	void initFragment(){
		Log.v(TAG, "initBillingListFragment");
		
		//init recycler view
		initRecyclerView();
		
		//load dashboards
		loadDashboards();
		
		//setup swipe to refresh
		setupSwipeToRefresh();
		
		//setup scroll listener
		setupScrollListener(recyclerView, mLayoutManager);
		
		//set action bar title
		MainActivity activity = (MainActivity) getActivity();
		// The cast requires this fragment to be hosted by MainActivity.
		activity.setActionbarTitle(getString(R.string.dashboards)); 
		
		//if have a dashboard stored
		if(dashboardsTO != null && dashboardsTO.getDashboards() != null){
			//setup recycler view with cache data
			setupRecycler();
			setupDragDrop();
		}else{
			//request dashboards
			requestDashboards();
		}
		
	}
	
	/**
	 * Setup swipe to refresh
	 */
	private void setupSwipeToRefresh(){
		swipeRefreshLayout.setColorSchemeColors(getMainColor());
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestDashboards();
			}
		});
	}
	
	/**
	 * Setup scroll listener to disable swipe to refresh when list is scrolled
	 * @param recyclerView
	 * @param layoutManager
	 */
	private void setupScrollListener(RecyclerView recyclerView, final LinearLayoutManager layoutManager){
		if(recyclerView != null){
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// Pull-to-refresh is allowed only while the first row is fully visible. For
					// example, when row 3 is at the top, a downward gesture scrolls the list
					// instead. A result of -1 (no fully visible row) also disables it.
					swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);                	
				}
			});
		}
	}
	
	/**
	 * Sends the dashboard ids, in the list's order, with the cached token; the subclass runs this
	 * on a background executor. Any response, even a non-2xx one, counts as success.
	 */
	protected void changeItemsOrderBackground(List<Dashboard> items) {
		APILoginTO apiloginTO =  LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);
		String token = apiloginTO.getApiLogin().getGen_token();
		DashboardServices service = ServiceLocator.getInstance().getService(DashboardServices.class);
		service.changeDashboardOrder(token, ApplicationUtils.getBackendWebservicesVersion(getActivity()), createDashboardsIdsArray(items))
		.enqueue(new Callback<DefaultReponseTO>() {
			
			@Override
			public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
				changeItemsOrderPost();
			}
			
			@Override
			public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
				onRequestError(t.getLocalizedMessage());
			}
		});
	}
	
	protected void changeItemsOrderPost() {
		//changed the order, clear the cache 
		Log.i(TAG, "Changed order!");
		// With this entry gone, the next loadDashboards finds nothing, so initFragment asks the
		// server for the new order.
		LocalCacheUtils.clearCache(getActivity(), DashboardsTO.class);
	}

	/**
	 * Used for the first load when there is no cache, for pull-to-refresh and after a dashboard is
	 * added. Shows progress first and reports a null body or a transport failure through
	 * onRequestError.
	 */
	private void requestDashboards(){
		showProgress();
		DashboardServices service = ServiceLocator.getInstance().getService(DashboardServices.class);		
		
		// Captured once so the callback uses the activity that was current when the request was
		// made.
		final Context ctx = getActivity();
		
		APILoginTO apiloginTO =  LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);
		String token = apiloginTO.getApiLogin().getGen_token();
		
		service.getDashboards(token, ApplicationUtils.getBackendWebservicesVersion(ctx)).enqueue(new Callback<DashboardsTO>() {

			@Override
			public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
				hideProgress();
				
				// The body is null for a non-2xx reply. The progress is hidden and an error message
				// is shown then.
				DashboardsTO dashboardsTO = response.body();
				
				//save dashboards
				if(dashboardsTO != null && dashboardsTO.getDashboards() != null){
					DashboardBillingListFragment.this.dashboardsTO = dashboardsTO;
					
					//setup recycler view
					mAdapterList.clear();
					mAdapterList.addAll(DashboardBillingListFragment.this.dashboardsTO.getDashboards());
					// loadDashboards reads the one-minute entry; the entry under
					// LAST_DASHBOARD_LIST is never read in this class.
					LocalCacheUtils.addOrUpdateCache(ctx, DashboardBillingListFragment.this.dashboardsTO, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE); //save for 1 minute
					LocalCacheUtils.addOrUpdateUniqueCache(ctx, DashboardBillingListFragment.this.dashboardsTO, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");
					setupRecycler();
					setupDragDrop();
				}else{
					onRequestError(response.message());
				}
			}

			@Override
			public void onFailure(Call<DashboardsTO> call, Throwable t) {
				onRequestError(t.getLocalizedMessage());
			}
		});
	}
	
	private void hideProgress(){
		// Stops whichever indicator is active: the spinner from a pull, or the centre progress
		// bar.
		if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
		progress.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}
	
	private void showProgress(){
		// During a pull the layout already shows its own spinner, so the centre bar is shown only
		// for loads that did not come from a pull.
		if(!swipeRefreshLayout.isRefreshing()) progress.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}
	
	private void setupRecycler(){
		networkErrorContainer.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		
		// The adapter is built once per view around mAdapterList. Later loads must clear and refill that
		// same list, never replace it, or the adapter keeps showing the old one.
		if(mAdapter == null){
			//init adapter
			mAdapter = new DashboardBillingListAdapter(getBaseActivity(), mAdapterList);
			recyclerView.setAdapter(mAdapter);
		}else{
			//update data using adapter
			mAdapter.notifyDataSetChanged();
		}
	}
		
	private void setupDragDrop(){
		// Created once per view; attaching a second helper would handle each drag twice.
		if(touchHelper == null){   	   	
			//init drag & drop
			ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
			// The helper wraps mAdapter, so setupRecycler must run first; both callers call it
			// right after setupRecycler.
			touchHelper = new ItemTouchHelper(callback);
			touchHelper.attachToRecyclerView(recyclerView);
		}
	}
	
	/**
	 * A missing entry, or one without a dashboards array, leaves the list empty, and initFragment
	 * then requests the server.
	 */
	private void loadDashboards(){
					
		//load cached data
		dashboardsTO = LocalCacheUtils.getFromCache(getActivity(), DashboardsTO.class);

		//set data using adapter list
		if(dashboardsTO != null && dashboardsTO.getDashboards() != null){
			mAdapterList.clear();
			mAdapterList.addAll(dashboardsTO.getDashboards());
		}
		
	}
	
	private void initRecyclerView(){
		// Set the layout manager of the RecyclerView
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		
		//init list
		mAdapterList = new ArrayList<>();
		mAdapter = null;
		touchHelper = null;
	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.dashboards_billing_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final FragmentActivity ctx = getActivity();
		
		switch (item.getItemId()) {
		case R.id.action_dashboard_billing:
			((MainActivity)ctx).showDashboardBillingFragment();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private ItemTouchHelper touchHelper;
	
	public void onEventMainThread (UIThreadOnItemSwap event) {
		Log.i(TAG, "UIThreadOnItemSwap");
		
		//swipe enabled
		swipeRefreshLayout.setEnabled(true);
		
		// The full rebind runs 200 ms later on the main thread's looper, while the order is sent
		// right away below.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		}, 200);
		// Sends the ids in the order getItems() returns them.
		changeItemsOrderBackground(mAdapter.getItems());

	}
	
	public void onEventMainThread (UIThreadOnItemMove event) {
		Log.i(TAG, "UIThreadOnItemMove");
		
		//disable swipe
		swipeRefreshLayout.setEnabled(false);
	}
	
	protected void onRequestError(RetrofitError error) {
		Log.e(TAG, "onRequestError", error);
		if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
		showNetworkErrorMsg(error);
	}
	
	protected void onRequestError(String error) {
		Log.e(TAG, "onRequestError " + error);
		// Stops a running pull spinner, then replaces the list with the error message.
		if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
		showNetworkErrorMsg(error);
	}
	
	/**
	 * Keeps list order: for example, dashboards with ids A, B and C give [A, B, C], and an empty
	 * list gives an empty array.
	 */
	protected String[] createDashboardsIdsArray(List<Dashboard> payload) {
		String[] itemIds = new String[payload.size()];
		for (int i = 0; i < payload.size(); i++) {
			itemIds[i] = payload.get(i).getIdDashboard();
		}
		return itemIds;
	}
	
	private void showNetworkErrorMsg(RetrofitError error){
		Log.e(TAG, "showNetworkErrorMsg", error);
		// Hides both the progress bar and the list, so only the error container stays visible
		// until setupRecycler hides it again.
		networkErrorContainer.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error));
	}
	
	private void showNetworkErrorMsg(String error){
		Log.e(TAG, "showNetworkErrorMsg " + error);
		networkErrorContainer.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
		//request to add new dashboard\edit dashboard and added\edited successfully?
		if(requestCode == REQUEST_NEW_DASHBOARD && resultCode == FragmentActivity.RESULT_OK){
			
			//scroll to top
			if(recyclerView != null) recyclerView.smoothScrollToPosition(0);
		
			//re-request dashboards
			requestDashboards();
		}
		
	}
}
