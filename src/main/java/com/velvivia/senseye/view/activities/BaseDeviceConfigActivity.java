/*
 * Collects a device's network, ISP, timezone, name, location and dashboard settings, pushes them
 * to the device over its local HTTP services, and registers the device with the backend.
 * Subclasses call initActivity after binding the view fields and setting the device model, which
 * loads cached master data, sets up the form rows and obtains the backend reply handler. The
 * selection dialogs write into the selected* fields and into the shared WiBeeeDevice model. The
 * request methods read that model to build parameters and run blocking execute() calls, while the
 * error handlers post back with runOnUiThread. requestDeviceConfigurationBackground sends the
 * Wi-Fi, password, server, network, ISP and reset requests in that order, with short sleeps
 * between them, and signals the end through onWibeeeConfigFinished; postNewDeviceBackground
 * enqueues the backend registration.
 */
package com.velvivia.senseye.view.activities;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.PasswordTypesTO;
import com.velvivia.senseye.models.TimezonesTO;
import com.velvivia.senseye.models.WifiSecurityTypesTO;
import com.velvivia.senseye.models.common.Country;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.models.common.IspType;
import com.velvivia.senseye.models.common.PasswordType;
import com.velvivia.senseye.models.common.Tariff;
import com.velvivia.senseye.models.common.WifiSecurityType;
import com.velvivia.senseye.models.xml.ScanResultXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.view.components.WBCheckbox;
import com.velvivia.senseye.view.components.WBDeviceSettingsSection;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.filters.WibeeeNameInputFilter;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.utils.WibeeeServicesUtils;
import com.velvivia.senseye.wibeeservices.WibeeDeviceServices;
import com.velvivia.senseye.wibeeservices.WibeeeRealTimeController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base class for wibeee configuration.
 */
public abstract class BaseDeviceConfigActivity extends BaseNavigationUpActivity {
    public static final String TAG = "BaseDeviceConfig";
    protected static final int REQUEST_QR_SCAN = 5;
    /**
     * Request code that onActivityResult matches to take back the edited device model from the
     * advanced configuration screen.
     */
    protected static final int REQUEST_ADVANCED_CONFIGURATIONS = 10;
    /**
     * Dashboard chosen for the new device; when null, postNewDeviceBackground sends no dashboard
     * array.
     */
    protected Dashboard selectedDashboard;
    /**
     * Timezone id that getKeyFromValue finds from the description the user picked.
     */
    protected String selectedTimezone;
    protected DeviceType mDeviceType;
    /**
     * Network chosen from the scan list or typed into the add dialog; when null,
     * requestDeviceConfigurationBackground skips the Wi-Fi and password steps.
     */
    protected ScanResultXML selectedWifi;
    /**
     * Operator chosen from the ISP list or typed in by hand; when null, the ISP code request is
     * skipped.
     */
    protected IspType selectedIsp;
    protected PasswordType selectedPasswordType;
    protected WifiSecurityType selectedWifiSecurityType;
    protected BroadcastReceiver networkStateReceiver;
    /**
     * Filled by refreshWifisList or refreshEditWifisList; a selection dialog position at or past
     * its end opens manual network entry instead.
     */
    protected List<ScanResultXML> availableWifis;
    protected List<IspType> availableIsp;
    /**
     * Single progress dialog shared by showDialog, showDialogQR, showRescanDialog and
     * showRebootDialog; whichever creates it fixes its message, and later calls only reshow it.
     */
    protected Dialog dialog;
    protected Dialog wifiSelectionDialog;
    protected Dialog ispSelectionDialog;
    /**
     * Reused for the add-network dialog and both rescan alerts; getSSID and getSpinnersSelections
     * look up their views in whichever instance it currently holds.
     */
    protected Dialog addWifiDialog;
    protected Dialog addIspDialog;
    /**
     * Assigned in initActivity from the subclass, and handles the backend reply to
     * postNewDeviceBackground.
     */
    protected retrofit2.Callback<DashboardDetailTO> postDashboardCallback;
    LinearLayout timezone_container;
    WBTextView tvWifiName;
    WBTextView ispRow;
    WBFormRow newDeviceName;
    WBDeviceSettingsSection advancedConfigContainer;
    WBDeviceSettingsSection deviceCalibrationButton;
    LinearLayout ispConfigContainer;
    WBTextView tvTimezone;
    LinearLayout wifiConfigContainer;
    LinearLayout deviceTypeContainer;
    LinearLayout dashboardsContainer;
    WBFormRow deviceLocationRow;
    WBFormRow apnRow;
    WBDeviceSettingsSection deviceWifisRescan;
    WBCheckbox cbShowPassword;
    WBFormRow passwordRow;
    WBFormRow surfaceRow;
    protected WifiSecurityTypesTO wifiSecurityTypesTO;
    protected PasswordTypesTO passwordTypesTO;
    protected TimezonesTO timezonesTO;
    /**
     * Insertion-ordered map from timezone id to description, built from timezonesTO; its values
     * array is what the timezone dialog lists.
     */
    protected LinkedHashMap<String, String> timezones;
    /**
     * Index into timezonesTO's list; -1 means nothing chosen, which makes postNewDeviceBackground
     * send an empty time zone and is passed as the dialog's preselected index.
     */
    protected int mSelectedTimezoneIndex = -1;
    /**
     * Backend record of the device, read only to build the calibration screen's device URL.
     */
    private Device deviceDetails;
    /**
     * Device-side configuration model: the dialogs write SSID and key settings into it, the
     * request methods read it to build parameters, and an advanced configuration result replaces
     * it.
     */
    private WiBeeeDevice mWibeeeDevice;
    /**
     * Must be set before postNewDeviceBackground, which reads its latitude and longitude with no
     * null check.
     */
    private Location mCurrentLocation;

