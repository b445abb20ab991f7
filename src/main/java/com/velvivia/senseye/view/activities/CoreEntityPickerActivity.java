/*
 * Lets the user pick which items belong to a target entity passed in the launch intent: a GROUP
 * target lists devices, any other type lists dashboard groups, and the checked choices are saved
 * to the backend. initialize runs once the view fields are bound. It reads the extras, sets up the
 * toolbar, swipe-to-refresh and list, then loads the list from the local cache or, failing that,
 * from the web service. Saving first fetches the target's current settings with a blocking call,
 * then enqueues an update carrying the adapter's checked items. A successful result clears the
 * dashboard cache and either returns RESULT_OK or reopens the single-dashboard screen; each
 * failure ends in the shared error view with the progress dialog dismissed.
 */
package com.velvivia.senseye.view.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.CoreEntity;
import com.velvivia.senseye.models.DashboardSettingsTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.DeviceDetailsTO;
import com.velvivia.senseye.models.DevicesTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.CoreEntityListAdapter;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.errors.RestError;

import java.io.IOException;
import java.util.List;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View fields are package-visible so a subclass can assign them before calling initialize. The two
 * background update methods are protected so a subclass can move them off the main thread.
 */
public class CoreEntityPickerActivity extends WibeeeBaseActivity {

    public static final java.lang.String TAG = "CoreEntityPicker";
    /**
     * initialize needs this extra, because the title and the list choice both read the type parsed
     * from it.
     */
    public static final java.lang.String EXTRA_TARGET_ITEM = "EXTRA_TARGET_ITEM";
    /**
     * When true, a successful save opens the single-dashboard screen in a fresh task instead of
     * returning a result to the caller.
     */
    public static final java.lang.String EXTRA_IS_SINGLE_DASHBOARD = "EXTRA_IS_SINGLE_DASHBOARD";

    //Views
    Toolbar toolbar;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progress;
    WBTextView tvNetworkError;
    View networkErrorContainer;

    // members
    private List<? extends CoreEntity> adapterList;
    /**
     * Only forwarded to the single-dashboard screen after a save.
     */
    private int navDrawerIndex;

    /**
     * The entity being edited. Its type string decides both which list is shown and which update
     * endpoint is called.
     */
    private Dashboard targetItem;
    private DashboardsTO dashboardsTO;
    private DeviceType targetType;
    /**
     * Assigned only when a non-empty list is shown; both save paths read its checked items.
     */
    private CoreEntityListAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;
    /**
     * Entity ids of the target's current devices, handed to each new adapter. Stays null when the
     * target has no device list.
     */
    private String[] defaultItems;
    private boolean mIsSingleDashboard;
    private DevicesTO devicesTO;

    /**
     * Created by the first showDialog call and reused for later saves.
     */
    private ProgressDialog dialog;

    /**
     * Order matters: getExtras sets targetType before the title and the list request read it, and
     * initRecyclerView creates mLayoutManager before the scroll listener captures it.
     */
    void initialize() {
        Log.v(TAG, "initialize");
        getExtras();
        setDisplayHomeAsUpEnabled(toolbar, getActivityTitle());
        setupSwipeToRefresh();
        initRecyclerView();
        setupScrollListener(recyclerView, mLayoutManager);
        requestListByType();
    }

    private String getActivityTitle() {
        if (targetType.equals(DeviceType.GROUP)) {
            return getString(R.string.add_devices);
        }
        return getString(R.string.add_dashboard);
    }

    /**
     * Also the swipe-to-refresh handler, so a refresh reads the cache first and only calls the
     * network when no usable copy is cached. For devices any cached object counts, even one with
     * an empty list; for dashboards a null or empty list also triggers the request.
     */
    private void requestListByType() {
        switch (targetType) {
            case GROUP:
                devicesTO = LocalCacheUtils.getFromCache(this, DevicesTO.class);
                if (devicesTO != null) {
                    adapterList = devicesTO.getDevices();
                    setupRecyclerView();
                } else {
                    requestDevicesList();
                }
                break;
            default:
                dashboardsTO = LocalCacheUtils.getFromCache(this, DashboardsTO.class);
                if (dashboardsTO == null || dashboardsTO.getDashboards() == null || dashboardsTO
                        .getDashboards().isEmpty()) {
                    requestDashboardsList();
                } else {
                    // Cached dashboards are grouped by ApplicationUtils before display, the same
                    // as on the network path.
                    adapterList = ApplicationUtils.getDashboardGroups(dashboardsTO.getDashboards());
                    setupRecyclerView();
                }
                break;
        }
    }

