/*
 * Shows the measures of one dashboard, either a single device or a group, as pages of phase,
 * circuit or channel tabs, and keeps them refreshed. initActivity reads the dashboard and asks the
 * backend for the device details that decide harmonic support and build the tabs. For a single
 * device, a background lookup also fetches its IP and, unless its firmware starts with "5", reads
 * its id straight from the device's own address. A one-thread scheduler then polls either the
 * device every second, once that id is known, or the backend every minute, and posts the results
 * as EventBus events. A second task polls the three phase waveforms every three seconds while the
 * chart item is toggled on, and chartsVisible decides which task does any work; onPause and
 * onBackPressed stop the scheduler and onResume starts a new one.
 */
package com.velvivia.senseye.view.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.UIThreadContentUpdate;
import com.velvivia.senseye.events.UIThreadOnRealTimeUpdate;
import com.velvivia.senseye.events.UIThreadOnRealTimeUpdateWave;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashBoardMeasureDataTO;
import com.velvivia.senseye.models.DeviceDetailsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.DeviceFullMeasures;
import com.velvivia.senseye.models.xml.DeviceIdXML;
import com.velvivia.senseye.models.xml.DeviceInfoXML;
import com.velvivia.senseye.models.xml.DeviceWaveXML;
import com.velvivia.senseye.models.xml.StatusInfoXML;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.models.xml.common.WiBeeeDeviceWave;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.utils.commons.DataEntity;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.SlidingTabLayout;
import com.velvivia.senseye.view.components.adapters.PowerPhasePagerAdapter;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.wibeeservices.WibeeDeviceServices;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