    /**
     * Supplies the backend registration reply handler; initActivity calls it once.
     */
    protected abstract retrofit2.Callback<DashboardDetailTO> initPostDashboardCallback();

    protected abstract boolean areFieldsValid();

    /**
     * True when adding a device; setupConfigFields then leaves the name field unfilled instead of
     * copying the SSID into it.
     */
    protected abstract boolean isCreatingWibeee();

    /**
     * setupConfigFields dereferences mWibeeeDevice and the bound view fields, so both must be
     * assigned before this runs.
     */
    protected void initActivity()
    {
        loadMasterData();
        setupConfigFields();

        postDashboardCallback = initPostDashboardCallback();
    }

    protected void setCurrentLocation(Location mCurrentLocation)
    {
        this.mCurrentLocation = mCurrentLocation;
    }

    protected Location getCurrentLocation()
    {
        return mCurrentLocation;
    }

    protected void loadMasterData()
    {
        // All three lookups come from the local cache; initTimezonesHash dereferences timezonesTO,
        // so the timezones entry must already be cached.
        wifiSecurityTypesTO = LocalCacheUtils.getFromCache(this,
                WifiSecurityTypesTO.class);
        passwordTypesTO = LocalCacheUtils.getFromCache(this,
                PasswordTypesTO.class);
        timezonesTO = LocalCacheUtils.getFromCache(this, TimezonesTO.class);
        initTimezonesHash();
    }

    protected void setupConfigFields()
    {
        Log.v(TAG, "setupConfigFields");
        newDeviceName.setLabel(getString(R.string.name));
        newDeviceName.addFilter(new WibeeeNameInputFilter());
        // When editing, a non-empty SSID prefills the name; when creating, or when the SSID is
        // null or empty, the field keeps its content.
        if (!com.velvivia.senseye.utils.commons.StringUtils.isEmptyOrNull(mWibeeeDevice.getSsid()) && !isCreatingWibeee())
        {
            Log.v(TAG, "device name: " + mWibeeeDevice.getSsid());
            newDeviceName.setContent(mWibeeeDevice.getSsid());
        }

        newDeviceName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        deviceLocationRow.setLabel(getString(R.string.user_profile_location_label));        deviceLocationRow.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        deviceLocationRow.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        apnRow.setLabel("Add your Access Provider Name (APN)");
        apnRow.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        apnRow.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        passwordRow.setLabel(getString(R.string.password));
        passwordRow.setPasswordInputType();
        passwordRow.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        setupPasswordCheckbox();
    }

    protected void setupPasswordCheckbox()
    {
        // Toggling the show-password box switches the row between the bare password variation
        // (checked) and the text class combined with that variation (unchecked).
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    passwordRow.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                else
                {
                    passwordRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    protected void initTimezonesHash()
    {
        // Re-putting an id that is already present keeps its first position but takes the later
        // description, so the map can hold fewer entries than the list.
        timezones = new LinkedHashMap<>(timezonesTO.getTimezones().size());
        for (int i = 0; i < timezonesTO.getTimezones().size(); i++)
        {
            String tzId = timezonesTO.getTimezones().get(i).getId();
            String tzDisplayName = timezonesTO.getTimezones().get(i).getDescription();

            timezones.put(tzId, tzDisplayName);
        }
    }

    /**
     * Builds an array parallel to the input list, one slot per position; a null dashboard or a
     * null or empty name leaves that slot null rather than shifting later names. Example: [A,
     * null, C] gives ["A", null, "C"].
     */
    protected CharSequence[] generateDashboardListCharseq(List<Dashboard> dashboards)
    {
        CharSequence[] dashboardsCharSequence = new CharSequence[dashboards.size()];
        for (int i = 0; i < dashboards.size(); i++)
        {
            Dashboard dashboard = dashboards.get(i);
            if (dashboard != null && !com.velvivia.senseye.utils.commons.StringUtils.isEmptyOrNull(dashboard.getName()))
            {
                dashboardsCharSequence[i] = dashboard.getName();
            }
        }

        return dashboardsCharSequence;
    }

    /**
     * Same parallel-array rule as the dashboard version, using each country's display name.
     */
    protected CharSequence[] generateCountriesListCharseq(
            List<Country> countries)
    {
        CharSequence[] countriesCharSequence = new CharSequence[countries.size()];
        for (int i = 0; i < countries.size(); i++)
        {
            Country country = countries.get(i);
            if (country != null && !com.velvivia.senseye.utils.commons.StringUtils.isEmptyOrNull(country.getCountry_displayName()))
            {
                countriesCharSequence[i] = country.getCountry_displayName();
            }
        }

        return countriesCharSequence;
    }

    /**
     * Same parallel-array rule, using each tariff's display name.
     */
    protected CharSequence[] generateTariffsListCharseq(
            List<Tariff> tariffs)
    {
        CharSequence[] tariffsCharSequence = new CharSequence[tariffs.size()];
        for (int i = 0; i < tariffs.size(); i++)
        {
            Tariff tariff = tariffs.get(i);
            if (tariff != null && !com.velvivia.senseye.utils.commons.StringUtils.isEmptyOrNull(tariff.getTariff_displayName()))
            {
                tariffsCharSequence[i] = tariff.getTariff_displayName();
            }
        }

        return tariffsCharSequence;
    }

    /**
     * Manual entry for a network missing from the scan: on confirm it reads both spinners and the
     * typed SSID, makes that the selected network, and copies the SSID, security set id and
     * password type id into the device model.
     */
    protected void showAddWifiDialog()
    {
        View view = View.inflate(this, R.layout.add_wifi_dialog, null);
        initDialogSpinners(view);
        addWifiDialog =
                UIUtils.createDialog(this, view, getString(R.string.add_wifi_network),
                        getString(R.string.add_wifi), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                getSpinnersSelections();
                                selectedWifi = new ScanResultXML(getSSID());
                                tvWifiName.setText(selectedWifi.getBss().getName());
                                mWibeeeDevice.setSsid(selectedWifi.getBss().getName());
                                mWibeeeDevice.setKeyEnc(selectedWifiSecurityType.getIdSet());
                                mWibeeeDevice.setKeyType(selectedPasswordType.getId());
                                dialog.dismiss();
                            }
                        }, getString(android.R.string.cancel), null, true);
        // Clearing the not-focusable and alt-focusable-IME flags and requesting a visible soft
        // input state lets the keyboard open for the dialog's text field.
        Window window = addWifiDialog.getWindow();
        window.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        addWifiDialog.show();
    }

