/*
 * Lets the user create a new dashboard or edit an existing one through a form with a name,
 * description, numeric target, billing day, timezone and a multi-choice set of devices. Once the
 * views are bound, initActivity reads the intent extras and fills field defaults and the cached
 * timezone map. It then loads the device list, plus the current settings when a dashboard id was
 * passed, on a background thread and hands both back to the UI thread to build the device arrays
 * and prefill the form. The arrays listDevices, deviceNames and checkedItems share indexes, and
 * selectedDevices is rebuilt from checkedItems whenever the device dialog is confirmed. The save
 * menu action validates the form and sends a create or update call; on success it clears cached
 * data, posts a sticky refresh event and finishes.
 */
package com.velvivia.senseye.view.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.StickyRefreshUI;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardSettingsTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.DevicesTO;
import com.velvivia.senseye.models.TimezonesTO;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.InputFilterMinMax;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.filters.WibeeeNameInputFilter;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EActivity(R.layout.activity_new_edit_dashboard)
public class NewEditDashboardActivity extends WibeeeBaseActivity {

    public final static String TAG = "NewEditDashboard";
    /**
     * Intent extra key for the id of the dashboard to edit; when it is absent or empty the screen
     * works in create mode.
     */
    public final static String PARAM_DASHBOARD = "param_dashboard";
    public final static String PARAM_DASHBOARD_TYPE = "param_dashboard_type";
    /**
     * Read with a default of false; when true, a successful save reopens the single-dashboard
     * screen instead of returning a result.
     */
    private final static String EXTRA_IS_SINGLE_DASHBOARD = "EXTRA_IS_SINGLE_DASHBOARD";

    /**
     * Shown in place of formScrollView while the initial request runs; showProgress and
     * hideProgress swap the two.
     */
    @ViewById(R.id.progress)
    ProgressBar progress;