@EActivity
public class PowerInfoActivity extends WibeeeBaseActivity {
	/**
	 * Item id of the chart toggle that onPrepareOptionsMenu adds and onOptionsItemSelected
	 * matches.
	 */
	private static final int MENU_CHARTS = 1; 
	/**
	 * Intent key under which from() stores the Parcelable dashboard and getExtras reads it back.
	 */
	public static final String EXTRA_DASHBOARD = "dashboard";
	//Vistas 
	@ViewById Toolbar toolbar;
	@ViewById SlidingTabLayout tabs;
	@ViewById ViewPager pager;
	@ViewById ProgressBar progress;
	@ViewById RelativeLayout pagerContainer;
	/**
	 * Empty-state view: hidden at start, shown by showEmptyView when the backend returns no
	 * measures.
	 */
	@ViewById View powerPhaseContainer;
	//Datos
	@InstanceState private Dashboard dashboard;
	/**
	 * Device details from the backend, set only by getDeviceIp; getDevice uses a local of the same
	 * name and leaves this field alone. searchDeviceOnSameWifi and initChartsOption read its
	 * firmware and type.
	 */
	private Device device;
	/**
	 * Client for the device's own XML endpoints, created once from its IP. It stays null for
	 * groups and for firmware starting with "5", and then no local request is ever made.
	 */
	private WibeeDeviceServices wibeeDeviceServicesXML;
	/**
	 * Id read from the device; a non-empty id makes isRealTimeDevice true, which picks local
	 * polling and seconds as the interval.
	 */
	private DeviceIdXML deviceIdXML;
	/**
	 * Makes initChartsOption run its version check at most once.
	 */
	boolean realTimeChecked = false;
	/**
	 * Set when the firmware supports charts; only then does the menu show the chart item.
	 */
	boolean chartsActive = false;
	/**
	 * Toggled by the chart item: while true only RefreshChartsTask polls, while false only
	 * RefreshContentTask does. Read from the scheduler thread.
	 */
	boolean chartsVisible = false;
	/**
	 * Harmonic support decided in getDevice from type and firmware; passed to the pager adapter
	 * when the tabs are built and checked before THD values are fetched in local polling.
	 */
	boolean hasArmonic = false;
	/**
	 * Replaced by a new executor on every initRealTimeScheduledTask call; the lifecycle methods
	 * shut it down.
	 */
	private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
	/**
	 * Latest reading taken from the device; initChartsOption reads its softVersion.
	 */
	private WiBeeeDevice lastWibeeeDevice;
	int responseInt = 0;
	//Tag
	public static final String TAG = "PowerInfoActivity";
	//Creador Estatico
	public static Intent from(Context context, Dashboard dashboard){
		// Targets PowerInfoActivity_, the AndroidAnnotations subclass that binds the annotated
		// views, saved state and thread annotations.
		Intent intent = new Intent(context, PowerInfoActivity_.class);
		intent.putExtra(EXTRA_DASHBOARD, dashboard);
		return intent;
	}
	/**
	 * Runs once the views are bound. getExtras must come before deviceArmonic and the group check,
	 * since both read dashboard. deviceArmonic only enqueues a request, so the tabs appear later,
	 * when its answer arrives.
	 */
	@AfterViews
	public void initActivity() {
		Log.v(TAG, "initActivity");
		powerPhaseContainer.setVisibility(View.GONE);
		toolbar.setNavigationIcon(R.drawable.ic_close);
		setDisplayHomeAsUpEnabled(toolbar, getString(R.string.tester));
		getExtras();
		deviceArmonic();
		// Groups have no single device to reach locally, so they go straight to backend polling.
		// For a device, the background lookup starts the scheduler itself once it knows whether
		// local polling is possible.
		if(!dashboard.isGroup()){
		//Peticion de id de equipo vía wifi
		    searchDeviceOnSameWifi();
		}else{
			initRealTimeScheduledTask();
		}		
	}
	private void deviceArmonic(){
		getDevice();
	}
	/**
	 * Fetches the dashboard's latest measures from the backend without blocking;
	 * RefreshContentTask calls it every minute when the device can't be reached locally. The token
	 * comes from the cached login, so a login must already be cached.
	 */
	protected void requestDashboardMeasureData() {
			DashboardServices dashboardServices = ServiceLocator.getInstance().getService(DashboardServices.class);
			final String apiKey = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
			final String hash = ApplicationUtils.getBackendWebservicesVersion(PowerInfoActivity.this);
			Call<DashBoardMeasureDataTO> call = dashboardServices.getDashboardMeasureData(
					apiKey, 
					hash, 
					dashboard.getIdDashboard());
			
			call.enqueue(new retrofit2.Callback<DashBoardMeasureDataTO>() {
				@Override
				public void onResponse(Call<DashBoardMeasureDataTO> call, Response<DashBoardMeasureDataTO> response) {
					// With Retrofit 2 a non-2xx answer still arrives here, with a null body, which
					// the post step shows as the empty view.
					requestDashboardMeasureDataPost(response.body());	
				}

				@Override
				public void onFailure(Call<DashBoardMeasureDataTO> call, Throwable t) {
					// Network or conversion failures show an error dialog that closes the screen
					// when confirmed.
					onRequestError(t.getLocalizedMessage());
				}
			});	
	}
	/**
	 * Runs on the UI thread because it touches views. Answers that arrive while the screen is
	 * paused are dropped; the polls restarted by onResume bring fresh ones.
	 */
	@UiThread
	protected void requestDashboardMeasureDataPost(DashBoardMeasureDataTO dashBoardMeasureDataTO) {
		if (!isPaused()) {
			hideProgress();
			if(dashBoardMeasureDataTO!=null && dashBoardMeasureDataTO.getData() != null){
				// Open pages take the refreshed measures; the tabs are built only once.
				if(pager.getAdapter() == null){
					// Normally getDevice has already set an adapter. This branch builds the tabs
					// when it hasn't yet, or never will because its request failed or the firmware
					// string couldn't be parsed.
					initializeTabs(deviceFullMeasuresToDataEntity(dashBoardMeasureDataTO.getData()));
				}else{
					EventBus.getDefault().post(new UIThreadContentUpdate(deviceFullMeasuresToDataEntity(dashBoardMeasureDataTO.getData())));
				}
			}else{
				showEmptyView();
			}
		}
	}
	
