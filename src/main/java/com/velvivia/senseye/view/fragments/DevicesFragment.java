/*
 * Shows the user's devices in a RecyclerView with pull-to-refresh, an options-menu filter and
 * separate empty and network-error views. initFragment runs once the views are bound: it sets up
 * the swipe gesture, creates the list adapters and scroll listener, and starts a Retrofit request
 * that uses the token from the cached login. A successful response is stored in devicesTO and
 * passed through applyFilters. That method rebuilds either a flat device list or a list where each
 * Dashboard is followed by its devices. The filter choices come back from DeviceFiltersActivity_
 * in onActivityResult and are kept in fields, so every later reload reapplies them. In onResume, a
 * pending sticky StickyRefreshUI event triggers a reload and is then removed.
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
import com.velvivia.senseye.models.DevicesTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.DashboardMinimal;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.DeviceFiltersActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.SelectDeviceForInstallationActivity;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.DeviceGroupedListAdapter;
import com.velvivia.senseye.view.components.adapters.DeviceListAdapter;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DevicesFragment extends BaseBusFragment {

	public static final String TAG = "DevicesFragment";
	/**
	 * onActivityResult uses this to recognise the result coming back from the filter screen.
	 */
	private static final int REQUEST_FILTERS = 11;

	/**
	 * These view fields are bound by the subclass's onViewChanged and set to null in its
	 * onDestroyView, so they are only usable while a view exists.
	 */
	RecyclerView recyclerView;

	ProgressBar progress;

	LinearLayout emptyResultsContainer;

	SwipeRefreshLayout swipeRefreshLayout;

	View networkErrorContainer;

	WBTextView tvNetworkError;

	/**
	 * Holds the latest response, which is null before the first load and also replaced by an empty
	 * or null result. It controls whether the filter menu item is visible and guards the filter
	 * actions.
	 */
	private DevicesTO devicesTO;

	private LinearLayoutManager mLayoutManager;
	private DeviceListAdapter mUngroupedAdapter;
	private DeviceGroupedListAdapter mGroupedAdapter;
	/**
	 * Starts false, so the first load shows the flat list until a filter result switches to
	 * grouping.
	 */
	private boolean mIsGrouped;
	/**
	 * Passed to the adapter constructor in initRecyclerView and afterwards only cleared and
	 * refilled in place, never reassigned.
	 */
	private List<Device> ungroupedAdapterItems;
	/**
	 * Holds a mix of items: each Dashboard header is followed directly by the Device entries
	 * listed under it.
	 */
	private List<Object> groupedAdapterItems;
	private HashMap<Dashboard, List<Device>> groupedDevicesHash;

	private String selectedType;
	private String selectedGroup;
	/**
	 * Set only from the filter result, and iterated when the grouped list is built.
	 */
	private List<Dashboard> dashboardsGroups;

	public static DevicesFragment newInstance() {
		// Returns the subclass, because it is the one that binds the views and calls initFragment.
		return new DevicesFragment_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A retained instance keeps devicesTO and the filter fields across configuration changes,
		// while the view and the adapters are created again.
		setRetainInstance(true);
		trackScreenView("Devices List Screen");
	}

	void initFragment() {
		Log.v(TAG, "initFragment");
		((MainActivity) getActivity()).setActionbarTitle(getString(R.string.devices));
		setupSwipeToRefresh();
		initRecyclerView();
		// Must come after initRecyclerView, which creates the mLayoutManager passed here.
		setupScrollListener(recyclerView, mLayoutManager);
		requestDevices();
	}

	private void setupScrollListener(RecyclerView recyclerView, final LinearLayoutManager mLayoutManager) {
		if (recyclerView != null) {
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
					// Swipe-to-refresh is allowed only while the first item is fully visible, so
					// pulling down in the middle of the list scrolls it instead of reloading.
					swipeRefreshLayout.setEnabled(firstVisibleItemPosition == 0);
				}
			});
		}
	}

	private void setupSwipeToRefresh() {
		swipeRefreshLayout.setColorSchemeColors(getMainColor());
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestDevices();
			}
		});
	}

	protected void requestDevices() {
		showProgress();
		requestDevicesBackground();
	}

	private void showProgress() {
		// During a swipe refresh the swipe spinner is already showing, so the full-screen progress
		// bar is skipped and the current list stays visible.
		if (!swipeRefreshLayout.isRefreshing()) {
			progress.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
	}

	protected void requestDevicesBackground() {
		// The cached APILoginTO supplies the token that is sent with every device request.
		Object cache = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);
		APILoginTO to = (APILoginTO) cache;
		String gen_token = to.getApiLogin().getGen_token();
		DeviceServices devicesService = ServiceLocator.getInstance().getService(DeviceServices.class);
		// Retrofit delivers these callbacks on the Android main thread, so they can update views
		// directly.
		devicesService.getDevices(gen_token, ApplicationUtils.getBackendWebservicesVersion(getActivity()))
				.enqueue(new Callback<DevicesTO>() {
					@Override
					public void onResponse(Call<DevicesTO> call, Response<DevicesTO> response) {
						// Retrofit gives a null body for an unsuccessful response, so that case is
						// shown as an error instead of an empty result.
						if (!response.isSuccessful()) {
							onRequestError(response.message());
							return;
						}
						requestDevicesPost(response.body());
					}

					@Override
					public void onFailure(Call<DevicesTO> call, Throwable t) {
						// Covers transport failures such as having no connection, where no HTTP
						// response exists.
						onRequestError(t.getLocalizedMessage());
					}
				});
	}

	protected void requestDevicesPost(DevicesTO devicesTO) {
		// The response may arrive after the fragment has been detached, when getActivity() is null
		// and the views may already be cleared.
		if (isAdded()) {
			hideProgress();
			// Rebuilding the menu makes onPrepareOptionsMenu check the filter item again against
			// devicesTO.
			getActivity().invalidateOptionsMenu();

			// On an empty result the stored devicesTO is replaced as well.
			if(devicesTO == null || devicesTO.getDevices() == null || devicesTO.getDevices().isEmpty()) {
				this.devicesTO = devicesTO;
				showEmptyView();
			} else {
				enableDashboards();
				networkErrorContainer.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				this.devicesTO = devicesTO;
				// Reapplies the saved filters, so a refresh keeps the user's selection. On the
				// first load the type and group are null and mIsGrouped is false, so every device
				// is shown in the flat list.
				applyFilters(selectedType, selectedGroup, mIsGrouped);
			}
		}
	}

	private void enableDashboards() {
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof MainActivity) {
			((MainActivity)activity).enableDashboards();
		}
	}

	protected void onRequestError(RetrofitError error) {
		if (isAdded()) {
			// Without this the swipe spinner would keep turning after an error.
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			showNetworkErrorMsg(error);
		}
	}

	protected void onRequestError(String e) {
		if (isAdded()) {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			showNetworkErrorMsg(e);
		}
	}

	private void showNetworkErrorMsg(RetrofitError error) {
		Log.e(TAG, "requestDeviceList", error);
		networkErrorContainer.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), error));
	}

	private void showNetworkErrorMsg(String e) {
		Log.e(TAG, "requestDeviceList " + e);
		networkErrorContainer.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		tvNetworkError.setText(ApplicationUtils.processErrorMessage(getActivity(), e));
	}

	private void hideProgress() {
		// Undoes whichever indicator showProgress chose: the swipe spinner is stopped, or the
		// full-screen progress is hidden and the list shown again.
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		} else {
			progress.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	private void initRecyclerView() {
		// Runs each time a view is created, so the lists start empty again even though the
		// retained devicesTO survives; applyFilters fills them once a response arrives.
		groupedDevicesHash = new HashMap<>();
		ungroupedAdapterItems = new ArrayList<>();
		groupedAdapterItems = new ArrayList<>();
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		mUngroupedAdapter = new DeviceListAdapter(ungroupedAdapterItems);
		// Neither adapter is attached here; applyFilters chooses which one the RecyclerView uses.
		mGroupedAdapter = new DeviceGroupedListAdapter(groupedAdapterItems);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.devices, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			startDeviceFiltersActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_filter);
		// The filter item stays hidden until a non-empty device list has arrived.
		item.setVisible(devicesTO != null && devicesTO.getDevices() != null && !devicesTO.getDevices().isEmpty());
	}

	private void startDeviceFiltersActivity() {
		if (devicesTO == null || devicesTO.getDevices() == null) {
			if(isAdded()) {
				showGenericErrorMessage();
			}
			return;
		}
		Intent intent = new Intent(getActivity(), DeviceFiltersActivity_.class);
		// Empty filters are left out, so the filter screen receives no extra at all for "no
		// filter".
		if (!StringUtils.isEmptyOrNull(selectedGroup)) {
			intent.putExtra("extra_filter_group", selectedGroup);
		}
		if (!StringUtils.isEmptyOrNull(selectedType)) {
			intent.putExtra("extra_filter_type", selectedType);
		}
		intent.putExtra("extra_is_grouped", mIsGrouped);
		startActivityForResult(intent, REQUEST_FILTERS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_FILTERS:
				processDeviceFilter(resultCode, data);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void processDeviceFilter(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The filter settings are stored before the devicesTO check below, so even when there
			// is no list yet they still apply on the next successful load.
			dashboardsGroups = data.getParcelableArrayListExtra("extra_dashboards_group");
			selectedType = data.getStringExtra("extra_filter_type");
			selectedGroup = data.getStringExtra("extra_filter_group");
			mIsGrouped = data.getBooleanExtra("extra_is_grouped", false);

			if (devicesTO == null || devicesTO.getDevices() == null) {
				if (isAdded()) {
					showGenericErrorMessage();
				}
				return;
			}
			applyFilters(selectedType, selectedGroup, mIsGrouped);
		}
	}

	private void applyFilters(String selectedType, String selectedGroup, boolean isGrouped) {
		if (isGrouped) {
			applyGroupedFilters(selectedType, selectedGroup);
		} else {
			applyUngroupedFilters(selectedType, selectedGroup);
		}
	}

	private void applyGroupedFilters(String selectedType, String selectedGroup) {
		groupedAdapterItems.clear();
		groupedDevicesHash.clear();
		generateGroupeDevicesdHashmap(selectedType);
		groupedAdapterItems.clear();
		populateAdaptersList(selectedGroup);
		recyclerView.setAdapter(mGroupedAdapter);
		mGroupedAdapter.notifyDataSetChanged();
		// The list is empty when no selected dashboard has a matching device, or when the group
		// filter matches no dashboard.
		if(groupedAdapterItems.size() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
	}

	private void populateAdaptersList(String selectedGroup) {
		Iterator<Map.Entry<Dashboard, List<Device>>> iterator = groupedDevicesHash.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Dashboard, List<Device>> dashboardWithDeviceListEntry = iterator.next();
			// An entry is kept when no group is chosen, when the group equals the localized "none"
			// string, or when the dashboard id matches. For example, group "5" keeps only the
			// dashboard with id "5" and its devices. Groups appear in HashMap iteration order, not
			// in the order of dashboardsGroups.
			if (StringUtils.isEmptyOrNull(selectedGroup) || selectedGroup.equals(getString(R.string.none)) || dashboardWithDeviceListEntry.getKey().getIdDashboard().equals(selectedGroup)) {

				groupedAdapterItems.add(dashboardWithDeviceListEntry.getKey());
				groupedAdapterItems.addAll(dashboardWithDeviceListEntry.getValue());

			}
		}
	}

	private void generateGroupeDevicesdHashmap(String selectedType) {
		// Every chosen dashboard collects each device of the selected type that lists it, so a
		// device in two dashboards appears under both headers. A dashboard with no matching device
		// gets no entry and so no header.
		for (Dashboard dashboard : dashboardsGroups) {
			for (Device device : devicesTO.getDevices()) {
				// Skipping devices whose dashboard list is null here means the two-argument
				// belongsToGroup never receives one.
				if (device == null || device.getDashboards() == null) {
					continue;
				}

				if (isType(selectedType, device) && belongsToGroup(dashboard.getIdDashboard(), device)) {
					addDeviceToHashmap(dashboard, device);
				}
			}
		}
	}

	private void addDeviceToHashmap(Dashboard dashboard, Device device) {
		List<Device> list;
		// Within one pass of the outer loop the key is the same dashboard object, so its list
		// grows with each matching device.
		if (groupedDevicesHash.containsKey(dashboard)) {
			list = groupedDevicesHash.get(dashboard);
		} else {
			list = new ArrayList<>();
		}
		list.add(device);
		groupedDevicesHash.put(dashboard, list);
	}

	private void applyUngroupedFilters(String selectedType, String selectedGroup) {
		this.ungroupedAdapterItems.clear();
		// Keeps the devices in the order the response returned them.
		for (int i = 0; i < this.devicesTO.getDevices().size(); i++) {
			Device device = this.devicesTO.getDevices().get(i);
			if (isType(selectedType, device) && belongsToGroup(selectedGroup, false, device)) {
				ungroupedAdapterItems.add(device);
			}
		}
		recyclerView.setAdapter(mUngroupedAdapter);
		mUngroupedAdapter.notifyDataSetChanged();
		if(ungroupedAdapterItems.size() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
	}

	private boolean belongsToGroup(String selectedGroup, boolean isGrouped, Device device) {
		// No group, or the localized "none" string, matches every device. Otherwise the device
		// must list a dashboard with that id, and a device with a null dashboard list never
		// matches.
		if(StringUtils.isEmptyOrNull(selectedGroup) || selectedGroup.equals(getString(R.string.none))) {
			return true;
		}
		if (device.getDashboards() != null) {
			for (DashboardMinimal dashboard : device.getDashboards()) {
				if (dashboard.getIdDashboard().equals(selectedGroup)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only reached from generateGroupeDevicesdHashmap, which has already skipped devices whose
	 * dashboard list is null.
	 */
	private boolean belongsToGroup(String selectedGroup, Device device) {
		for (DashboardMinimal dashboard : device.getDashboards()) {
			if(dashboard.getIdDashboard().equals(selectedGroup) ) {
				return true;
			}
		}
		return false;
	}

	// Type "2" also matches 7 and 11, type "4" also matches 8 and 9
	private boolean isType(String selectedType, Device device) {
		// An empty type, or the localized "all" string, means no type filter.
		if (StringUtils.isEmptyOrNull(selectedType)) {
			return true;
		}
		if (selectedType.equals(getString(R.string.all))) {
			return true;
		}
		boolean retorno = false;
		if (selectedType.contentEquals("2")) {
			retorno = device.getType().contentEquals("2") || device.getType().contentEquals("7") || device.getType().contentEquals("11");
		}
		if (selectedType.contentEquals("4")) {
			retorno = device.getType().contentEquals("4") || device.getType().contentEquals("8") || device.getType().contentEquals("9");
		}
		// An exact match always counts, but it works only one way. Selected "4" matches a device
		// of type "9", while selected "9" does not match a device of type "4".
		if (device.getType().equals(selectedType)) {
			retorno = true;
		}
		return retorno;
	}

	/**
	 * EventBus dispatches this by event type. It opens the same device-selection screen as tapping
	 * the empty view.
	 */
	public void onEvent(UIThreadOnClickBtnNewDevice event) {
		startActivity(SelectDeviceForInstallationActivity.from(getActivity()));
	}

	public void onClickEmptyResultsContainer() {
		startActivity(SelectDeviceForInstallationActivity.from(getActivity()));
	}

	private void showEmptyView() {
		emptyResultsContainer.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	private void hideEmptyView() {
		emptyResultsContainer.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		StickyRefreshUI stickyEvent = EventBus.getDefault().getStickyEvent(StickyRefreshUI.class);
		if (stickyEvent != null) {
			Log.v(TAG, "Sticky event found");
			requestDevices();
			// A sticky event stays stored until it is removed, so removing it after the reload
			// stops later resumes from reloading again.
			EventBus.getDefault().removeStickyEvent(StickyRefreshUI.class);
		} else {
			Log.v(TAG, "Sticky event not found");
		}
	}
}
