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
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.DashboardManagerPagerAdapter;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pager of dashboards. It loads the list from the cache or the network, keeps the selected page
 * across rotation, and reloads when an item changes. The view fields are assigned only by
 * DashboardPagerFragment_.onViewChanged.
 */
public class DashboardPagerFragment extends BaseBusFragment implements ViewPager.OnPageChangeListener{

	public final static String TAG = "DashboardPagerFragment";	
		
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_PAGE = "ARG_PAGE";	
	
	/**
     * Key to save the selected page in the instance state
     */
	private static final String NUM_FRAGMENTS = "fragments";
	
	ViewPager pager;
	
	DotsIndicator indicator; 
	
    ProgressBar progress;    	
    
    View networkErrorContainer;
    
	WBTextView tvNetworkError;
	
	SwipeRefreshLayout swipeRefreshLayout;	
    
    
    
    private DashboardsTO dashboardsTO;
	
	private int mPage;

	
	/**
	 * Always builds a DashboardPagerFragment_ so the views get bound. The page is stored under
	 * ARG_PAGE, but onCreate takes mPage from saved state, not from this argument.
	 */
	public static DashboardPagerFragment newInstance(int page ) {
		DashboardPagerFragment fragment;
		
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);		
				
		// The builder sets its own arguments. The setArguments call below replaces them with args.
		fragment = DashboardPagerFragment_.builder().build();
				
		
        fragment.setArguments(args);
        return fragment;
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mPage survives rotation through onSaveInstanceState. A fresh instance starts at the
		// first page.
		if(savedInstanceState != null){
            // Restore value
        	mPage = savedInstanceState.getInt(NUM_FRAGMENTS);
		}
		else{
			mPage = 0;
		}
	}
	
	
	/**
	 * Called from DashboardPagerFragment_.onViewChanged after every view field is assigned.
	 */
	void initFragment() {							
		
		setupSwipeToRefresh();
		
		
		// Watches swipes
		pager.addOnPageChangeListener(this);
	
		// If sticky event is found, do not loadDashboards because it is already loaded
	    StickyRefreshUI event = EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);
		
		// A pending StickyRefreshUI means onResume will reload without the cache, so skipping the
		// load here avoids a second request.
		if(event == null){
			Log.v(TAG, "requestDashboards onCreate " + mPage);
			requestDashboards(mPage);
		}
	}
	
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		
		
		StickyRefreshUI event = EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);
		// The sticky event forces a network reload from page 0. It is removed afterwards so that
		// later resumes do not reload again.
		if(event != null){			
			Log.v(TAG, "Sticky event found");
			mPage = 0;
			Log.v(TAG, "requestDashboards onResume " + mPage);
			requestDashboards(false, mPage);
			EventBus.getDefault().removeStickyEvent(StickyRefreshUI.class);
		}
		else{
			Log.v(TAG, "Sticky event not found");
		}
		
	}
	
	
	/**
	 * Cache-first variant.
	 */
	protected void requestDashboards(int _lastSelection){
		requestDashboards(true, _lastSelection);
	}
	

	/**
	 * In DashboardPagerFragment_ this must be called on the UI thread. A cache hit renders at once
	 * and sends no request.
	 */
	protected void requestDashboards(boolean checkCache, int _lastSelection){
		Log.v(TAG, "requestDashboards. fromCache: " + checkCache + " lastSelection: " + _lastSelection);
		// Show progress
		showProgress();
		
		if(checkCache){
			dashboardsTO = LocalCacheUtils.getFromCache(getActivity(), DashboardsTO.class);
			if(dashboardsTO != null){
				requestDashboardsPost(dashboardsTO, _lastSelection);
				return;
			}
		}			
		requestDashboardsBackground(_lastSelection);
	}		
    
	
    
    /**
	 * Manage UI in SwipeToRefresh
	 */
	 private void setupSwipeToRefresh(){
		// Theme color for Swipe to refresh
		swipeRefreshLayout.setColorSchemeColors(getMainColor());
		
		// Pull-to-refresh always skips the cache and returns to page 0. hideProgress stops the
		// spinner when the response or the error arrives.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh data. Do not need to hide swiperefresh because get dashboards method will do it
				mPage = 0;
				requestDashboardsBackground(0);
			}
		});		
  
	}
    
	

	private void showProgress(){
		 progress.setVisibility(View.VISIBLE);
         pager.setVisibility(View.GONE);
	}
	
    /**
     * DashboardPagerFragment_ runs this on a background thread. The token stays "" when the
     * activity is gone or no login is cached, and the request is still sent.
     */
    protected void requestDashboardsBackground(int _lastSelection){
		
		Log.v(TAG, "requestDashboardsBackground");
						
		DashboardServices service = ServiceLocator.getInstance().getService(DashboardServices.class);

		String token = "";

		if(getActivity() != null){
			// Get token and make call
			APILoginTO cache = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);
			if(cache != null && cache.getApiLogin() != null && cache.getApiLogin().getGen_token() != null){
				token = cache.getApiLogin().getGen_token();
			}
		}


		// A non-successful Retrofit response has a null body and is shown as a network error
		// through onRequestError.
		service.getDashboards(token, "v3").enqueue(new Callback<DashboardsTO>() {
			@Override
			public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
				if (!response.isSuccessful()) {
					onRequestError(response.message());
					return;
				}
				requestDashboardsPost(response.body(), _lastSelection);
			}

			@Override
			public void onFailure(Call<DashboardsTO> call, Throwable t) {
				onRequestError(t.getLocalizedMessage());
			}
		});
	}
	
    
	protected void requestDashboardsPost(DashboardsTO dashboardsTO, int _lastSelection){
    	// The result can arrive after the fragment is detached. Returning here avoids touching
    	// views or a null activity.
    	if(!isAdded()){
			return;
		}
		
		FragmentActivity activity = getActivity();
		
		// Hide progress
		hideProgress();
		
        // A null response, a null list or an empty list disables dashboards in MainActivity and
        // caches nothing.
        if(dashboardsTO == null || dashboardsTO.getDashboards() == null || dashboardsTO.getDashboards().isEmpty()){
        	disableDashboards();
        	return;
		}
        
    	enableDashboards();
			
		// Add item to cache
		LocalCacheUtils.addOrUpdateCache(activity, dashboardsTO, LocalCacheUtils.CACHE_DURATION_ONE_MINUTE);
		// Besides the entry stored above, the list is also stored as the unique
		// "LAST_DASHBOARD_LIST" entry.
		LocalCacheUtils.addOrUpdateUniqueCache(activity, dashboardsTO, LocalCacheUtils.CACHE_DURATION_INFINITE, "LAST_DASHBOARD_LIST");
		
		this.dashboardsTO = dashboardsTO;
		
		// A new adapter replaces all pages, and the dots are re-attached to match.
		setupViewPager(dashboardsTO);
		
		// Change title to selected page
		changeTitle(dashboardsTO);	
		
		// Scroll to the page before refresh
		pager.setCurrentItem(_lastSelection);
	}
    
    
    /**
     * Assumes the host activity is MainActivity.
     */
    private void disableDashboards() {
    	((MainActivity)getActivity()).disableDashboards();
	}
    
    private void enableDashboards() {
    	((MainActivity)getActivity()).enableDashboards();
	}
    
    /**
     * The title uses mPage, not the pager's position, so mPage must be a valid index into the list
     * of dto.
     */
    private void changeTitle(DashboardsTO dto) {
		if(!isAdded()){
			return;
		}
    	if(!dashboardsTO.getDashboards().isEmpty()){
    		Log.v(TAG, "changeTitle: " + dto.getDashboards().get(mPage).getName());
    		((MainActivity)getActivity()).setActionbarTitle(dto.getDashboards().get(mPage).getName());
    	}
	}
    
    
    private void setupViewPager(DashboardsTO dto){
    	// Hide network error container
		networkErrorContainer.setVisibility(View.GONE);
		
    	pager.setVisibility(View.VISIBLE);
		// Set adapter		
		pager.setAdapter(new DashboardManagerPagerAdapter(getActivity(), getChildFragmentManager(), dto));				
		// Setup dots		
		indicator.attachViewPager(pager);
    }
    

    
    /**
	 * Action when error got in response
	 */
	protected void onRequestError (final RetrofitError error){		
		// isAdded is checked inside the runnable because the fragment can be detached before the
		// runnable runs.
		Log.e(TAG, "getDashboardsError", error);
		// Run on ui thread if fragment is still added
		getActivity().runOnUiThread(new Runnable() {
					
			@Override
			public void run() {
				if(isAdded()){
					hideProgress();
					showNetworkErrorMsg(error);
				}				
			}
		});		
	}
	
	/**
	 * Failure path of the Retrofit call.
	 */
	protected void onRequestError(final String error){
		Log.e(TAG, "getDashboardsError");
		// Run on ui thread if activity exists and fragment is still added
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(isAdded()){
						hideProgress();
						showNetworkErrorMsg(error);
					}	
				}
			});				
		}
		
	}
	
	private void showNetworkErrorMsg(RetrofitError error){
		Log.e(TAG, "requestDashboards", error);
        // Network error
        networkErrorContainer.setVisibility(View.VISIBLE);
        // Hide others views
        progress.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error));
        
        
	}
	
	private void showNetworkErrorMsg(String error){
		Log.e(TAG, "requestDashboards " + error);
        // Network error
        networkErrorContainer.setVisibility(View.VISIBLE);
        // Hide others views
        progress.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error));
        
        
	}
	
	
    /**
	 * Hide progress or refresh progress
	 */
	private void hideProgress() {
		// Hide refresh view and enable again the touch on page because we finished loading data
		if(swipeRefreshLayout.isRefreshing()){
			swipeRefreshLayout.setRefreshing(false);
		}
		
		progress.setVisibility(View.GONE);
		pager.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	/**
	 * The title is updated first. mPage then follows the visible page, for rotation and for
	 * changeTitle.
	 */
	@Override
	public void onPageSelected(int _position) {
		updateTitle(_position);
				
		mPage = _position;
			
	}
	
	private void updateTitle(int _position){
		// Also tracks a screen view named after the dashboard, for example "Home" gives "Home
		// Dashboard Screen".
		if(dashboardsTO != null && dashboardsTO.getDashboards()!= null && dashboardsTO.getDashboards().get(_position) != null){
			((MainActivity)getActivity()).setActionbarTitle(dashboardsTO.getDashboards().get(_position).getName());
			Log.v(TAG, "updateTitle: " + dashboardsTO.getDashboards().get(_position).getName());
			trackScreenView(dashboardsTO.getDashboards().get(_position).getName() + " Dashboard Screen");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	//==============================================================================================
	// EVENTS
	//==============================================================================================
	
	/**
	 * Manage when item is deleted or updated
	 */
	public void onEvent(UIThreadOnItemDeletedOrUpdated event){
		
		// A delete clears the dashboard cache and resets to page 0. An update keeps the current
		// page. Both reload without the cache.
		int lastSelection = 0;
		
		// If is delete, reset to start and clear cache
		if(!event.isUpdate){
			Log.v(TAG, "Event is delete. Removing dashboards cache");
			LocalCacheUtils.clearDashboardCache(getActivity());
			dashboardsTO = null;		

			mPage = 0;
		}
		
		// Otherwise, we will show last selection
		if(event.isUpdate){
			lastSelection = pager.getCurrentItem();
		}
		
		// Reload list
		
		Log.v(TAG, "Managing item deleted event. lastSelection " + lastSelection + " isUpdate: " + event.isUpdate);

		// Request dashboards without checking the cache
		requestDashboards(false, lastSelection);				
	}

	/**
	 * Stores mPage under NUM_FRAGMENTS, which onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving current page to restore later if device is rotated
        outState.putInt(NUM_FRAGMENTS, mPage);
        super.onSaveInstanceState(outState);
	}
	
	
}