    @ViewById(R.id.form_scroll_view)
    ScrollView formScrollView;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.new_dashboard_name)
    WBFormRow dashboardName;

    /**
     * Numeric target field, sent as the dashboard target when saving; it starts at "0" for a new
     * dashboard.
     */
    @ViewById(R.id.new_dashboard_kwh_limit)
    WBFormRow dashboardKwhLimit;

    @ViewById(R.id.new_dashboard_description)
    WBFormRow dashboardDescription;

    /**
     * Limited to two characters and filtered to the range 1 to 31, with a default of 1.
     */
    @ViewById(R.id.new_dashboard_billing_day)
    WBFormRow dashboardBillingDay;

    /**
     * Shows the chosen timezone description; the matching position is held in
     * selectedTimezoneIndex.
     */
    @ViewById(R.id.new_dashboard_timezone_tv)
    WBTextView dashboardTimezone;

    /**
     * Shows the comma-joined names of selectedDevices, or a prompt when none are selected.
     */
    @ViewById(R.id.new_dashboard_devices_tv)
    WBTextView dashboardDevices;

    /**
     * Opens a multi-choice dialog over deviceNames, preselected from checkedItems. Both arrays
     * exist only after the device request has returned a list, so before that an error message is
     * shown instead.
     */
    @Click(R.id.new_dashboard_devices_layout)
    void onClickDevices() {
        if (listDevices == null || deviceNames == null) {
            showErrorMessage(R.string.no_devices_available);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //Alert Builder Title
        builder.setTitle(getString(R.string.choose_devices_min_2));
        // Android Alert Builder Multiple Choice Items List Event Listener.
        builder.setMultiChoiceItems(deviceNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {

            }
        })
                // Positive Button
                .setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters: checkedItems must be copied from the list before
                        // selectedDevices is rebuilt from it, and the label is refreshed last.
                        getCheckedItems();
                        updateSelectedDevices();
                        updateDevicesText();
                    }
                })
                // Negative Button
                .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Kept so getCheckedItems can read the checked positions from this dialog's list view.
        alertDialog = builder.show();
    }

    private AlertDialog alertDialog;
    /**
     * Copies each position's checked flag from the dialog list into checkedItems; positions absent
     * from the SparseBooleanArray read as false. Returns without change if no dialog has been
     * shown yet.
     */
    private void getCheckedItems() {
        if (alertDialog == null || alertDialog.getListView().getCheckedItemPositions() == null)
            return;
        SparseBooleanArray checkedItemPositions = alertDialog.getListView().getCheckedItemPositions();
        for (int i = 0; i < checkedItems.length; i++) {
            checkedItems[i] = checkedItemPositions.get(i);
        }
    }

    /**
     * Rebuilds selectedDevices from scratch so unchecked devices are dropped. It relies on
     * listDevices and checkedItems sharing indexes; for example, checkedItems {true, false, true}
     * selects devices 0 and 2.
     */
    private void updateSelectedDevices() {
        selectedDevices.clear();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i])
                selectedDevices.add(listDevices.get(i));
        }
    }

    /**
     * For example, selected devices named A and B give the text "A, B".
     */
    private void updateDevicesText() {
        if (selectedDevices == null || selectedDevices.isEmpty()) {
            dashboardDevices.setText(getString(R.string.select_at_least_two_items));
        } else {
            List<String> selectedDevicesNames = new ArrayList<String>();
            for (int i = 0; i < selectedDevices.size(); i++) {
                selectedDevicesNames.add(selectedDevices.get(i).getName());
            }
            dashboardDevices.setText(TextUtils.join(", ", selectedDevicesNames));
        }
    }

    /**
     * Lists the timezone descriptions in the LinkedHashMap's insertion order, so the index chosen
     * here matches the position in the cached timezone list that is read when saving.
     */
    @Click(R.id.new_dashboard_timezone)
    void onClickTimezonedListContainer() {
        if (timezones == null) {
            showErrorMessage(R.string.error_unknown);
            return;
        }
        final String[] timezoneDescriptions =
                timezones.values().toArray(new String[timezones.size()]);
        UIUtils.createSingleChoiceDialog(this, getString(R.string.timezone), timezoneDescriptions,
                selectedTimezoneIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the index is stored; the timezone id is looked up from timezonesTO
                        // at save time.
                        selectedTimezoneIndex = which;
                        dashboardTimezone.setText(timezoneDescriptions[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    private String dashboardId = null;
    private String dashboardType = null;
    private TimezonesTO timezonesTO;
    private HashMap<String, String> timezones;
    /**
     * -1 means no timezone has been chosen yet, which areValidFields rejects.
     */
    private int selectedTimezoneIndex = -1;
    /**
     * Device list from the server; its index order is shared with deviceNames and checkedItems.
     */
    private List<Device> listDevices;
    private CharSequence[] deviceNames; //used for device list display
    private boolean[] checkedItems; //used for checkedItems device list
    /**
     * Devices sent on save; saveDashboard requires at least two.
     */
    private List<Device> selectedDevices;
    private boolean singleDashboard;

    /**
     * Runs once the views are bound. The extras are read first because getToolbarTitle and the
     * later request depend on dashboardId.
     */
    @AfterViews
    public void initActivity() {
        Log.v(TAG, "initActivity");
        Intent intent = getIntent();
        dashboardId = intent.getStringExtra(PARAM_DASHBOARD);
        dashboardType = intent.getStringExtra(PARAM_DASHBOARD_TYPE);
        singleDashboard = intent.getBooleanExtra(EXTRA_IS_SINGLE_DASHBOARD, false);
        // Stores the drawer position passed by the caller, falling back to the dashboards entry,
        // so it can be handed on when the single-dashboard screen is reopened.
        setLastNavigationDrawerPosition(
                intent.getIntExtra("EXTRA_NAV_DRAWER_INDEX", Constants.NAV_DRAWER_POSITION_DASHBOARDS));

        setDisplayHomeAsUpEnabled(toolbar, getToolbarTitle());
        initFields();
        requestSettingsAndDevices();
    }

    /**
     * A missing or empty dashboard id means create mode.
     */
    private String getToolbarTitle() {
        if (TextUtils.isEmpty(dashboardId))
            return getString(R.string.new_dashboard_title);
        else
            return getString(R.string.edit_dashboard_title);
    }

    /**
     * Maps each timezone id to its description; LinkedHashMap keeps the server order, so map
     * positions equal list indexes in timezonesTO. A repeated id keeps its first position but
     * takes the later description, leaving the map with fewer entries than the list.
     */
    private void initTimezonesHash() {
        timezones = new LinkedHashMap<String, String>(timezonesTO.getTimezones().size());
        for (int i = 0; i < timezonesTO.getTimezones().size(); i++) {
            timezones.put(timezonesTO.getTimezones().get(i).getId(),
                    timezonesTO.getTimezones().get(i).getDescription());
        }
    }

    /**
     * Sets labels, input types and defaults for a new dashboard; in edit mode
     * setupDashboardSettings overwrites the contents later.
     */
    private void initFields() {
        selectedDevices = new ArrayList<Device>();
        dashboardName.setLabel(getString(R.string.dashboard_name));
        dashboardDescription.setLabel(getString(R.string.dashboard_description));
        dashboardDescription.setMultiLine();
        dashboardDescription.setMaxNumberCharacters(Constants.DESCRIPTION_FORM_FIELD_SIZE);

        dashboardKwhLimit.setLabel(getString(R.string.target));
        dashboardKwhLimit.setContent("0");
        dashboardKwhLimit.setInputType(InputType.TYPE_CLASS_NUMBER);
        dashboardKwhLimit.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        dashboardBillingDay.setLabel(getString(R.string.dashboard_billing_day));
        dashboardBillingDay.setInputType(InputType.TYPE_CLASS_NUMBER);
        dashboardBillingDay.setMaxNumberCharacters(2);
        // The min-max filter rejects typed values outside 1 to 31, while the two-character limit
        // caps the length.
        dashboardBillingDay.getContent().setFilters(
                new InputFilter[]{new InputFilterMinMax("1", "31")});
        dashboardBillingDay.setContent(String.valueOf(1));

        // Timezones are read only from the local cache here, and initTimezonesHash reads from this
        // object, so the cache must already hold a TimezonesTO.
        this.timezonesTO = LocalCacheUtils.getFromCache(this, TimezonesTO.class);
        initTimezonesHash();
        loadDefaultTimezone();
    }

    /**
     * Preselects the device's default timezone when its id is in the map. The index is that id's
     * position in the key set, so the third key gives 2. Otherwise the index stays -1 and the
     * field stays empty.
     */
    private void loadDefaultTimezone() {
        String currentTimezoneID = TimeZone.getDefault().getID();
        if (timezones.containsKey(currentTimezoneID)) {
            selectedTimezoneIndex =
                    new ArrayList<String>(
                            timezones.keySet()).indexOf(currentTimezoneID);
            dashboardTimezone.setText(timezones.get(currentTimezoneID));
        }
    }

    @UiThread
    protected void requestSettingsAndDevices() {
        showProgress();
        requestSettingsAndDevicesBackground();
    }

    /**
     * Runs off the UI thread and uses blocking execute() calls: devices are fetched first, and
     * dashboard settings only when a dashboard id is present.
     */
    @Background
    protected void requestSettingsAndDevicesBackground() {
        DashboardSettingsTO dashboardSettingsTO = null;
        DevicesTO devicesTO = null;
        try {
            String authorization =
                    LocalCacheUtils.getFromCache(getApplicationContext(),
                            APILoginTO.class)
                            .getApiLogin()
                            .getGen_token();
            DashboardServices dashboardServices =
                    ServiceLocator.getInstance().getService(DashboardServices.class);

            DeviceServices deviceServices = ServiceLocator.getInstance().getService(DeviceServices.class);
            devicesTO = deviceServices.getDevices(authorization, ApplicationUtils.getBackendWebservicesVersion(this)).execute().body();

            if (!StringUtils.isEmptyOrNull(dashboardId)) {
                dashboardSettingsTO = dashboardServices.getDashboardSettings(
                        authorization, ApplicationUtils.getBackendWebservicesVersion(this), dashboardId).execute().body();
            }
        } catch (RetrofitError error) {
            // Errors are reported through onRequestError, which shows a dialog on the UI thread.
            onRequestError(error);
        } catch (IOException exception) {
            exception.printStackTrace();
            // I/O failures are wrapped as a network error so the same error dialog path handles
            // them.
            onRequestError(RetrofitError.networkError(null, exception));
        }
        // Runs even after an error, with whatever was fetched, possibly nulls, so the progress
        // indicator is hidden and the form is shown.
        requestSettingsAndDevicesPost(dashboardSettingsTO, devicesTO);
    }

    @UiThread
    protected void requestSettingsAndDevicesPost(DashboardSettingsTO dashboardSettingsTO,
                                                 DevicesTO devicesTO) {
        hideProgress();
        // Without a device list nothing is set up and deviceNames stays null, so the devices
        // dialog shows its no-devices message. Settings are applied only after the arrays exist,
        // because setCheckedItems writes into checkedItems.
        if (devicesTO != null && devicesTO.getDevices() != null) {
            listDevices = devicesTO.getDevices();
            initDevicesNamesAndIdsArrays();
            if (dashboardSettingsTO != null && dashboardSettingsTO.getDashboard() != null)
                setupDashboardSettings(dashboardSettingsTO);
        }
    }

    @Override //onCreateOptionsMenu
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.confirmation, menu);
        return true;
    }

    /**
     * Home acts like back, and save goes through validation; both cases still fall through to the
     * superclass handler.
     */
    @Override //onOptionsItemSelected
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                saveDashboard();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks run in order: empty fields or no timezone first, then fewer than two devices, then
     * create or update depending on whether dashboardId is empty.
     */
    private void saveDashboard() {
        if (!areValidFields())
            showErrorMessage(R.string.all_fields_obligatory);
        else if (selectedDevices.size() < 2)
            showErrorMessage(R.string.min_2_devices);
        else if (StringUtils.isEmptyOrNull(dashboardId))
            requestNewDashboard();
        else
            requestEditDashboard();
    }

    /**
     * Checks only for empty text and a chosen timezone; value ranges are left to the field
     * filters.
     */
    private boolean areValidFields() {
        return !StringUtils.isEmptyOrNull(dashboardBillingDay.getText()) &&
                !StringUtils.isEmptyOrNull(dashboardKwhLimit.getText()) &&
                !StringUtils.isEmptyOrNull(dashboardDescription.getText()) &&
                !StringUtils.isEmptyOrNull(dashboardName.getText()) &&
                (selectedTimezoneIndex != -1);
    }

    /**
     * Sends the form asynchronously with enqueue. The timezone id comes from timezonesTO at
     * selectedTimezoneIndex, which lines up with the dialog order built in initTimezonesHash.
     */
    private void requestNewDashboard() {
        String authorization =
                LocalCacheUtils.getFromCache(getApplicationContext(),
                        APILoginTO.class)
                        .getApiLogin()
                        .getGen_token();

        DashboardServices dashboardServices =
                ServiceLocator.getInstance().getService(DashboardServices.class);
        dashboardServices.newDashboard(
                authorization,
                ApplicationUtils.getBackendWebservicesVersion(this),
                dashboardName.getText(),
                dashboardDescription.getText(),
                dashboardKwhLimit.getText(),
                dashboardBillingDay.getText(),
                timezonesTO.getTimezones().get(selectedTimezoneIndex).getId(),
                getSelectedDevicesItemsAsIdsArray()).enqueue(new Callback<DashboardsTO>() {
            @Override
            public void onResponse(Call<DashboardsTO> call, Response<DashboardsTO> response) {
                // Only a body whose meta result code is "0" counts as success; a missing body, a
                // missing meta or any other code shows the generic error.
                if (response.body() == null || response.body().getMeta() == null ||
                        !"0".equals(response.body().getMeta().getResultCode())) {
                    showGenericErrorMessage();
                    return;
                }
                showInfoMessage(R.string.dashboard_created_successfully);
                // Clears the cached dashboards so later screens fetch the new one from the server.
                LocalCacheUtils.clearCache(NewEditDashboardActivity.this, DashboardsTO.class);
                setResultAndFinish();
            }

            @Override
            public void onFailure(Call<DashboardsTO> call, Throwable t) {
                showGenericErrorMessage();
            }
        });
    }

    /**
     * Sends the same form fields as creation plus dashboardId; on success it clears the cached
     * dashboards and devices for this dashboard and finishes.
     */
    private void requestEditDashboard() {
        String authorization =
                LocalCacheUtils.getFromCache(getApplicationContext(),
                        APILoginTO.class)
                        .getApiLogin()
                        .getGen_token();

        DashboardServices dashboardServices =
                ServiceLocator.getInstance().getService(DashboardServices.class);
        dashboardServices.updateDashboard(
                authorization,
                ApplicationUtils.getBackendWebservicesVersion(this),
                dashboardId,
                dashboardName.getText(),
                dashboardDescription.getText(),
                dashboardKwhLimit.getText(),
                dashboardBillingDay.getText(),
                timezonesTO.getTimezones().get(selectedTimezoneIndex).getId(),
                getSelectedDevicesItemsAsIdsArray()).enqueue(new Callback<DefaultReponseTO>() {
            @Override
            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                if (response.body() != null && response.body().getMeta() != null &&
                        "0".equals(response.body().getMeta().getResultCode())) {
                    // The success message is skipped while the activity is paused, but the cache
                    // clearing and finishing still happen.
                    if (!isPaused())
                        showInfoMessage(R.string.dashboard_updated_successfully);
                    LocalCacheUtils.clearDashboardsAndDevices(NewEditDashboardActivity.this, dashboardId);
                    setResultAndFinish();
                } else {
                    showErrorMessage(R.string.failure_edit);
                }
            }

            @Override
            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                showErrorMessage(R.string.failure_edit);
            }
        });
    }

    /**
     * Sends each selected device's getIdDashboard value, in the order of selectedDevices.
     */
    private String[] getSelectedDevicesItemsAsIdsArray() {
        String[] selectedDevicesIds = new String[selectedDevices.size()];
        for (int i = 0; i < selectedDevices.size(); i++) {
            selectedDevicesIds[i] = selectedDevices.get(i).getIdDashboard();
        }
        return selectedDevicesIds;
    }

    /**
     * Posts a sticky refresh event so screens that register later still receive it. In
     * single-dashboard mode it starts that screen in a cleared new task instead of setting
     * RESULT_OK; either way this activity finishes.
     */
    private void setResultAndFinish() {
        EventBus.getDefault().postSticky(new StickyRefreshUI());
        if (singleDashboard) {
            Intent intent = SingleDashboardActivity.from(
                    NewEditDashboardActivity.this, dashboardId, dashboardType,
                    getLastNavigationDrawerPosition());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Applies nothing unless the meta result code is "0". It fills the fields from the stored
     * dashboard, sets the name limits and filter, shows the stored timezone text and finds its
     * index through the helper, then marks the associated devices.
     */
    private void setupDashboardSettings(DashboardSettingsTO dashboardSettingsTO) {
        if (dashboardSettingsTO == null || !dashboardSettingsTO.getMeta().getResultCode().equals("0"))
            return;
        dashboardName.setContent(dashboardSettingsTO.getDashboard().getName());
        dashboardName.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);
        dashboardName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        dashboardName.addFilter(new WibeeeNameInputFilter());
        dashboardDescription.setContent(dashboardSettingsTO.getDashboard().getDescription());
        dashboardKwhLimit.setContent(dashboardSettingsTO.getDashboard().getTarget());
        dashboardBillingDay.setContent(dashboardSettingsTO.getDashboard().getBillingDay());

        dashboardTimezone.setText(dashboardSettingsTO.getDashboard().getTimezone());
        // This index must match the cached timezone list, because saving reads the id from
        // timezonesTO at this position.
        selectedTimezoneIndex = ApplicationUtils.loadSelectedTimezoneIndex(timezonesTO,
                dashboardSettingsTO.getDashboard().getTimezone());

        setupDeviceList(dashboardSettingsTO);
    }

    private void setupDeviceList(DashboardSettingsTO dashboardSettingsTO) {
        setCheckedItems(dashboardSettingsTO);

    }

    /*
      This method is used to check the list of already associated devices, so it checks
      the respectiveCheckListItems.
     */
    private void setCheckedItems(DashboardSettingsTO dashboardSettingsTO) {
        // Compares each device's getIdDashboard with every id in the settings, and a match checks
        // that index and adds the device. For example, ids [b] against devices [a, b, c] check
        // index 1 only.
        for (int i = 0; i < listDevices.size(); i++) {
            if (dashboardSettingsTO.getDashboard().getDashboardsIds() != null) {
                List<String> ids = dashboardSettingsTO.getDashboard().getDashboardsIds();
                for (int j = 0; j < ids.size(); j++) {
                    if (listDevices.get(i).getIdDashboard().equals(ids.get(j))) {
                        checkedItems[i] = true;
                        selectedDevices.add(listDevices.get(i));
                    }
                }
            }
        }
        updateDevicesText();
    }

    /*
     This method initializes the array of devices and the array of names of the devices to show on the list.
  */
    private void initDevicesNamesAndIdsArrays() {
        // Both arrays take the size of listDevices so their indexes match; checkedItems starts all
        // false, so a new list clears earlier checks.
        deviceNames = new CharSequence[listDevices.size()];
        checkedItems = new boolean[listDevices.size()];

        for (int i = 0; i < listDevices.size(); i++) {
            deviceNames[i] = listDevices.get(i).getName();
        }
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        formScrollView.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Always logs the error, but hides the spinner and shows a dialog with the processed message
     * only while the activity is not paused.
     */
    @UiThread
    protected void onRequestError(RetrofitError error) {
        Log.e(TAG, "UserProfile", error);
        if (!isPaused()) {
            hideProgress();
            UIUtils.createErrorDialog(NewEditDashboardActivity.this,
                    ApplicationUtils.processErrorMessage(NewEditDashboardActivity.this, error), null).show();
        }
    }
}