    /**
     * Shared success path for cache and network loads. It needs adapterList to be non-null, and it
     * stops any refresh spinner before swapping the views.
     */
    private void setupRecyclerView() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        recyclerView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.GONE);

        if (!adapterList.isEmpty()) {
            // Re-runs onPrepareOptionsMenu so the save action appears now that items exist.
            invalidateOptionsMenu();
            // A new adapter is built on every load, so a refresh replaces the adapter that held
            // the earlier selection.
            mAdapter = new CoreEntityListAdapter(adapterList, defaultItems);
            recyclerView.setAdapter(mAdapter);
        } else {
            showEmptyView();
        }
    }

    /**
     * Pull-to-refresh is enabled only while the first item is fully visible, so scrolling up
     * inside the list is not read as a refresh gesture. When no item is fully visible the position
     * is RecyclerView.NO_POSITION (-1), which also disables it.
     */
    private void setupScrollListener(RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    int n = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    swipeRefreshLayout.setEnabled(n == 0);
                }
            });
        }
    }

    /**
     * Reuses the network-error container and only changes its message.
     */
    private void showEmptyView() {
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvNetworkError.setText(R.string.no_items_were_found);
    }

    /**
     * Requires a cached APILoginTO for the token. A null body shows the error view and an empty
     * dashboard list shows the empty view.
     */
    private void requestDashboardsList() {

        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(),
                APILoginTO.class);
        final String gen_token = apiLoginTO.getApiLogin().getGen_token();

        DashboardServices dashboardServices = ServiceLocator.getInstance()
                .getService(DashboardServices.class);

        // The callback runs on the main thread, so it updates the views directly.
        dashboardServices.getDashboards(gen_token, ApplicationUtils.getBackendWebservicesVersion(this)).enqueue(new Callback<DashboardsTO>() {
            @Override
            public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
                DashboardsTO dashboardsTO = response.body();
                // Three outcomes: a non-empty list is shown, an empty list shows the empty view,
                // and a null body or null list is treated as an error.
                if (dashboardsTO != null && dashboardsTO.getDashboards() != null &&
                        !dashboardsTO.getDashboards().isEmpty()) {
                    CoreEntityPickerActivity.this.dashboardsTO = dashboardsTO;
                    adapterList = ApplicationUtils.getDashboardGroups(CoreEntityPickerActivity.this.dashboardsTO.getDashboards());
                    setupRecyclerView();
                } else if (dashboardsTO != null && dashboardsTO.getDashboards() != null) {
                    // Stopped here because showEmptyView does not touch the refresh spinner.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showEmptyView();
                } else {
                    // Retrofit leaves the body null for non-2xx responses, so those also arrive
                    // here with their status code.
                    onRequestError("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<DashboardsTO> call, Throwable t) {
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Same pattern as the dashboards request. The difference is that an empty device list counts
     * as success here, and setupRecyclerView then falls back to the empty view.
     */
    private void requestDevicesList() {
        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(),
                APILoginTO.class);
        final String gen_token = apiLoginTO.getApiLogin().getGen_token();

        DeviceServices deviceServices = ServiceLocator.getInstance()
                .getService(DeviceServices.class);

        deviceServices.getDevices(gen_token, ApplicationUtils.getBackendWebservicesVersion(this)).enqueue(new Callback<DevicesTO>() {
            @Override
            public void onResponse(Call<DevicesTO> call, Response<DevicesTO> response) {
                // body() is read again on each check rather than held in a local, but it returns
                // the same parsed object each time.
                if (response.body() != null && response.body().getDevices() != null) {
                    adapterList = response.body().getDevices();
                    setupRecyclerView();
                } else {
                    onRequestError("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<DevicesTO> call, Throwable t) {
                onRequestError(t.getLocalizedMessage());
            }
        });

    }

    /**
     * The type is stored as a string and parsed to an int, so a non-numeric value throws
     * NumberFormatException. navDrawerIndex defaults to the dashboards position when the extra is absent.
     */
    private void getExtras() {
        if (getIntent().hasExtra(EXTRA_TARGET_ITEM)) {
            targetItem = getIntent().getParcelableExtra(EXTRA_TARGET_ITEM);
            targetType = DeviceType.from(Integer.parseInt(targetItem.getType()));
            if (targetItem.getDevices() != null) {
                defaultItems = getDefaultItems(targetItem.getDevices());
            }
        }
        mIsSingleDashboard = getIntent().getBooleanExtra(EXTRA_IS_SINGLE_DASHBOARD, false);
        navDrawerIndex = getIntent().getIntExtra("EXTRA_NAV_DRAWER_INDEX", Constants.NAV_DRAWER_POSITION_DASHBOARDS);
    }

    /**
     * Collects the target's device entity ids (their dashboard ids, which the adapter compares) in
     * list order. For example, two devices give a two-element id array.
     */
    private String[] getDefaultItems(List<Device> devices) {
        String[] defaultItems = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            defaultItems[i] = devices.get(i).getEntityId();
        }

        return defaultItems;
    }

    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        // The layout manager must exist before setupScrollListener, which keeps a reference to it.
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void setupSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color_app));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestListByType();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirmation, menu);
        return true;
    }

    /**
     * Save stays hidden until at least one item is listed. It is re-evaluated when
     * setupRecyclerView calls invalidateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_save);
        item.setVisible(adapterList != null && !adapterList.isEmpty());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                updateEntity();
                break;
        }

        // Returns the superclass result even after handling an item here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the type again instead of using targetType. A GROUP target gets devices assigned; any
     * other type gets dashboards assigned.
     */
    private void updateEntity() {
        DeviceType deviceType = DeviceType.from(Integer.parseInt(targetItem.getType()));
        if (deviceType.equals(DeviceType.GROUP)) {
            updateDashboard(targetItem);
        } else {
            updateDevice(targetItem);
        }
    }

    private void updateDashboard(Dashboard dashboard) {
        // validate it has at least one checked item
        if (mAdapter.getCheckedItems() != null && mAdapter.getCheckedItems().length > 0) {
            // The dialog is shown on the main thread before the background work starts, and each
            // exit path dismisses it.
            showDialog();
            updateDashboardBackground(dashboard);
        } else {
            showErrorMessage(R.string.min_2_devices);
        }
    }

    /**
     * There is no selection check on this path, so a device is saved with whatever is checked,
     * including nothing.
     */
    protected void updateDevice(Dashboard dashboard) {
        showDialog();
        updateDeviceBackground(dashboard);
    }

    /**
     * Read-then-write: a blocking execute reads the dashboard's current settings. Name,
     * description, target, billing day and timezone are then sent back as read, with the checked
     * items as the new membership.
     */
    protected void updateDashboardBackground(Dashboard dashboard) {

        getAuthToken();

        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(),
                APILoginTO.class);

        final String gen_token = apiLoginTO.getApiLogin().getGen_token();

        try {
            DashboardServices dashboardServices = ServiceLocator.getInstance()
                    .getService(DashboardServices.class);

            Response<DashboardSettingsTO> response = dashboardServices.getDashboardSettings(gen_token,
                    ApplicationUtils.getBackendWebservicesVersion(CoreEntityPickerActivity.this),
                    dashboard.getIdDashboard()).execute();
            DashboardSettingsTO to = response.body();
            // A null body or a null dashboard entity stops the save and reports the status code on
            // the UI thread.
            if (to != null && to.getDashboard() != null) {
                DashboardSettingsTO.DashboardSettingsEntity entity = to.getDashboard();

                dashboardServices.updateDashboard(gen_token, ApplicationUtils.getBackendWebservicesVersion(this),
                        dashboard.getIdDashboard(), entity.getName(), entity.getDescription(),
                        entity.getTarget(), entity.getBillingDay(),
                        entity.getTimezone(), mAdapter.getCheckedItems()).enqueue(new Callback<DefaultReponseTO>() {
                    @Override
                    public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                        onUpdateResponse(response, R.string.dashboard_updated_successfully);
                    }

                    @Override
                    public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                        onRequestError(t.getLocalizedMessage());
                    }
                });
            } else {
                onRequestErrorOnUiThread("HTTP " + response.code());
            }
        } catch (RetrofitError e) {
            onRequestErrorSync(e);
        } catch (IOException e) {
            // An IOException from execute, such as a dropped connection, is reported on the UI
            // thread because this method runs in the background.
            e.printStackTrace();
            onRequestErrorOnUiThread(e.getLocalizedMessage());
        }
    }

    /**
     * Same read-then-write pattern for a device: fetch its details, then send them back with the
     * checked dashboards. The name sent is the target item's name, not the fetched one.
     */
    protected void updateDeviceBackground(Dashboard dashboard) {
        try {
            final String gen_token = LocalCacheUtils.getFromCache
                    (getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
            DeviceServices deviceServices = ServiceLocator.getInstance()
                    .getService(DeviceServices.class);

            Response<DeviceDetailsTO> response = deviceServices.getDeviceDetails(gen_token,
                    ApplicationUtils.getBackendWebservicesVersion(this), dashboard.getIdDevice()).execute();

            DeviceDetailsTO deviceDetailsTO = response.body();
            if (deviceDetailsTO != null && deviceDetailsTO.getDevice() != null) {
                Device device = deviceDetailsTO.getDevice();

                Call<DefaultReponseTO> updateCall = deviceServices.updateDevice(gen_token, ApplicationUtils.getBackendWebservicesVersion(this),
                        dashboard.getIdDevice(),
                        dashboard.getName(),
                        device.getLocationDescription(),
                        device.getTimezone(),
                        !StringUtils.isEmptyOrNull(device.getLatitude()) ? Double.parseDouble(device.getLatitude()) : 0.0,
                        !StringUtils.isEmptyOrNull(device.getLongitude()) ? Double.parseDouble(device.getLongitude()) : 0.0,
                        StringUtils.getNumericString(device.getPricekWh()),
                        StringUtils.getNumericString(device.getTax()),
                        StringUtils.getNumericString(device.getOtherTax()),
                        StringUtils.getNumericString(device.getOtherCosts()),
                        StringUtils.getNumericString(device.getCostPowerDay()),
                        StringUtils.getNumericString(device.getBillingDay(), "1"),
                        StringUtils.getNumericString(device.getContractedPower()),
                        StringUtils.getNumericString(device.getTarget()),
                        false, mAdapter.getCheckedItems(), StringUtils.getNumericString(device.getSurface()));

                updateCall.enqueue(new Callback<DefaultReponseTO>() {
                    @Override
                    public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                        onUpdateResponse(response, R.string.device_updated_successfully);
                    }

                    @Override
                    public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                        CoreEntityPickerActivity.this.dismissDialog();
                        onRequestError(t.getLocalizedMessage());
                    }
                });
            } else {
                onRequestErrorOnUiThread("HTTP " + response.code());
            }
        } catch (RetrofitError e) {
            onRequestError(e);
        } catch (IOException e) {
            e.printStackTrace();
            onRequestErrorOnUiThread(e.getLocalizedMessage());
        }
    }

    /**
     * Common error exit for asynchronous failures: closes the progress dialog, stops the refresh
     * spinner and replaces the list with the error view.
     */
    protected void onRequestError(RetrofitError error) {
        dismissDialog();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showNetworkErrorMsg(error);
    }

    protected void onRequestError(String error) {
        dismissDialog();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showNetworkErrorMsg(error);
    }

    /**
     * Only a meta result code of "0" counts as success. A null body or any other code shows the
     * generic error. On success the cached dashboards are cleared, so the next listing is fetched
     * fresh with the new membership.
     */
    private void onUpdateResponse(Response<DefaultReponseTO> response, int successMessage) {
        if (response.body() != null && response.body().getMeta() != null &&
                "0".equals(response.body().getMeta().getResultCode())) {
            dismissDialog();
            showInfoMessage(successMessage);
            LocalCacheUtils.clearDashboardCache(this);
            setResultAndFinish();
        } else {
            dismissDialog();
            showGenericErrorMessage();
        }
    }

    /**
     * For the update requests, which run in the background: the error views change on the UI
     * thread.
     */
    private void onRequestErrorOnUiThread(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRequestError(error);
            }
        });
    }

    /**
     * In single-dashboard mode the dashboard screen starts in a new task that clears the current
     * one, rebuilding the back stack around it. Otherwise the caller receives RESULT_OK.
     */
    private void setResultAndFinish() {
        Intent intent;
        if (mIsSingleDashboard) {
            intent = SingleDashboardActivity.from(this, targetItem.getIdDashboard(),
                    targetItem.getType(), navDrawerIndex);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Unlike onRequestError, it leaves the refresh spinner as it is.
     */
    protected void onRequestErrorSync(RetrofitError error) {
        dismissDialog();
        showNetworkErrorMsg(error);
    }

    /**
     * The server's meta message is shown only when a non-500 response body parses as RestError
     * with a non-empty message. No response at all, a 500, or an unparsable body shows the generic
     * error text.
     */
    private void showNetworkErrorMsg(RetrofitError error) {
        String errorMsg = getString(R.string.generic_error);
        Log.e(TAG, "requestDeviceList", error);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (error.getResponse() != null && error.getResponse().getStatus() != 500) {
            RestError restError = (RestError) error.getBodyAs(RestError.class);
            if (restError != null && restError.getMeta() != null && !StringUtils.isEmptyOrNull(restError.getMeta().getMessage())) {
                errorMsg = restError.getMeta().getMessage();
            }
        } else {
            errorMsg = getString(R.string.generic_error);
        }
        tvNetworkError.setText(errorMsg);
    }


    /**
     * Logs the given message but always displays the generic error text.
     */
    private void showNetworkErrorMsg(String errorMsg) {
        Log.e(TAG, "requestDeviceList " + errorMsg);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvNetworkError.setText(getString(R.string.generic_error));
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Keeps a single dialog and shows it again only when hidden, so repeated saves do not stack
     * dialogs.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = ProgressDialog.show(
                    this, null, getString(R.string.updating));
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