	/**
	 * Turns the backend measures into one DataEntity per phase or channel by reflection. Each
	 * DeviceSingleMeasure field of DeviceFullMeasures names a quantity such as vrms, irms or
	 * thd_ar3; inside it, fields named channel_N hold that quantity for channel N and channel_t
	 * holds the total. Example: vrms.channel_2 = "231" sets entry 1's Vrms to "231". Values are
	 * cast to String, so those fields must hold strings.
	 */
	private List<DataEntity> deviceFullMeasuresToDataEntity(DeviceFullMeasures dataTO){
		
		Field[] fields =  dataTO.getClass().getDeclaredFields();
		final List<DataEntity> dataEntityList = new ArrayList<DataEntity>();
		// Entry 0 always exists, so measures without any channel still give one entry carrying the
		// timestamp.
		dataEntityList.add(new DataEntity());
		dataEntityList.get(0).setLastUpdate(dataTO.getTime());
		
		for(Field field : fields){
			try {
			
			Field[] singleMeasureFields;
			singleMeasureFields = field.getType().getDeclaredFields();
			
			// Lets non-public fields be read reflectively.
			field.setAccessible(true);
			// Only fields whose type accepts a DeviceSingleMeasure are read as quantities; all
			// others are skipped.
			if(field.getType().isAssignableFrom(DeviceSingleMeasure.class)){
				DeviceSingleMeasure singleMeasure = (DeviceSingleMeasure) field.get(dataTO);
				int length = singleMeasureFields.length;
				for (int i = 0; i < length; i++) {
					Field singleMeasureField = singleMeasureFields[i];
					singleMeasureField.setAccessible(true);
					// Null quantities, null channel values and field names without "channel_" are
					// skipped, so an absent channel leaves its entry blank.
					if(singleMeasure != null && singleMeasureField.get(singleMeasure) != null && singleMeasureField.getName().contains("channel_")){
						try{
							// Takes the part after the first underscore: "channel_3" gives "3" and
							// "channel_t" gives "t".
							String index = singleMeasureField.getName().split("_")[1];
							boolean isTotal = index.equals("t");
							
							if(!isTotal){
								// Channels count from 1 and entries from 0, so channel_3 lands at
								// position 2. Missing entries up to that position are appended
								// first, each with the same timestamp, so channel 3 can arrive
								// before channels 1 and 2.
								int position = Integer.valueOf(index)-1;
								//Añade las entidades que falten hasta el canal
								for(int size = dataEntityList.size(); size <= position; size++){
									dataEntityList.add(new DataEntity());
									dataEntityList.get(size).setLastUpdate(dataTO.getTime());
								}
								// The outer field's name chooses the setter; quantities not listed
								// here are ignored.
								switch (field.getName()) {
								case "vrms":
									dataEntityList.get(position).setVrms(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "irms":
									dataEntityList.get(position).setIrms(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "apparentPower":
									dataEntityList.get(position).setApparentPower(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "activePower":
									dataEntityList.get(position).setActivePower(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");										
									break;
								case "reactivePowerInd":
									dataEntityList.get(position).setReactivePowerInd(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "reactivePowerCap":
									dataEntityList.get(position).setReactivePowerCap(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "frequency":
									dataEntityList.get(position).setFrequency(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "powerFactor":
									dataEntityList.get(position).setPowerFactor(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "activeEnergy":
									dataEntityList.get(position).setActiveEnergy(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");										
									break;
								case "reactiveEnergyInd":
									dataEntityList.get(position).setReactiveEnergyInd(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "reactiveEnergyCap":
									dataEntityList.get(position).setReactiveEnergyCap(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd":
									dataEntityList.get(position).setThd(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar1":
									dataEntityList.get(position).setThd_ar1(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar3":
									dataEntityList.get(position).setThd_ar3(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar5":
									dataEntityList.get(position).setThd_ar5(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar7":
									dataEntityList.get(position).setThd_ar7(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar9":
									dataEntityList.get(position).setThd_ar9(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_v":
									dataEntityList.get(position).setThd_v(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;	
								case "thd_ar1_v":
									dataEntityList.get(position).setThd_ar1_v(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar3_v":
									dataEntityList.get(position).setThd_ar3_v(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar5_v":
									dataEntityList.get(position).setThd_ar5_v(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar7_v":
									dataEntityList.get(position).setThd_ar7_v(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "thd_ar9_v":
									dataEntityList.get(position).setThd_ar9_v(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "ss":
									dataEntityList.get(position).setSs(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								default:
									break;
								}
							}else if(dataEntityList.size() > 4){
								//Los totales van en una entidad adicional al final
								if(dataEntityList.size() == 8){
									// Totals are kept only when more than four entries exist, so
									// three-phase data drops them. With eight channels the list is
									// exactly eight long when the first total arrives, so a ninth
									// entry is appended; later quantities find nine entries and
									// write to that same last one. Only voltage, current, active
									// power and active energy totals are copied.
									dataEntityList.add(new DataEntity());
									dataEntityList.get(dataEntityList.size()-1).setLastUpdate(dataTO.getTime());
								}
								switch (field.getName()) {
								case "vrms":
									dataEntityList.get(dataEntityList.size()-1).setVrms(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "irms":
									dataEntityList.get(dataEntityList.size()-1).setIrms(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "activePower":
									dataEntityList.get(dataEntityList.size()-1).setActivePower(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								case "activeEnergy":
									dataEntityList.get(dataEntityList.size()-1).setActiveEnergy(singleMeasureField.get(singleMeasure) != null ? (String) singleMeasureField.get(singleMeasure) : "");
									break;
								default:
									break;
								}
							}
							
						}catch (IllegalAccessException e) {
							// A read failure abandons the remaining channels of this quantity;
							// entries already filled are kept.
							break;
						}
					}					
				}
			}
			} catch (IllegalAccessException e) {
				// A failure while reading the quantity itself skips it and moves on to the next
				// field.
				continue;
			}
		}
		
		return dataEntityList;
	}
	/**
	 * Replaces the pager with the empty-state view.
	 */
	private void showEmptyView() {
		pager.setVisibility(View.GONE);
		powerPhaseContainer.setVisibility(View.VISIBLE);
	} 
	/**
	 * Variant for the older Retrofit error type; it also ignores errors while paused and closes
	 * the screen when the dialog is confirmed.
	 */
	@UiThread
	protected void onRequestError(final RetrofitError retrofitError) {
		if (!isPaused()) {
			hideProgress();
			UIUtils.createDialog(this, getString(R.string.generic_error_title), ApplicationUtils.processErrorMessage(this, retrofitError), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
				}
			}).show();
		}
	}
	@UiThread
	protected void onRequestError(final String retrofitError) {
		if (!isPaused()) {
			hideProgress();
			UIUtils.createDialog(this, getString(R.string.generic_error_title), ApplicationUtils.processErrorMessage(this, retrofitError), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			}).show();
		}
	}
	/**
	 * Called from the background thread, where no dialog can be shown, so the error is only
	 * logged.
	 */
	protected void onRequestErrorSync(RetrofitError error) {
		Log.e(TAG, "onRequestErrorSync", error);
	}
	/**
	 * Acts only while the spinner is still shown, so the first answer swaps the spinner for the
	 * pager and later answers change nothing.
	 */
	private void hideProgress(){
		if(progress.isShown()){
			pager.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}
	/**
	 * Sets up the pager. Titles follow the dashboard type: "10" gets three circuit titles and "15"
	 * gets eight channel titles plus a total, matching the nine entries the conversion makes for
	 * eight channels; any other type gets three phase titles. hasArmonic is read here, so it must
	 * be decided before this runs.
	 */
	private void initializeTabs(final List<DataEntity> dataEntityList) {
		CharSequence titles[] = {getString(R.string.phase1),getString(R.string.phase2),getString(R.string.phase3)};;
		if(dashboard.getType().equals("10")){
			titles = new CharSequence[]{getString(R.string.circuit1),getString(R.string.circuit2),getString(R.string.circuit3)};;
		}else if(dashboard.getType().equals("15")){
			titles = new CharSequence[]{getString(R.string.channel1),getString(R.string.channel2),getString(R.string.channel3),getString(R.string.channel4),getString(R.string.channel5),getString(R.string.channel6),getString(R.string.channel7),getString(R.string.channel8), getString(R.string.channelT)};;
		}
	    // The list is empty when getDevice calls this; later measures are posted as
	    // UIThreadContentUpdate events instead of rebuilding the adapter.
	    pager.setAdapter(new PowerPhasePagerAdapter(this, getSupportFragmentManager(), titles, dashboard, dataEntityList,hasArmonic));
	    tabs.setDistributeEvenly(true);
	    
	    // The indicator uses the app's main color and the divider is transparent, so the tabs show
	    // no separators.
	    tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			
			@Override
			public int getIndicatorColor(int position) {
				return ContextCompat.getColor(PowerInfoActivity.this, R.color.main_color_app);
			}
			
			@Override
			public int getDividerColor(int position) {
				return ContextCompat.getColor(PowerInfoActivity.this, android.R.color.transparent);
			}
		});
	    tabs.setViewPager(pager);	   
	}
	private void getExtras() {
		if(getIntent().hasExtra(EXTRA_DASHBOARD)){
			dashboard = getIntent().getParcelableExtra(EXTRA_DASHBOARD);
		}			
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time, so the chart item appears only after
		// initChartsOption sets chartsActive and calls invalidateOptionsMenu.
		menu.clear();
		if(chartsActive){
		MenuItem item = menu.add(0, MENU_CHARTS, 0, R.string.menu_charts);
		item.setIcon(R.drawable.ic_chart);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case MENU_CHARTS:
			// Flipping the flag hands polling from one scheduled task to the other at their next
			// runs; the icon shows which state is on.
			chartsVisible = !chartsVisible;
			if (chartsVisible) {
				item.setIcon(R.drawable.ic_chart_highlighted);
			}else{
				item.setIcon(R.drawable.ic_chart);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		// Closes with a slide-down and stops polling; by default, shutdown cancels the periodic
		// tasks and lets a run already in progress finish.
		finish();
		overridePendingTransition(R.anim.idle, R.anim.slide_out_down);
		if (scheduledThreadPoolExecutor != null && !scheduledThreadPoolExecutor.isTerminated()) {
			scheduledThreadPoolExecutor.shutdown();
		}
	}	
	/**
	 * Runs on a background thread because every request in it blocks.
	 */
	@Background
	protected void searchDeviceOnSameWifi() {
		String ip;
		try {
			ip = getDeviceIp();
			// With no IP there is no local access, and the device stays on backend polling.
			if (ip == null || ip.length() == 0) return;
			// Firmware whose first character is "5" is never queried locally. device is non-null
			// here because getDeviceIp set it before returning a non-empty IP.
			if(!device.getFirmware().substring(0, 1).equals("5")){
				if (wibeeDeviceServicesXML == null) {
					initDeviceRealTimeServices(ip);
				}
				// requestDeviceId already stores the id in the field; assigning its result here
				// keeps the two the same.
				if (deviceIdXML == null) {
					deviceIdXML = requestDeviceId(wibeeDeviceServicesXML);
				}
			}	
		} catch (RetrofitError error) {
			onRequestErrorSync(error);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success, error and early return alike, so the periodic refresh always
			// starts. When the screen was paused or left meanwhile, onPause found nothing to stop:
			// it is stopped here, and onResume starts it again.
			initRealTimeScheduledTask();
			if (isPaused()) {
				scheduledThreadPoolExecutor.shutdown();
			}
		}
		
	}
	/**
	 * Blocking backend request for the device details that also stores them in device. It returns
	 * an empty string when the answer, the device or its IP is missing, or when the request fails
	 * with an IOException.
	 */
	protected String getDeviceIp() throws RetrofitError {
		DeviceServices deviceServices = ServiceLocator.getInstance().getService(DeviceServices.class);
		final String apiKey = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
		final String hash = ApplicationUtils.getBackendWebservicesVersion(this);
		try {
			Call<DeviceDetailsTO> call = deviceServices.getDeviceDetails(apiKey, hash, dashboard.getIdDevice());
			// execute blocks, so this method has to stay off the UI thread.
			Response<DeviceDetailsTO> result = call.execute();
			DeviceDetailsTO deviceDetailsTO= result.body();
			if(deviceDetailsTO!=null && deviceDetailsTO.getDevice()!=null && !StringUtils.isEmptyOrNull(deviceDetailsTO.getDevice().getIp())){
				device = deviceDetailsTO.getDevice();
				return device.getIp();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
		
	}
	/**
	 * Decides hasArmonic and builds the tabs once the device details arrive. For types 8, 9, 10,
	 * 12 and 13 the firmware must parse as three numbers, and harmonics are on when the major is 3
	 * with minor at least 4 and patch at least 450, or when the major is 4 or more. Examples:
	 * 3.4.451 gives true, 3.5.100 gives false because 100 is below 450, and 4.0.0 gives true.
	 */
	protected void getDevice() {
		DeviceServices deviceServices = ServiceLocator.getInstance().getService(DeviceServices.class);
		final String apiKey = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
		final String hash = ApplicationUtils.getBackendWebservicesVersion(this);
			Call<DeviceDetailsTO> call;
			call = deviceServices.getDeviceDetails(apiKey, hash, dashboard.getIdDevice());
			call.enqueue(new retrofit2.Callback<DeviceDetailsTO>() {
				@Override
				public void onResponse(Call<DeviceDetailsTO> call, Response<DeviceDetailsTO> response) {
					DeviceDetailsTO deviceDetailsTO= response.body();
					if(deviceDetailsTO!=null && deviceDetailsTO.getDevice()!=null){
						// A local of the same name; the device field is not touched here.
						Device device = deviceDetailsTO.getDevice();
						if(device.getType().equals("8")||device.getType().equals("9")||device.getType().equals("12")||device.getType().equals("10")||device.getType().equals("13")){
							String[] version = device.getFirmware().split("\\.");
							// A firmware string without exactly three parts, or one that fails to
							// parse, builds no tabs here; the first backend measure response then
							// builds them.
							if(version.length==3){
								try {
									int firstPart = Integer.parseInt(version[0]);
									int middlePart = Integer.parseInt(version[1]);
									int lastPart = Integer.parseInt(version[2]);
									if((firstPart==3&&middlePart>=4&&lastPart>=450)||(firstPart>=4)){
										hasArmonic = true;
									}else{
										hasArmonic = false;
									}
									// hasArmonic is set just above, so the adapter receives the
									// decided value.
									initializeTabs(new ArrayList<DataEntity>());
								} catch (Exception e) {
									Log.e(TAG,"Error al parsear version de equipo para armonicos en tester");
								}
							}
						}else{
							// Other types build the tabs with hasArmonic left at its default of
							// false.
							initializeTabs(new ArrayList<DataEntity>());
						}
					}
				}
				@Override
				public void onFailure(Call<DeviceDetailsTO> call, Throwable t) {
					// Without details, harmonics count as unsupported and no tabs are built from
					// here.
					hasArmonic = false;
				}
			});
		
	}
	/**
	 * Starts a fresh one-thread scheduler, with the mode fixed at this moment. With a device id,
	 * the content task runs every second and the chart task every three seconds; without one, only
	 * the content task runs, every minute. Both start at once and share the single thread, so
	 * their runs never overlap.
	 */
	private void initRealTimeScheduledTask() {
		boolean isRealTime = isRealTimeDevice();
		final TimeUnit interval = isRealTimeDevice() ? TimeUnit.SECONDS : TimeUnit.MINUTES;
		scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
		// A fixed delay counts from the end of each run, so a slow request postpones the next poll
		// instead of piling calls up.
		scheduledThreadPoolExecutor.scheduleWithFixedDelay(new RefreshContentTask(), 0, 1, interval);
		if(isRealTimeDevice()) scheduledThreadPoolExecutor.scheduleWithFixedDelay(new RefreshChartsTask(), 0, 3, interval);
	}
	/**
	 * Polls the three phase waveforms from the device while the charts are shown.
	 */
	class RefreshChartsTask implements Runnable {
		@Override
		public void run() {
			// The catch-all keeps the task scheduled, because ScheduledThreadPoolExecutor never
			// runs a periodic task again after it throws.
			try {
				if (chartsVisible) {
					requestRealTimeInfo();
				}
			} catch (Exception e) {
				Log.e(TAG, "RefreshContentTask Charts", e);
			}
		}
		private void requestRealTimeInfo() {
			// Without the device client there is nothing to ask, so it returns before any request.
			if (wibeeDeviceServicesXML == null || !chartsVisible) return;
			try {
				// Phases are read one after another with a 100 ms pause between requests. A
				// missing answer makes the conversion throw; run logs it and the next round tries
				// again.
				WiBeeeDeviceWave servicesWave1 = getDeviceWaveInfoXML(wibeeDeviceServicesXML, deviceIdXML.getId(), 1).convertToWibeeDeviceWave();
				Thread.sleep(100);
				WiBeeeDeviceWave servicesWave2 = getDeviceWaveInfoXML(wibeeDeviceServicesXML, deviceIdXML.getId(), 2).convertToWibeeDeviceWave();
				Thread.sleep(100);
				WiBeeeDeviceWave servicesWave3 = getDeviceWaveInfoXML(wibeeDeviceServicesXML, deviceIdXML.getId(), 3).convertToWibeeDeviceWave();
				// The event is posted only when all three phases arrived, with the waves in phase
				// order 1, 2, 3.
				if(servicesWave1 != null && servicesWave2 != null && servicesWave3 != null){
					ArrayList<WiBeeeDeviceWave> waveList = new ArrayList<WiBeeeDeviceWave>(3);
					waveList.add(servicesWave1);
					waveList.add(servicesWave2);
					waveList.add(servicesWave3);
					EventBus.getDefault().post(new UIThreadOnRealTimeUpdateWave(waveList));
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "Excepcion de sleep");
			} catch (IOException e) {
				Log.e(TAG, "Excepcion de sleep");
			}
		}		
	}
	/**
	 * Polls the measures while the charts are hidden: from the device itself when an id is known,
	 * otherwise from the backend.
	 */
	class RefreshContentTask implements Runnable {

		@Override
		public void run() {
			try {
				if (!chartsVisible) {
					if (isRealTimeDevice()) {
						requestRealTimeInfo();
					} else {
						requestDeviceRemoteInfo();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "RefreshContentTask", e);
			}
		}
		/**
		 * Only enqueues the request, so this run ends at once and the answer comes through the
		 * callback.
		 */
		private void requestDeviceRemoteInfo() {
			requestDashboardMeasureData();
		}
		private void requestRealTimeInfo() {
			try {
				// Blocking read of the device's current values; deviceIdXML is set, since this
				// path runs only when isRealTimeDevice is true.
				DeviceInfoXML deviceInfoXML = searchDeviceOnSameWifi(wibeeDeviceServicesXML,deviceIdXML.getId());
				if (deviceInfoXML != null) {
					WiBeeeDevice wiBeeeDevice = deviceInfoXML.convertToWibeeDevice(deviceIdXML.getId());
					// THD values need a second request and are fetched only for devices with
					// harmonics and dashboard types 4, 8, 9, 10, 12 or 13; otherwise the reading
					// is sent without them.
					if(wiBeeeDevice !=null && hasArmonic && (dashboard.getType().equals("8")||dashboard.getType().equals("9")||dashboard.getType().equals("4")||dashboard.getType().equals("12")||dashboard.getType().equals("10")||dashboard.getType().equals("13"))){
						Call<StatusInfoXML> call = wibeeDeviceServicesXML.getStatusInfo();
						Response<StatusInfoXML> result = call.execute();
						StatusInfoXML statusInfoXML = result.body();
						if(statusInfoXML!=null){
							wiBeeeDevice.setFase1_thd_tot_V(statusInfoXML.getFase1_thd_tot_V());
							wiBeeeDevice.setFase1_thd_fun_V(statusInfoXML.getFase1_thd_fun_V());
							wiBeeeDevice.setFase1_thd_ar3_V(statusInfoXML.getFase1_thd_ar3_V());
							wiBeeeDevice.setFase1_thd_ar5_V(statusInfoXML.getFase1_thd_ar5_V());
							wiBeeeDevice.setFase1_thd_ar7_V(statusInfoXML.getFase1_thd_ar7_V());
							wiBeeeDevice.setFase1_thd_ar9_V(statusInfoXML.getFase1_thd_ar9_V());
							wiBeeeDevice.setFase1_thd_total(statusInfoXML.getFase1_thd_total());
							wiBeeeDevice.setFase1_thd_fund(statusInfoXML.getFase1_thd_fund());
							wiBeeeDevice.setFase1_thd_ar3(statusInfoXML.getFase1_thd_ar3());
							wiBeeeDevice.setFase1_thd_ar5(statusInfoXML.getFase1_thd_ar5());
							wiBeeeDevice.setFase1_thd_ar7(statusInfoXML.getFase1_thd_ar7());
							wiBeeeDevice.setFase1_thd_ar9(statusInfoXML.getFase1_thd_ar9());
							
							wiBeeeDevice.setFase2_thd_tot_V(statusInfoXML.getFase2_thd_tot_V());
							wiBeeeDevice.setFase2_thd_fun_V(statusInfoXML.getFase2_thd_fun_V());
							wiBeeeDevice.setFase2_thd_ar3_V(statusInfoXML.getFase2_thd_ar3_V());
							wiBeeeDevice.setFase2_thd_ar5_V(statusInfoXML.getFase2_thd_ar5_V());
							wiBeeeDevice.setFase2_thd_ar7_V(statusInfoXML.getFase2_thd_ar7_V());
							wiBeeeDevice.setFase2_thd_ar9_V(statusInfoXML.getFase2_thd_ar9_V());
							wiBeeeDevice.setFase2_thd_total(statusInfoXML.getFase2_thd_total());
							wiBeeeDevice.setFase2_thd_fund(statusInfoXML.getFase2_thd_fund());
							wiBeeeDevice.setFase2_thd_ar3(statusInfoXML.getFase2_thd_ar3());
							wiBeeeDevice.setFase2_thd_ar5(statusInfoXML.getFase2_thd_ar5());
							wiBeeeDevice.setFase2_thd_ar7(statusInfoXML.getFase2_thd_ar7());
							wiBeeeDevice.setFase2_thd_ar9(statusInfoXML.getFase2_thd_ar9());
							wiBeeeDevice.setFase3_thd_tot_V(statusInfoXML.getFase3_thd_tot_V());
							wiBeeeDevice.setFase3_thd_fun_V(statusInfoXML.getFase3_thd_fun_V());
							wiBeeeDevice.setFase3_thd_ar3_V(statusInfoXML.getFase3_thd_ar3_V());
							wiBeeeDevice.setFase3_thd_ar5_V(statusInfoXML.getFase3_thd_ar5_V());
							wiBeeeDevice.setFase3_thd_ar7_V(statusInfoXML.getFase3_thd_ar7_V());
							wiBeeeDevice.setFase3_thd_ar9_V(statusInfoXML.getFase3_thd_ar9_V());
							wiBeeeDevice.setFase3_thd_total(statusInfoXML.getFase3_thd_total());
							wiBeeeDevice.setFase3_thd_fund(statusInfoXML.getFase3_thd_fund());
							wiBeeeDevice.setFase3_thd_ar3(statusInfoXML.getFase3_thd_ar3());
							wiBeeeDevice.setFase3_thd_ar5(statusInfoXML.getFase3_thd_ar5());
							wiBeeeDevice.setFase3_thd_ar7(statusInfoXML.getFase3_thd_ar7());
							wiBeeeDevice.setFase3_thd_ar9(statusInfoXML.getFase3_thd_ar9());
						}
					}			
					// Kept as the latest reading, then posted as an event.
					lastWibeeeDevice = wiBeeeDevice;
					EventBus.getDefault().post(new UIThreadOnRealTimeUpdate(wiBeeeDevice));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Enables the chart menu once, from the first device reading's softVersion. Types 4, 8, 9 and
	 * 12 need three numeric parts, with a major above 3, or 3 with a minor above 4, or 3 with a
	 * minor of at least 3 and a patch of at least 310. Examples: 3.3.310 enables, 3.4.100 doesn't,
	 * 3.5.0 does.
	 */
	private void initChartsOption() {
		if(realTimeChecked) return;
		if(lastWibeeeDevice!=null && lastWibeeeDevice.softVersion != null) {
			Log.i(TAG,lastWibeeeDevice.softVersion);
			// Set before the type check, so a device of another type, or one with an unparsable
			// version, is never checked again.
			realTimeChecked = true;
			if (device.getType().equals("4")||(device.getType().equals("8")||device.getType().equals("9")||device.getType().equals("12"))) {
				Log.i(TAG,"MAX");
				String[] version = lastWibeeeDevice.softVersion.split("\\.");
				if(version.length==3){
					try {
						int firstPart = Integer.parseInt(version[0]);
						int middlePart = Integer.parseInt(version[1]);
						int lastPart = Integer.parseInt(version[2]);
						if((firstPart>3)||(firstPart==3&&middlePart>4)||(firstPart==3&&middlePart>=3&&lastPart>=310)){
							chartsActive = true;
							invalidateOptionsMenu();
						}
						if(device.getType().equals("4")&&firstPart>=4){

						}
					} catch (Exception e) {
						Log.e(TAG,"Error al parsear version de equio para charts en tester");
					}
				}
			}
		}
	}
	/**
	 * Builds the XML client for the device URL made from the IP; every later local call goes
	 * through it.
	 */
	private void initDeviceRealTimeServices(String ip) {
		wibeeDeviceServicesXML = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this, ApplicationUtils.getDeviceUrl(ip));
	}
	/**
	 * Blocking: reads the device id, then takes one reading with it to fill lastWibeeeDevice and
	 * decide on the chart menu.
	 */
	protected DeviceIdXML requestDeviceId(WibeeDeviceServices deviceService) throws RetrofitError, IOException {
		Call<DeviceIdXML> call = deviceService.getDeviceId();
		Response<DeviceIdXML> result = call.execute();
		// Stored in the field before the follow-up request, so isRealTimeDevice is already true if
		// that request throws, and the scheduler then starts in seconds mode.
		deviceIdXML = result.body();
		if (deviceIdXML != null && deviceIdXML.getId() != null) {
			DeviceInfoXML deviceInfoXML = searchDeviceOnSameWifi(deviceService, deviceIdXML.getId());
			if (deviceInfoXML != null) {
				WiBeeeDevice wiBeeeDevice = deviceInfoXML.convertToWibeeDevice(deviceIdXML.getId());
				if (wiBeeeDevice != null) {
					lastWibeeeDevice = wiBeeeDevice;
					initChartsOption();
				}
			}
		}
		return deviceIdXML;
	}
	
	/**
	 * Blocking read of the device's current values; returns null when the answer has no body.
	 */
	protected DeviceInfoXML searchDeviceOnSameWifi(WibeeDeviceServices deviceService, String deviceId) throws RetrofitError, IOException {
		Call<DeviceInfoXML> call = deviceService.getDeviceInfo(deviceId);
		Response<DeviceInfoXML> result = call.execute();
		DeviceInfoXML deviceInfoXML = result.body();
		return deviceInfoXML;
	}
	/**
	 * Picks the endpoint by phase, 1 to 3; any other number returns null without a request.
	 */
	protected DeviceWaveXML getDeviceWaveInfoXML(WibeeDeviceServices deviceService, String deviceId, int fase) throws RetrofitError, IOException {
		switch (fase) {
		case 1:{
			Call<DeviceWaveXML> call = deviceService.getDeviceWaveF1Info(deviceId);
			Response<DeviceWaveXML> result = call.execute();
			DeviceWaveXML deviceWaveXML = result.body();
			return deviceWaveXML;
		}
		case 2:{
			Call<DeviceWaveXML> call = deviceService.getDeviceWaveF2Info(deviceId);
			Response<DeviceWaveXML> result = call.execute();
			DeviceWaveXML deviceWaveXML = result.body();
			return deviceWaveXML;
		}
		case 3:{
			Call<DeviceWaveXML> call = deviceService.getDeviceWaveF3Info(deviceId);
			Response<DeviceWaveXML> result = call.execute();
			DeviceWaveXML deviceWaveXML = result.body();
			return deviceWaveXML;
		}
		default:break;
		}
		return null;
	}
	
	/**
	 * True once a non-empty device id is known; it selects local polling and the one-second
	 * interval.
	 */
	private boolean isRealTimeDevice() {
		return deviceIdXML != null && !StringUtils.isEmptyOrNull(deviceIdXML.getId());
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the screen is not visible; onResume looks for the terminated
		// executor left here and starts a new one.
		if (scheduledThreadPoolExecutor != null && !scheduledThreadPoolExecutor.isTerminated()) {
			scheduledThreadPoolExecutor.shutdown();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the refresh that onPause stopped, for local, remote-only and group sessions alike.
		if (scheduledThreadPoolExecutor != null && scheduledThreadPoolExecutor.isTerminated()) {
			initRealTimeScheduledTask();
		}
	}
}