    /**
     * Manual ISP entry: the typed text becomes the code of a new IspType with an empty second
     * argument, and the row displays that code.
     */
    protected void showAddIspDialog()
    {
        View view = View.inflate(this, R.layout.add_isp_dialog, null);

        addIspDialog =
                UIUtils.createDialog(this, view, getString(R.string.add_isp_provicder),
                        getString(R.string.add_isp), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                selectedIsp = new IspType(getSSIDisp(), "");
                                ispRow.setText(selectedIsp.getCode());
                                dialog.dismiss();
                            }
                        }, getString(android.R.string.cancel), null, true);
        Window window = addIspDialog.getWindow();
        window.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        addIspDialog.show();
    }

    /**
     * Confirmation before a rescan; OK runs requestWifiRescanUI with this ip, and a null or empty
     * ip makes the rescan request use the default device URL.
     */
    protected void showWifiResetAlert(final String ip)
    {
        View view = View.inflate(this, R.layout.dialog_wifi_rescan, null);

        addWifiDialog =
                UIUtils.createDialog(this, view, getString(R.string.wifi_rescan_dialog_title),
                        getString(R.string.action_ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                requestWifiRescanUI(ip);
                                dialog.dismiss();
                            }
                        }, getString(android.R.string.cancel), null, true);
        Window window = addWifiDialog.getWindow();
        window.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        addWifiDialog.show();
    }

    /**
     * Edit-flow variant: OK shows the rescan progress and reloads the list from the device's own
     * IP address through refreshEditWifisList, with no separate rescan request.
     */
    protected void showEditWifiResetAlert(final String ip)
    {
        View view = View.inflate(this, R.layout.dialog_wifi_rescan, null);

        addWifiDialog =
                UIUtils.createDialog(this, view, getString(R.string.wifi_rescan_dialog_title),
                        getString(R.string.action_ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showRescanDialog();
                                refreshEditWifisList();
                                dialog.dismiss();
                            }
                        }, getString(android.R.string.cancel), null, true);
        Window window = addWifiDialog.getWindow();
        window.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        addWifiDialog.show();
    }

    /**
     * Returns the typed network name, or an empty string when the text layout or its edit text is
     * absent.
     */
    private String getSSID()
    {
        TextInputLayout ssid = (TextInputLayout) addWifiDialog.findViewById(R.id.til);
        return (ssid != null && ssid.getEditText() != null) ? ssid.getEditText().getText()
                .toString() : "";
    }

    /**
     * Same lookup as getSSID, but in the ISP dialog.
     */
    private String getSSIDisp()
    {
        TextInputLayout ispSSID = (TextInputLayout) addIspDialog.findViewById(R.id.til);
        return (ispSSID != null && ispSSID.getEditText() != null) ? ispSSID.getEditText().getText()
                .toString() : "";
    }

    /**
     * Spinner positions index straight into the cached password-type and security-type lists, so
     * the adapters' name lists must be in the same order as those lists.
     */
    private void getSpinnersSelections()
    {
        selectedPasswordType = getSelectedPasswordTypeFromPosition(((Spinner) addWifiDialog.findViewById(R.id.spinner_password_type)).getSelectedItemPosition());
        selectedWifiSecurityType = getSelectedWifiSecurityFromPosition(((Spinner) addWifiDialog.findViewById(R.id.spinner_security_type)).getSelectedItemPosition());
    }

    /**
     * Both spinners are filled from cached master data, and the password-type spinner starts at
     * position 1, its second entry.
     */
    private void initDialogSpinners(View view)
    {
        ArrayAdapter<String> securityTypeAdapter =
                new ArrayAdapter<>(this, R.layout.wifi_spinner_item,
                        wifiSecurityTypesTO.getNames());
        ArrayAdapter<String> passwordTypeAdapter =
                new ArrayAdapter<>(this, R.layout.wifi_spinner_item,
                        passwordTypesTO.getNames());

        ((Spinner) view.findViewById(R.id.spinner_security_type))
                .setAdapter(securityTypeAdapter);

        Spinner passwordTypeSpinner =
                ((Spinner) view.findViewById(R.id.spinner_password_type));
        passwordTypeSpinner.setAdapter(passwordTypeAdapter);
        passwordTypeSpinner.setSelection(1);
    }

    private PasswordType getSelectedPasswordTypeFromPosition(int position)
    {
        return passwordTypesTO.getPasswordTypes().get(position);
    }

    private WifiSecurityType getSelectedWifiSecurityFromPosition(int position)
    {
        return wifiSecurityTypesTO.getWifiSecurityTypes().get(position);
    }

    /**
     * Lists the descriptions in map order with the current index preselected; a pick stores the
     * index, shows the description and looks up the id by value. Without a timezone map, a generic
     * error is shown instead.
     */
    void onClickTimezonedListContainer()
    {
        if (timezones != null)
        {
            final String[] timezoneDescriptions =
                    timezones.values().toArray(new String[timezones.size()]);

            UIUtils.createSingleChoiceDialog(this,
                    getString(R.string.timezone),
                    timezoneDescriptions,
                    mSelectedTimezoneIndex,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mSelectedTimezoneIndex = which;
                            tvTimezone.setText(timezoneDescriptions[which]);
                            selectedTimezone = getKeyFromValue(timezoneDescriptions[which]);
                            dialog.dismiss();
                        }
                    }).show();
        }
        else
        {
            showGenericErrorMessage();
        }
    }

    /**
     * Linear search that returns the id of the first entry whose description equals value, or null
     * if none does; two ids sharing a description both resolve to the first one.
     */
    private String getKeyFromValue(String value)
    {
        for (Map.Entry<String, String> entry : timezones.entrySet())
        {
            if (entry.getValue()
                    .equals(value))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    void onClickWifiListContainer()
    {
        // The list opens only after a scan has produced at least one network; otherwise a "no
        // networks nearby" message is shown.
        if (availableWifis != null && !availableWifis.isEmpty())
        {
            wifiSelectionDialog =
                    UIUtils.createWifiSelectionDialog(this, selectedWifi, new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                        {
                            wifiSelectionDialog.dismiss();
                            // A position at or past the end of the scan list is treated as a
                            // request to add a network by hand.
                            if (position < availableWifis.size())
                            {
                                selectedWifi = availableWifis.get(position);
                                tvWifiName.setText(selectedWifi.getBss().getName());
                                // Null when no security type's scan id equals the network's
                                // privacy value; the key encryption is then left empty.
                                selectedWifiSecurityType = getSecurityTypeFromWifiPrivacy(selectedWifi.getBss().privacy);
                                mWibeeeDevice.setSsid(selectedWifi.getBss().getName());
                                mWibeeeDevice.setKeyEnc(selectedWifiSecurityType == null ? null : selectedWifiSecurityType.getIdSet());
                                // A scanned network takes its key type from
                                // ApplicationUtils.getPhraseId over the cached password types, not
                                // from a spinner.
                                mWibeeeDevice.setKeyType(ApplicationUtils.getPhraseId(passwordTypesTO));
                            }
                            else
                            {
                                showAddWifiDialog();
                            }
                        }
                    }, availableWifis);
            wifiSelectionDialog.show();
        }
        else
        {
            showErrorMessage(R.string.no_wifis_nearby);
        }
    }

    void onClickIspListContainer()
    {
        // IspItemClickListener handles the item clicks and writes the choice back into this
        // activity's ISP fields.
        ispSelectionDialog = UIUtils.createIspSelectionDialog(this, selectedIsp, new IspItemClickListener(this), availableIsp);
        ispSelectionDialog.show();
    }

    void onClickResetWifis()
    {
        showWifiResetAlert(null);
    }

    void onClickAdvancedConfig()
    {
        // The advanced screen receives the current device model and returns an edited copy through
        // onActivityResult.
        startActivityForResult(DeviceAdvancedConfigurationActivity.from(this, mWibeeeDevice), REQUEST_ADVANCED_CONFIGURATIONS);
        slideInAnimation();
    }

    void onClickCalibrationButton()
    {
        // The URL is derived from deviceDetails as set by setDeviceDetails.
        String deviceUrl = ApplicationUtils.getDeviceUrl(deviceDetails);
        startActivity(DeviceCalibrationActivity.from(this, mWibeeeDevice, deviceUrl));
        slideInAnimation();
    }

    /**
     * Shows the configuring progress, then runs the whole push sequence against the default device
     * URL on the calling thread.
     */
    protected void requestDeviceConfiguration()
    {
        showDialog();
        requestDeviceConfigurationBackground(ApplicationUtils.getDefaultDeviceUrl());
    }

    /**
     * Sends only the memory refresh setting, with no progress dialog.
     */
    protected void requestGeneralDeviceConfiguration()
    {
        requestGeneralConfigurationBackground(ApplicationUtils.getDefaultDeviceUrl());
    }

    /**
     * The first character of the device's software version selects the path. With 4, the scan list
     * is simply reloaded. Any other value, including an unparsable one left at 0, sends a rescan
     * or reset request and reloads the list 10 seconds later on a Timer thread. Example:
     * softVersion "4..." reloads at once, while "3..." schedules the delayed reload.
     */
    protected void requestWifiRescanUI(final String ip)
    {
        showRescanDialog();
        int netType = 0;

        try
        {
            netType = Integer.parseInt(mWibeeeDevice.softVersion.substring(0, 1));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        if (netType == 4)
        {
            refreshWifisList();
        }
        else
        {
            new Timer().schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    refreshWifisList();
                }
            }, 10000);
            // Sent right after scheduling, so the reload fires about 10 seconds after this request
            // starts.
            requestWifiRescanBackground(ip);
        }
    }

    /**
     * Uses the same version check, 10-second delay and requests as requestWifiRescanUI.
     */
    protected void requestEditWifiRescanUI(final String ip)
    {
        showRescanDialog();
        int netType = 0;

        try
        {
            netType = Integer.parseInt(mWibeeeDevice.softVersion.substring(0, 1));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        if (netType == 4)
        {
            refreshWifisList();
        }
        else
        {
            new Timer().schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    refreshWifisList();
                }
            }, 10000);
            requestWifiRescanBackground(ip);
        }
    }

    /**
     * Starts a scan on the default device URL with initScan("1"). On HTTP 200 the controller reads
     * the result count from the XML service and fetches that many networks into availableWifis;
     * otherwise the generic device error is shown.
     */
    protected void refreshWifisList()
    {
        try
        {
            WibeeDeviceServices realTimeServicesEnergy =
                    WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this, ApplicationUtils.getDefaultDeviceUrl());
            WibeeDeviceServices realTimeServicesRest =
                    WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, ApplicationUtils.getDefaultDeviceUrl());
            Response<?> stringDeviceResponse =
                    realTimeServicesRest.initScan("1").execute();

            if (stringDeviceResponse.code() == 200)
            {
                availableWifis =
                        WibeeeRealTimeController.getAvailableWifis(realTimeServicesEnergy, realTimeServicesRest,
                                WibeeeRealTimeController.requestWifiScanResults(realTimeServicesEnergy).getCount());
            }
            else
            {
                onRequestError();
            }
        }
        catch (RetrofitError e)
        {
            onRequestError(e);
        }
        catch (IOException e)
        {
            onRequestError(e.getLocalizedMessage());
            e.printStackTrace();
        }

        // Reached after success and after either caught exception type, so the progress dialog is
        // dismissed and cleared in those cases.
        dismissDialog(true);
    }

    /**
     * Same steps as refreshWifisList, but against the URL built from the model's IP address
     * instead of the default URL.
     */
    protected void refreshEditWifisList()
    {
        try
        {
            WibeeDeviceServices realTimeServicesEnergy =
                    WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this, ApplicationUtils.getDeviceUrl(mWibeeeDevice.getIpAddr()));
            WibeeDeviceServices realTimeServicesRest =
                    WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, ApplicationUtils.getDeviceUrl(mWibeeeDevice.getIpAddr()));
            Response<?> stringDeviceResponse =
                    realTimeServicesRest.initScan("1").execute();

            if (stringDeviceResponse.code() == 200)
            {
                availableWifis =
                        WibeeeRealTimeController.getAvailableWifis(realTimeServicesEnergy, realTimeServicesRest,
                                WibeeeRealTimeController.requestWifiScanResults(realTimeServicesEnergy).getCount());
            }
            else
            {
                onRequestError();
            }
        }
        catch (RetrofitError e)
        {
            onRequestError(e);
        }
        catch (IOException e)
        {
            onRequestError(e.getLocalizedMessage());
            e.printStackTrace();
        }

        dismissDialog(true);
    }

    protected void requestWifiRescanBackground(String ip)
    {
        try
        {
            WibeeDeviceServices realTimeServices;
            // A null or empty ip selects the string service on the default URL; otherwise the XML
            // service on that ip is used.
            if (com.velvivia.senseye.utils.commons.StringUtils.isEmptyOrNull(ip))
            {
                realTimeServices =
                        WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, ApplicationUtils.getDefaultDeviceUrl());
            }
            else
            {
                realTimeServices =
                        WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this, ApplicationUtils.getDeviceUrl(ip));
            }

            // Network type "4" sends rescanReset; any other type, a null type or a missing model
            // sends a full reset instead.
            if (mWibeeeDevice != null && mWibeeeDevice.networkType != null && mWibeeeDevice.networkType.equals("4"))
            {
                requestWifiRescanWibeee(realTimeServices);
            }
            else
            {
                requestResetWibeee(realTimeServices);
            }
        }
        catch (RetrofitError e)
        {
            onRequestError(e);
        }
        catch (NetworkErrorException e)
        {
            onRequestError();
        }
        catch (IOException e)
        {
            onRequestError(e.getLocalizedMessage());
        }
    }

    /**
     * Pushes settings in a fixed order (Wi-Fi, password, server, network, ISP, reset), pausing
     * between requests. A Wi-Fi failure stops everything through catchException without calling
     * onWibeeeConfigFinished. A server failure stops only when no network was selected. Password,
     * network and ISP failures are logged and skipped.
     */
    protected void requestDeviceConfigurationBackground(String ip)
    {
        WibeeDeviceServices realTimeServices =
                WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, ip);

        if (selectedWifi != null)
        {
            try
            {
                requestWibeeeWifiConfig(realTimeServices);
                Log.d(TAG, "requestWibeeeWifiConfig ok");
                Thread.sleep(200);
            }
            catch (Exception e)
            {
                Log.d(TAG, "requestWibeeeWifiConfig FAIL");
                catchException(e);
                return;
            }

            try
            {
                requestWibeeeWifiPasswordConfig(realTimeServices);
                Thread.sleep(200);
                Log.d(TAG, "requestWibeeeWifiPasswordConfig ok");
            }
            catch (Exception e)
            {
                Log.d(TAG, "requestWibeeeWifiPasswordConfig FAIL");
            }
        }

        try
        {
            requestServerConfig(realTimeServices);
            Thread.sleep(200);
            Log.d(TAG, "requestServerConfig ok");
        }
        catch (Exception e)
        {
            Log.d(TAG, "requestServerConfig FAIL");
            // When a network was selected, its settings have already been sent, so the sequence
            // continues despite the server failure.
            if (selectedWifi == null)
            {
                catchException(e);
                return;
            }
        }

        try
        {
            requestWibeeeNetworkConfig(realTimeServices);
            Thread.sleep(300);
            Log.d(TAG, "requestWibeeeNetworkConfig ok");
        }
        catch (Exception e)
        {
            Log.d(TAG, "requestWibeeeNetworkConfig FAIL");
        }

        if (selectedIsp != null)
        {
            try
            {
                requestIspCode(realTimeServices);
                Thread.sleep(200);
                Log.d(TAG, "requestIspCode ok");
            }
            catch (Exception e)
            {
                Log.d(TAG, "requestIspCode FAIL");
            }
        }

        // The reset is attempted whenever this point is reached, and finally calls
        // onWibeeeConfigFinished even if the reset or its pause fails.
        try
        {
            requestResetWibeee(realTimeServices);
            Log.d(TAG, "requestResetWibeee ok");
            Thread.sleep(200);
            Log.w(TAG, "------- Sleep 200 -------");
        }
        catch (InterruptedException | NetworkErrorException | IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            onWibeeeConfigFinished();
        }
    }

    /**
     * Sends the memory refresh time and reports completion; on any failure catchException handles
     * it and onWibeeeConfigFinished is not called.
     */
    protected void requestGeneralConfigurationBackground(String ip)
    {
        try
        {
            WibeeDeviceServices realTimeServices =
                    WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, ip);
            requestMemRefreshConfig(realTimeServices);
            Thread.sleep(200);

            onWibeeeConfigFinished();
        }
        catch (Exception e)
        {
            catchException(e);
        }
    }

    /**
     * Routes an exception to the matching error display: a RetrofitError with its details, a
     * NetworkErrorException or UnsupportedEncodingException with the generic device error, an
     * IOException with its message. An interruption is only logged, and other types produce
     * nothing.
     */
    private void catchException(Exception e)
    {
        if (e instanceof RetrofitError)
        {
            onRequestError((RetrofitError) e);
        }
        else if (e instanceof NetworkErrorException
                || e instanceof UnsupportedEncodingException)
        {
            Log.d(TAG, "error " + "NetworkErrorException UnsupportedEncodingException"
                    + e.getMessage());
            onRequestError();
        }
        else if (e instanceof InterruptedException)
        {
            Log.w(TAG, "Error interrupted", e);
        }
        else if (e instanceof IOException)
        {
            onRequestError(e.getLocalizedMessage());
        }
    }

    /**
     * Runs on the thread that ran the request sequence or the memory refresh request.
     */
    protected abstract void onWibeeeConfigFinished();

    /**
     * Registers the device with the backend, sending the cached login token, the MAC address
     * formatted as the device id, the form texts, the measure kind, the timezone id, the GPS
     * position and an optional dashboard; the reply goes asynchronously to postDashboardCallback.
     */
    protected void postNewDeviceBackground()
    {
        String token =
                LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin()
                        .getGen_token();

        DeviceServices deviceServices =
                ServiceLocator.getInstance().getService(DeviceServices.class);
        String apiVersion = ApplicationUtils.getBackendWebservicesVersion(this);
        String formattedDeviceId =
                ApplicationUtils.formatMacAddress(mWibeeeDevice.getMacAddr());

        String deviceName = newDeviceName.getText();
        int idMeasureKind;
        // A missing or empty device type id falls back to the WIBEEETRI code; a non-numeric id
        // throws NumberFormatException.
        if (mDeviceType != null && !com.velvivia.senseye.utils.commons.StringUtils.isEmptyOrNull(mDeviceType.getId()))
        {
            idMeasureKind = Integer.parseInt(mDeviceType.getId());
        }
        else
        {
            idMeasureKind = com.velvivia.senseye.models.enums.DeviceType.WIBEEETRI.getCode();
        }
        String location = deviceLocationRow.getText();
        String timeZone = "";
        // Without a chosen timezone an empty string is sent; otherwise the id is read by index
        // from the cached list.
        if (mSelectedTimezoneIndex != -1){
            timeZone = timezonesTO.getTimezones().get(mSelectedTimezoneIndex).getId();
        }
        double gpsLatitude = mCurrentLocation.getLatitude();
        double gpsLongitude = mCurrentLocation.getLongitude();
        // Stays null when no dashboard is chosen; otherwise it is a one-element array.
        String dashboards[] = null;
        if (selectedDashboard != null)
        {
            dashboards = new String[]{selectedDashboard.getIdDashboard()};
        }

        Call<DashboardDetailTO> postNewDeviceCall =
                deviceServices.postNewDevice(token, apiVersion, formattedDeviceId, deviceName,
                        idMeasureKind, location, timeZone,
                        gpsLatitude, gpsLongitude, dashboards, surfaceRow.getText());

        postNewDeviceCall.enqueue(postDashboardCallback);
    }

    /**
     * Sends the name, the DHCP flag, and the IP, gateway, mask and both DNS addresses converted by
     * ApplicationUtils.ipToHex; any reply other than HTTP 200 becomes a NetworkErrorException.
     */
    protected Response requestWibeeeNetworkConfig(WibeeDeviceServices realTimeServices)
            throws IOException, NetworkErrorException
    {
        Response<ResponseBody> response =
                realTimeServices.configWibeee(WibeeeServicesUtils.createNetworkConfigParameters(newDeviceName.getText(),
                        String.valueOf(
                                mWibeeeDevice.isDhcp()),
                        ApplicationUtils.ipToHex(mWibeeeDevice.getIpAddr()),
                        ApplicationUtils.ipToHex(mWibeeeDevice.getGwAddr()),
                        ApplicationUtils.ipToHex(mWibeeeDevice.getSubnetMask()),
                        ApplicationUtils.ipToHex(mWibeeeDevice.getPrimaryDNS()),
                        ApplicationUtils.ipToHex(mWibeeeDevice.getSecondaryDNS()), "0.8")).execute();

        if (response == null || response.code() != 200)
        {
            throw new NetworkErrorException(getString(R.string.error_network));
        }
        return response;
    }

    /**
     * Sends the selected operator code with the APN row text; requires selectedIsp to be non-null,
     * which requestDeviceConfigurationBackground checks before calling.
     */
    protected Response requestIspCode(WibeeDeviceServices realTimeServices)
            throws IOException, NetworkErrorException
    {
        Log.v(TAG, "requestIspCode. Network operator Code: " + selectedIsp.getCode() + " Access Point Name: " + apnRow.getText());
        Response<ResponseBody> response =
                realTimeServices.configIsp(WibeeeServicesUtils.createIspParameters(selectedIsp.getCode(), apnRow.getText(), "0.8")).execute();

        if (response == null || response.code() != 200)
        {
            throw new NetworkErrorException(getString(R.string.error_network));
        }
        return response;
    }

    /**
     * Sends the SSID, key encryption and key type that the selection dialogs stored in the device
     * model; a reply other than HTTP 200 throws.
     */
    protected Response requestWibeeeWifiConfig(WibeeDeviceServices realTimeServices)
            throws NetworkErrorException, IOException
    {
        Response<ResponseBody> response =
                realTimeServices.configWibeee(WibeeeServicesUtils.createWifiConfigParameters(mWibeeeDevice.ssid,
                        mWibeeeDevice.keyEnc, mWibeeeDevice.keyType, "0.5")).execute();

        if (response == null || response.code() != 200)
        {
            throw new NetworkErrorException(getString(R.string.error_network));
        }
        return response;
    }

    /**
     * Sends the password row text as typed; a reply other than HTTP 200 throws.
     */
    protected Response requestWibeeeWifiPasswordConfig(
            WibeeDeviceServices realTimeServices) throws NetworkErrorException, IOException
    {
        Response<ResponseBody> response =
                realTimeServices.configWibeee(WibeeeServicesUtils.createPasswordConfigParameters(passwordRow.getText(), "0.6"))
                        .execute();

        if (response == null || response.code() != 200)
        {
            throw new NetworkErrorException(getString(R.string.error_network));
        }
        return response;
    }

    // Left-pads the port with zeros up to four characters.
    private String generatePort(String serverPort)
    {
        // Example: "1F" becomes "001F"; a value already four or more characters long is returned
        // unchanged.
        while (serverPort.length() < 4)
        {
            serverPort = "0" + serverPort;
        }
        return serverPort;
    }

    /**
     * The port goes through ApplicationUtils.stringToHex before padding to four characters; a
     * reply other than HTTP 200 throws.
     */
    protected Response requestServerConfig(WibeeDeviceServices realTimeServices)
            throws UnsupportedEncodingException, NetworkErrorException, IOException
    {
        Log.v(TAG, "requestServerConfig. server Ip: " + mWibeeeDevice.getServerIp() + " server port: " + mWibeeeDevice.getServerPort());
        Response<ResponseBody> response =
                realTimeServices.configWibeeeServer(WibeeeServicesUtils.createServerConfigParameters(mWibeeeDevice.getServerIp(),
                        generatePort(ApplicationUtils.stringToHex(mWibeeeDevice.getServerPort())),
                        mWibeeeDevice.getServerIp(), "0.7")).execute();

        if (response == null || response.code() != 200)
        {
            throw new NetworkErrorException(getString(R.string.error_network));
        }
        return response;
    }

    /**
     * Unlike the other request methods, this one does not check the response code, so only
     * transport errors reach the caller.
     */
    protected void requestResetWibeee(
            WibeeDeviceServices realTimeServices) throws NetworkErrorException, IOException
    {
        realTimeServices.resetWibeee(WibeeeServicesUtils.createResetWibeeeParameters(true)).execute();
    }

    /**
     * Asks the device to rescan; a reply other than HTTP 200 throws NetworkErrorException.
     */
    protected Response requestWifiRescanWibeee(
            WibeeDeviceServices realTimeServices) throws NetworkErrorException, IOException
    {
        Response<ResponseBody> response =
                realTimeServices.rescanReset().execute();

        if (response == null || response.code() != 200)
        {
            throw new NetworkErrorException(getString(R.string.error_network));
        }
        return response;
    }

    /**
     * Sends the model's HDataSaveRefresh value; a reply other than HTTP 200 throws.
     */
    protected Response requestMemRefreshConfig(
            WibeeDeviceServices realTimeServices) throws NetworkErrorException, IOException
    {
        Log.v(TAG, "requestMemRefreshConfig. server Ip: " + mWibeeeDevice.getServerIp() + " server port: " + mWibeeeDevice.getServerPort());
        Response<ResponseBody> response =
                realTimeServices.configMemRefreshTime(WibeeeServicesUtils.createGeneralConfigParameters(mWibeeeDevice.getHDataSaveRefresh(), "0.01")).execute();

        if (response == null || response.code() != 200)
        {
            throw new NetworkErrorException(getString(R.string.error_network));
        }
        return response;
    }

    /**
     * False keeps the instance, so a later show call redisplays it with its original message; true
     * clears it, so the next show call creates a new dialog with its own message.
     */
    protected void dismissDialog(boolean setToNull)
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }

        if (setToNull)
        {
            dialog = null;
        }
    }

    /**
     * Creates the progress dialog with the configuring message only when none exists; an existing
     * one keeps its message and is reshown if hidden.
     */
    protected void showDialog()
    {
        if (dialog == null)
        {
            dialog =
                    ProgressDialog.show(this, null, getString(R.string.configuring_wibeee));
        }
        else
        {
            if (!dialog.isShowing())
            {
                dialog.show();
            }
        }
    }

    /**
     * Same reuse rule as showDialog, with the loading message when a new dialog is created.
     */
    protected void showDialogQR()
    {
        if (dialog == null)
        {
            dialog =
                    ProgressDialog.show(this, null, getString(R.string.loading));
        }
        else
        {
            if (!dialog.isShowing())
            {
                dialog.show();
            }
        }
    }

    /**
     * Same reuse rule, with the rescan progress message when a new dialog is created.
     */
    protected void showRescanDialog()
    {
        if (dialog == null)
        {
            dialog =
                    ProgressDialog.show(this, null, getString(R.string.wifi_rescan_progress_message));
        }
        else
        {
            if (!dialog.isShowing())
            {
                dialog.show();
            }
        }
    }

    /**
     * Same reuse rule, with the reboot progress message when a new dialog is created.
     */
    protected void showRebootDialog()
    {
        if (dialog == null)
        {
            dialog =
                    ProgressDialog.show(this, null, getString(R.string.device_reboot_reboot_progress));
        }
        else
        {
            if (!dialog.isShowing())
            {
                dialog.show();
            }
        }
    }

    /**
     * Posts to the UI thread, hides the progress dialog but keeps it, and shows the generic device
     * error; unlike the other overloads it does not check isPaused.
     */
    protected void onRequestError()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dismissDialog(false);
                UIUtils.createErrorDialog(BaseDeviceConfigActivity.this, R.string.generic_error_title,
                        R.string.error_wibeee_device, null).show();
            }
        });
    }

    /**
     * Logs the error, then shows the message that ApplicationUtils.processErrorMessage derives
     * from it, but only while the activity is not paused.
     */
    protected void onRequestError(final RetrofitError error)
    {
        Log.e(TAG, "getDeviceIdError", error);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isPaused())
                {
                    dismissDialog(false);
                    UIUtils.createErrorDialog(BaseDeviceConfigActivity.this,
                            ApplicationUtils.processErrorMessage(
                                    BaseDeviceConfigActivity.this, error), null).show();
                }
            }
        });
    }

    /**
     * Same as the RetrofitError overload, but for a plain message string.
     */
    protected void onRequestError(final String error)
    {
        Log.e(TAG, "getDeviceIdError " + error);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isPaused())
                {
                    dismissDialog(false);
                    UIUtils.createErrorDialog(BaseDeviceConfigActivity.this,
                            ApplicationUtils.processErrorMessage(
                                    BaseDeviceConfigActivity.this, error), null).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful advanced-configuration result replaces the device model, taking the
        // edited copy from the advancedConfig extra.
        if (requestCode == REQUEST_ADVANCED_CONFIGURATIONS && resultCode == Activity.RESULT_OK)
        {
            mWibeeeDevice = data.getParcelableExtra("advancedConfig");
        }
    }

    /**
     * Returns the first security type whose scan id, parsed as an integer, equals the scan's
     * privacy value, or null when none match; a non-numeric scan id throws NumberFormatException.
     */
    protected WifiSecurityType getSecurityTypeFromWifiPrivacy(int privacy)
    {
        for (WifiSecurityType securityType : wifiSecurityTypesTO.getWifiSecurityTypes())
        {
            if (Integer.parseInt(securityType.getIdScan()) == privacy)
            {
                return securityType;
            }
        }
        return null;
    }

    protected void setWibeeeDevice(WiBeeeDevice wibeeeDevice)
    {
        this.mWibeeeDevice = wibeeeDevice;
    }

    protected WiBeeeDevice getWibeeeDevice()
    {
        return mWibeeeDevice;
    }

    /**
     * True once a device model has been set.
     */
    protected boolean isLoadedDevice()
    {
        return this.mWibeeeDevice != null;
    }

    protected void setDeviceDetails(Device deviceDetails)
    {
        this.deviceDetails = deviceDetails;
    }

    protected Device getDeviceDetails()
    {
        return deviceDetails;
    }
}
