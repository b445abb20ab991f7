/*
 * Shows a device's advanced settings in an Android screen, lets the user edit them, and hands the
 * edited device object back to the caller. The device arrives in an intent extra built by from().
 * Form rows and model-specific sections are filled from it: scale radio buttons, phase and wire
 * switches, and a connection type row, while devices whose soft version starts with "5" lose the
 * IP and Wi-Fi sections. Scale, wire, phase and connection changes are sent at once as
 * asynchronous Retrofit calls to the device's own address. The device object is updated only on an
 * HTTP 200 reply. Network and Wi-Fi form values are copied onto the object when the user leaves,
 * and returned as the activity result. The transaction and revertingSwitch flags keep listeners
 * from sending requests when the code itself changes a button.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.PasswordTypesTO;
import com.velvivia.senseye.models.WifiSecurityTypesTO;
import com.velvivia.senseye.models.common.PasswordType;
import com.velvivia.senseye.models.common.WifiSecurityType;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.wibeeservices.WibeeDeviceServices;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import okhttp3.ResponseBody;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceAdvancedConfigurationActivity extends WibeeeBaseActivity {

    public static final String TAG = "AdvancedConfiguration";
    /**
     * Result extra key under which onBackPressed returns the edited device object to the caller.
     */
    public static final String EXTRA_ADVANCED_CONFIG = "advancedConfig";
    /**
     * Private key written by from() and read by getExtras, so the device only arrives when the
     * screen is started through from().
     */
    private static final String EXTRA_WIBEEE_DEVICE_INFO = "wibeeeDeviceInfo";
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.toolbarTitle)
    WBTextView toolbarTitle;
    @ViewById(R.id.toolbarProgressBar)
    ProgressBar toolbarProgressBar;
    @ViewById(R.id.advanced_scrollView_form)
    ScrollView formScrollView;
    @ViewById(R.id.advanced_switch_dhcp)
    Switch switchDhcp;
    @ViewById(R.id.advanced_ip)
    WBFormRow deviceIpRow;
    @ViewById(R.id.advanced_netmask)
    WBFormRow deviceMaskRow;
    @ViewById(R.id.advanced_gateway)
    WBFormRow deviceDefaultGatewayRow;
    @ViewById(R.id.advanced_dns1)
    WBFormRow devicePrimaryDNSRow;
    @ViewById(R.id.advanced_dns2)
    WBFormRow deviceSecondaryDNSRow;
    @ViewById(R.id.advanced_server)
    WBFormRow serverAddressRow;
    @ViewById(R.id.advanced_port)
    WBFormRow serverPortRow;
    @ViewById(R.id.advanced_switch_phase)
    Switch switchPhase;
    @ViewById(R.id.advanced_phase)
    LinearLayout phaseSequence;
    @ViewById(R.id.holder)
    LinearLayout holder;
    @ViewById(R.id.wires)
    LinearLayout wires;
    @ViewById(R.id.advanced_switch_wires)
    Switch switchWires;
    @ViewById(R.id.progress_wheel)
    ProgressBar progress;
    @ViewById(R.id.advancedWifi)
    LinearLayout advancedWifi;
    @ViewById(R.id.advancedIP)
    LinearLayout advancedIp;
    @ViewById(R.id.splitCore)
    LinearLayout splitCore;
    @ViewById(R.id.rb60)
    RadioButton rb60;
    @ViewById(R.id.rb300)
    RadioButton rb300;
    @ViewById(R.id.max_container_connection)
    LinearLayout maxConnectionType;
    @ViewById(R.id.max_connection_type)
    WBTextView tvMaxConnection;

    /**
     * The device being edited, set once by getExtras and changed in place by the request
     * callbacks, the dialogs and updateWibeeeDevice, so every applied change travels back in the
     * result.
     */
    private WiBeeeDevice wiBeeeDevice;
    private WifiSecurityTypesTO wifiSecurityTypesTO;
    private PasswordTypesTO passwordTypesTO;
    /**
     * Set by setupWifiKeyEncoding when the device's encoding is found in the cache, or by the
     * security dialog; updateWibeeeDevice reads it only when mSelectedWifiSecurityIndex is not -1.
     */
    private WifiSecurityType selectedWifiSecurityType;
    private PasswordType selectedPasswordType;

    /**
     * Connection type labels, built by checkMax only for the MAX2 and MAX3 models and used by the
     * connection dialog and connectionTypeResult; item i stands for stored connection type i + 1.
     */
    private CharSequence[] items;

    /**
     * Model codes compared with getModel(): BOX and BOX_TRIPHASIC show the scale section,
     * BOX_TRIPHASIC alone also shows the phase and wire switches, and MAX2 and MAX3 show the
     * connection type row.
     */
    private final String BOX_TRIPHASIC = "WB3";
    private final String BOX = "WBB";
    private final String MAX2 = "WX2";
    private final String MAX3 = "WX3";
    /**
     * Target enablesqrt value computed in changeWires and read later by its callbacks, which store
     * it once the device accepts it.
     */
    private String wiresCode;

    /**
     * A device reporting PHASE_SEQUENCE_OK shows the phase switch off, and any other stored
     * sequence shows it on.
     */
    private final String PHASE_SEQUENCE_OK = "123";
    private final String PHASE_SEQUENCE_WRONG = "132";

    /**
     * Sequence sent by changeSequence, kept in a field so updatePhaseWibeee can store it when the
     * reply arrives.
     */
    private String phaseSequenceNew;

    /**
     * True only while revertSwitch flips a switch back; changeWires and changeSequence return at
     * once while it is set, so a revert sends no request.
     */
    private boolean revertingSwitch = false;

    /**
     * -1 means no entry is selected; setupWifiKeyEncoding and setupWifiKeyType may set these from
     * the device's values, and the dialogs set them from the user's pick.
     */
    private int mSelectedWifiSecurityIndex = -1;
    private int mSelectedPasswordTypeIndex = -1;
    @ViewById(R.id.advanced_password_type)
    WBTextView tvPasswordType;
    @ViewById(R.id.advanced_wifi_security)
    WBTextView tvWifiSecurity;

    public static Intent from(Context context, WiBeeeDevice wibeeeDeviceInfo) {
        Intent from = new Intent(context, DeviceAdvancedConfigurationActivity_.class);
        from.putExtra(EXTRA_WIBEEE_DEVICE_INFO, wibeeeDeviceInfo);
        return from;
    }

    /**
     * Shared by both scale radio listeners: it is set before a scale request and cleared in its
     * callback. The listener fired by unchecking the other button therefore does nothing, and so
     * does any tap before the reply.
     */
    private boolean transaction = false;

    /**
     * Runs after the views are injected. Order matters: setupWifiKeyEncoding and setupWifiKeyType
     * read the cached lists, so loadMasterData must come first, and getExtras must precede
     * setupFields and the check methods, which all read wiBeeeDevice.
     */
    @AfterViews
    public void initActivity() {
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.advanced_configuration));
        loadMasterData();
        getExtras();
        setupFields();


        // Each check decides its own section from the model or soft version, so several can show
        // at once; a BOX_TRIPHASIC device, for example, shows the scale, phase and, on new enough
        // firmware, wire controls.
        checkNbiot();
        checkWB3();
        checkWBB();
        checkMax();
    }

    /**
     * The stored connection type is 1-based, so a stored "3" shows items[2]. A value outside "1"
     * to "4" indexes outside the array, and a non-numeric one makes Integer.valueOf throw.
     */
    private void checkMax() {
        //if is a MAX device
        if (wiBeeeDevice != null && (wiBeeeDevice.getModel().equals(MAX2) || wiBeeeDevice.getModel().equals(MAX3))) {
            items = new CharSequence[4];
            items[0] = getString(R.string.connection_type_1);
            items[1] = getString(R.string.connection_type_2);
            items[2] = getString(R.string.connection_type_3);
            items[3] = getString(R.string.connection_type_4);

            tvMaxConnection.setText(items[Integer.valueOf(wiBeeeDevice.getConnectionType()) - 1]);
            maxConnectionType.setVisibility(View.VISIBLE);
        } else {
            maxConnectionType.setVisibility(View.GONE);
        }
    }

    /**
     * The stored value is checked before the listeners are attached, so this initial setChecked
     * sends no request. A box model with a null scale hides the section and gets no listeners.
     */
    private void checkWBB() {
        //if is a Box device
        if (wiBeeeDevice != null && (wiBeeeDevice.getModel().equals(BOX) || wiBeeeDevice.getModel().equals(BOX_TRIPHASIC))) {
            splitCore.setVisibility(View.VISIBLE);
            if (wiBeeeDevice.getScale() != null) {
                // Integer.parseInt throws on a non-numeric scale. A stored "60" or "100" checks
                // rb60, "300" checks rb300, and any other number leaves both unchecked.
                int val = Integer.parseInt(wiBeeeDevice.getScale());
                switch (val) {
                    case 60:
                    case 100:
                        rb60.setChecked(true);
                        break;
                    case 300:
                        rb300.setChecked(true);
                        break;
                }

                // The listener runs on both check and uncheck and ignores isChecked. Tapping rb60
                // while rb300 is checked sets transaction, unchecks rb300, and the rb300 listener
                // this fires finds the flag set and returns.
                rb60.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // No request is sent while rb60 holds focus, or while another scale
                        // request is pending.
                        if (!transaction && !rb60.isFocused()) {
                            transaction = true;
                            rb300.setChecked(false);
                            Log.v(TAG, "Split Core change to 60. Url: " + wiBeeeDevice.getIpAddr());
                            try {
                                WibeeDeviceServices wibeeDeviceServices = WibeeeDeviceServicesUtils
                                        .initXMLDeviceRealTimeServices(getApplicationContext(), ApplicationUtils.getDeviceUrl(wiBeeeDevice.getIpAddr()));
                                // On HTTP 200 the new scale is stored on the device and the
                                // confirmation dialog is shown; any other code clears the flag and
                                // shows the error dialog.
                                wibeeDeviceServices.changeScaleLow().enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        if (response.code() == 200) {
                                            wiBeeeDevice.setScale("60");
                                            transaction = false;
                                            okResponse();
                                        } else {
                                            transaction = false;
                                            errorResponse();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        // This unchecks rb60 while the flag still silences its
                                        // listener, then clears the flag, leaving no scale button
                                        // checked after a failed request.
                                        rb60.setChecked(false);
                                        transaction = false;
                                        errorResponse();
                                    }
                                });

                            } catch (RetrofitError e) {
                                Log.e(TAG, "Error while change phase Split core", e);
                            }
                        }
                    }
                });
                // Mirror of the rb60 listener: it unchecks rb60 under the transaction flag and
                // sends changeScaleHigh, storing "300" on HTTP 200.
                rb300.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!transaction && !rb300.isFocused()) {
                            transaction = true;
                            rb60.setChecked(false);
                            Log.v(TAG, "Split Core change to 300. Url: " + wiBeeeDevice.getIpAddr());
                            try {
                                WibeeDeviceServices wibeeDeviceServices = WibeeeDeviceServicesUtils
                                        .initXMLDeviceRealTimeServices(getApplicationContext(), ApplicationUtils.getDeviceUrl(wiBeeeDevice.getIpAddr()));
                                wibeeDeviceServices.changeScaleHigh().enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        if (response.code() == 200) {
                                            wiBeeeDevice.setScale("300");
                                            transaction = false;
                                            okResponse();
                                        } else {
                                            transaction = false;
                                            errorResponse();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        // Same failure path as rb60: the button is unchecked
                                        // before the flag is cleared, so its own listener sends
                                        // nothing.
                                        rb300.setChecked(false);
                                        transaction = false;
                                        errorResponse();
                                    }
                                });

                            } catch (RetrofitError e) {
                                Log.e(TAG, "Error while change phase Split core", e);
                            }
                        }
                    }
                });
            } else {
                splitCore.setVisibility(View.GONE);
            }
        } else {
            splitCore.setVisibility(View.GONE);
        }
    }

    /**
     * Confirmation dialog shared by both scale requests; its button listener is empty, so pressing
     * it only closes the dialog.
     */
    private void okResponse() {
        UIUtils.createDialog(
                this, getString(R.string.device_calibration),
                getString(R.string.device_calibration_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Same dialog with a caller-given message, which changeWires uses to report the new wire
     * count.
     */
    private void wiresResponse(String message) {
        UIUtils.createDialog(
                this, getString(R.string.device_calibration),
                message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Generic error dialog used by the scale callbacks, revertSwitch and connectionTypeResult.
     */
    private void errorResponse() {
        UIUtils.createDialog(
                this, getString(R.string.device_calibration),
                getString(R.string.generic_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * setChecked runs the switch's listener synchronously, so revertingSwitch must be set before
     * it and cleared after it. That way changeWires or changeSequence skip the request while the
     * switch is put back.
     */
    private void revertSwitch(Switch toggle) {
        revertingSwitch = true;
        toggle.setChecked(!toggle.isChecked());
        revertingSwitch = false;
        errorResponse();
    }


    /**
     * Only the first character of the soft version is compared. A version beginning with "5" hides
     * both sections, and any other version leaves them as the layout sets them.
     */
    private void checkNbiot() {
        //if is a Nbiot device
        if (wiBeeeDevice != null && wiBeeeDevice.getSoftVersion().substring(0, 1).equals("5")) {
            advancedIp.setVisibility(View.GONE);
            advancedWifi.setVisibility(View.GONE);
        }
    }

    /**
     * Check if the device is a tester
     */
    private void checkWB3() {

        //if is a tester device
        if (wiBeeeDevice != null && wiBeeeDevice.getModel().equals(BOX_TRIPHASIC)) {
            // The switch is set from the stored sequence before its listener is attached, so this
            // initial state sends no request.
            phaseSequence.setVisibility(View.VISIBLE);
            if (wiBeeeDevice.getPhasesSequence().equals(PHASE_SEQUENCE_OK)) {
                switchPhase.setChecked(false);
            } else {
                switchPhase.setChecked(true);
            }

            // isChecked is ignored because changeSequence derives the new value from the stored
            // sequence, so each toggle swaps between "123" and "132".
            switchPhase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    changeSequence();

                }
            });

            // check firmware version to show or not the wires option
            String[] parts = wiBeeeDevice.getSoftVersion().split("\\.");
            // The wires option needs a three-part version whose first part is at least 4 and third
            // part at least 150; the middle part is not checked. For example, "4.0.150" shows it,
            // while "4.9.149" and "3.0.200" hide it. Any other part count, or a part that fails to
            // parse, leaves the row as the layout sets it and attaches no listener.
            if (parts.length == 3) {
                try {
                    int first = Integer.parseInt(parts[0]);
                    int third = Integer.parseInt(parts[2]);

                    if (first >= 4 && third >= 150) {
                        // A stored enablesqrt of "0" shows the switch off and any other value
                        // shows it on; as with the phase switch, this happens before the listener
                        // is attached.
                        if (wiBeeeDevice.getEnablesqrt().equals("0")) {
                            switchWires.setChecked(false);
                        } else {
                            switchWires.setChecked(true);
                        }

                        switchWires.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                changeWires();
                            }
                        });
                    } else {
                        wires.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al parsear version de equipo para armonicos en tester");
                }
            }
        } else {
            phaseSequence.setVisibility(View.GONE);
            wires.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles between 3 and 4 wires mode
     */
    private void changeWires() {
        if (revertingSwitch) {
            return;
        }
        // The target comes from the stored value, not from the switch. A stored "0" gives "1",
        // logged as 4 wires and sent with changeWires4; any other value gives "0", logged as 3
        // wires and sent with changeWires3. Both calls pass "1".
        wiresCode = wiBeeeDevice.getEnablesqrt().equals("0") ? "1" : "0";
        Log.v(TAG, "changeWires. Url: " + wiBeeeDevice.getIpAddr() + " -- to " + (wiresCode.equals("1") ? "4" : "3") + " wires");
        try {
            WibeeDeviceServices wibeeDeviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this
                    .getApplicationContext(), ApplicationUtils.getDeviceUrl(wiBeeeDevice.getIpAddr()));
            if (wiresCode.equals("1")) {
                // Only HTTP 200 stores wiresCode on the device and shows the wire-count message;
                // onFailure flips the switch back through revertSwitch.
                wibeeDeviceServices.changeWires4("1").enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            wiBeeeDevice.setEnablesqrt(wiresCode);
                            wiresResponse(getString(R.string.alert_4_wires));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        revertSwitch(switchWires);
                    }
                });
            } else {
                wibeeDeviceServices.changeWires3("1").enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            wiBeeeDevice.setEnablesqrt(wiresCode);
                            wiresResponse(getString(R.string.alert_3_wires));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        revertSwitch(switchWires);
                    }
                });
            }
        } catch (RetrofitError e) {
            Log.e(TAG, "Error changing wires", e);
        }
    }

    /**
     * Updates the phase sequence. Only supported from tester
     */
    private void changeSequence() {
        if (revertingSwitch) {
            return;
        }

        // A stored "123" gives "132", and any other stored sequence gives "123".
        phaseSequenceNew = wiBeeeDevice.getPhasesSequence().equals(PHASE_SEQUENCE_OK)
                ? PHASE_SEQUENCE_WRONG : PHASE_SEQUENCE_OK;
        Log.v(TAG, "changeSequence. Url: " + wiBeeeDevice.getIpAddr() + " -- " + phaseSequenceNew);

        try {
            WibeeDeviceServices wibeeDeviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this
                    .getApplicationContext(), ApplicationUtils.getDeviceUrl(wiBeeeDevice.getIpAddr()));
            // HTTP 200 stores phaseSequenceNew through updatePhaseWibeee; any other code, or a
            // failed call, flips the switch back and shows the error dialog.
            wibeeDeviceServices.changePhasesSequence(phaseSequenceNew).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.code() == 200) {
                        updatePhaseWibeee();
                    } else {
                        revertSwitch(switchPhase);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    revertSwitch(switchPhase);
                }
            });
        } catch (RetrofitError e) {
            Log.e(TAG, "Error while change phase WB3", e);
        }
    }

    /**
     * Changes the connection type of a MAX device
     */
    private void changeConnectionType(final String con) {

        try {
            WibeeDeviceServices wibeeDeviceServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this
                    .getApplicationContext(), ApplicationUtils.getDeviceUrl(wiBeeeDevice.getIpAddr()));
            // con is the 0-based index from the connection dialog. Only "0" to "3" map to a
            // request; anything else keeps index at -1, so the default branch sends nothing and
            // connectionTypeResult is never called.
            int index = -1;

            switch (con) {
                case "0":
                    index = 0;
                    break;
                case "1":
                    index = 1;
                    break;
                case "2":
                    index = 2;
                    break;
                case "3":
                    index = 3;
                    break;
            }
            switch (index) {
                case 0:
                    // Each branch calls its own service method with the same "543" argument, and
                    // reports to connectionTypeResult with true only on HTTP 200.
                    wibeeDeviceServices.changeConnection1("543").enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            if (response.code() == 200) {
                                Log.e(TAG, "Connection type changed");
                            }
                            connectionTypeResult(response.code() == 200, con);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            connectionTypeResult(false, con);
                        }
                    });
                    break;

                case 1:
                    wibeeDeviceServices.changeConnection2("543").enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            if (response.code() == 200) {
                                Log.e(TAG, "Connection type changed");
                            }
                            connectionTypeResult(response.code() == 200, con);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            connectionTypeResult(false, con);
                        }
                    });
                    break;

                case 2:
                    wibeeDeviceServices.changeConnection3("543").enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            if (response.code() == 200) {
                                Log.e(TAG, "Connection type changed");
                            }
                            connectionTypeResult(response.code() == 200, con);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            connectionTypeResult(false, con);
                        }
                    });
                    break;

                case 3:
                    wibeeDeviceServices.changeConnection4("543").enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            if (response.code() == 200) {
                                Log.e(TAG, "Connection type changed");
                            }
                            connectionTypeResult(response.code() == 200, con);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            connectionTypeResult(false, con);
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (RetrofitError e) {
            Log.e(TAG, "Error while change phase WB3", e);
        }
    }

    /**
     * On success it stores the 1-based type, so con "2" becomes "3". On failure the stored type is
     * unchanged, so the label the dialog already changed is reset from it before the error dialog
     * shows.
     */
    private void connectionTypeResult(boolean changed, String con) {
        if (changed) {
            wiBeeeDevice.setConnectionType(String.valueOf(Integer.parseInt(con) + 1));
        } else {
            tvMaxConnection.setText(items[Integer.valueOf(wiBeeeDevice.getConnectionType()) - 1]);
            errorResponse();
        }
    }

    /**
     * Updates the wibeee phase sequence
     */
    private void updatePhaseWibeee() {
        // Called only after the device answered HTTP 200 to changeSequence.
        wiBeeeDevice.setPhasesSequence(phaseSequenceNew);
    }

    /**
     * Loads wifi master types
     */
    private void loadMasterData() {
        // Both lists come from the local cache and may be null. The click handlers and the setup
        // methods check for this.
        wifiSecurityTypesTO = LocalCacheUtils.getFromCache(this, WifiSecurityTypesTO.class);
        passwordTypesTO = LocalCacheUtils.getFromCache(this, PasswordTypesTO.class);
    }

    /**
     * Gets the extras with the device data
     */
    public void getExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_WIBEEE_DEVICE_INFO)) {
            wiBeeeDevice = intent.getParcelableExtra(EXTRA_WIBEEE_DEVICE_INFO);
        }
    }

    @Override
    public void onBackPressed() {
        // The form rows are copied onto the device object first so the result carries them; scale,
        // wire, phase and connection changes are already on it from their callbacks. Every back
        // press finishes with RESULT_OK, whether or not anything changed.
        updateWibeeeDevice();
        Intent i = new Intent();
        i.putExtra(EXTRA_ADVANCED_CONFIG, wiBeeeDevice);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.idle, android.R.anim.slide_out_right);
    }

    /**
     * Updates the configured wibeee
     */
    private void updateWibeeeDevice() {
        // Every row is written back as it stands, including the rows disabled while DHCP is on.
        wiBeeeDevice.setDhcp(switchDhcp.isChecked());
        wiBeeeDevice.setIpAddr(deviceIpRow.getText());
        wiBeeeDevice.setSubnetMask(deviceMaskRow.getText());
        wiBeeeDevice.setGwAddr(deviceDefaultGatewayRow.getText());
        wiBeeeDevice.setPrimaryDNS(devicePrimaryDNSRow.getText());
        wiBeeeDevice.setSecondaryDNS(deviceSecondaryDNSRow.getText());
        wiBeeeDevice.setServerIp(serverAddressRow.getText());
        wiBeeeDevice.setServerPort(serverPortRow.getText());
        // The security type is written only when an entry is selected, whether found in
        // setupWifiKeyEncoding or picked in the dialog; otherwise the device keeps its current
        // encoding.
        if (mSelectedWifiSecurityIndex != -1) {
            Log.v(TAG, "Selected new security type: " + selectedWifiSecurityType.getIdSet());
            wiBeeeDevice.setKeyEnc(selectedWifiSecurityType.getIdSet());
        } else {
            Log.w(TAG, "Returned security from server not found");
            Log.w(TAG, "Using old key encoding: " + wiBeeeDevice.getKeyEnc());
        }
        // selectedPasswordType is set only by setupWifiKeyType or by the password-type dialog. If
        // neither set it, the key type already on the device is kept.
        if (selectedPasswordType != null) {
            wiBeeeDevice.setKeyType(selectedPasswordType.getId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item takes the same path as the back key, so the edits are returned either way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a single choice dialog with the available WifiSecurityTypes
     */
    @Click(R.id.container_wifi_security_list)
    @SuppressWarnings("unchecked")
    public void onClickWifiSecurityListContainer() {
        // A missing or empty cached list shows the error message instead of the dialog. A pick is
        // applied to the device object at once, and its index is kept so the next dialog opens on
        // it.
        if (wifiSecurityTypesTO != null && !wifiSecurityTypesTO.isEmpty()) {
            final CharSequence[] items = ApplicationUtils.generateWiFiSecurityTypesListCharseq(wifiSecurityTypesTO);
            UIUtils.createSingleChoiceDialog(this, getString(R.string.security), items, mSelectedWifiSecurityIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSelectedWifiSecurityIndex = which;
                            tvWifiSecurity.setText(items[which]);
                            selectedWifiSecurityType = wifiSecurityTypesTO.getWifiSecurityTypes().get(which);
                            wiBeeeDevice.setKeyEnc(selectedWifiSecurityType.getIdSet());
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            showErrorMessage(R.string.error_unknown);
        }
    }

    /**
     * Shows available password types
     */
    @Click(R.id.container_password_type_list)
    @SuppressWarnings("unchecked")
    public void onClickPasswordTypeListContainer() {
        // Same flow as the security dialog, for password types; the pick sets
        // selectedPasswordType, which updateWibeeeDevice writes again when the user leaves.
        if (passwordTypesTO != null && !passwordTypesTO.isEmpty()) {
            final CharSequence[] items = ApplicationUtils.generatePasswordTypesListCharseq(passwordTypesTO);
            UIUtils.createSingleChoiceDialog(this, getString(R.string.password_type), items, mSelectedPasswordTypeIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSelectedPasswordTypeIndex = which;
                            tvPasswordType.setText(items[which]);
                            selectedPasswordType = passwordTypesTO.getPasswordTypes().get(which);
                            wiBeeeDevice.setKeyType(selectedPasswordType.getId());
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            showErrorMessage(R.string.error_unknown);
        }
    }

    /**
     * The connection row is visible only for MAX models, which are also the only ones for which
     * checkMax builds items; the stored 1-based type minus one is the preselected entry.
     */
    @Click(R.id.container_connection_type)
    public void onClickConnectionType() {
        UIUtils.createSingleChoiceDialog(this, getString(R.string.connection_type), items,
                Integer.valueOf(wiBeeeDevice.getConnectionType()) - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvMaxConnection.setText(items[which]);
                        // The stored connection type is 1-based, but changeConnectionType receives
                        // the 0-based index. For example, picking the third item sends "2", which
                        // calls changeConnection3, and stores "3" once the device accepts it.
                        dialog.dismiss();
                        Log.v(TAG, "Connection type: " + which);
                        // The label changes before the request, and connectionTypeResult restores
                        // it from the stored type if the request fails.
                        changeConnectionType(String.valueOf(which));
                    }
                }).show();
    }


    /**
     * Disables the IP fields while DHCP is on
     */
    private void onSwitchOn() {
        // With DHCP on, the five address and DNS rows are disabled and drawn in
        // white_fifty_transp, while the server address and port stay editable.
        deviceIpRow.getContent().setEnabled(false);
        deviceIpRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.white_fifty_transp));
        deviceMaskRow.getContent().setEnabled(false);
        deviceMaskRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.white_fifty_transp));
        deviceDefaultGatewayRow.getContent().setEnabled(false);
        deviceDefaultGatewayRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.white_fifty_transp));
        devicePrimaryDNSRow.getContent().setEnabled(false);
        devicePrimaryDNSRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.white_fifty_transp));
        deviceSecondaryDNSRow.getContent().setEnabled(false);
        deviceSecondaryDNSRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.white_fifty_transp));

    }

    /**
     * Enables the IP fields while DHCP is off
     */
    private void onSwitchOff() {
        // With DHCP off, the same five rows are enabled and made focusable again, drawn in lgrey,
        // and given the input type and 20-character limit also used in setupFields.
        deviceIpRow.getContent().setFocusable(true);
        deviceIpRow.getContent().setEnabled(true);
        deviceIpRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.lgrey));
        deviceIpRow.setInputType(8192);
        deviceIpRow.setMaxNumberCharacters(20);
        deviceMaskRow.getContent().setEnabled(true);
        deviceMaskRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.lgrey));
        deviceMaskRow.getContent().setFocusable(true);
        deviceMaskRow.setInputType(8192);
        deviceMaskRow.setMaxNumberCharacters(20);
        deviceDefaultGatewayRow.getContent().setEnabled(true);
        deviceDefaultGatewayRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.lgrey));
        deviceDefaultGatewayRow.getContent().setFocusable(true);
        deviceDefaultGatewayRow.setInputType(8192);
        deviceDefaultGatewayRow.setMaxNumberCharacters(20);
        devicePrimaryDNSRow.getContent().setEnabled(true);
        devicePrimaryDNSRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.lgrey));
        devicePrimaryDNSRow.getContent().setFocusable(true);
        devicePrimaryDNSRow.setInputType(8192);
        devicePrimaryDNSRow.setMaxNumberCharacters(20);
        deviceSecondaryDNSRow.getContent().setEnabled(true);
        deviceSecondaryDNSRow.getContent().setTextColor(ContextCompat.getColor(this, R.color.lgrey));
        deviceSecondaryDNSRow.getContent().setFocusable(true);
        deviceSecondaryDNSRow.setInputType(8192);
        deviceSecondaryDNSRow.setMaxNumberCharacters(20);
    }

    /**
     * Initializes all the fields with the wibeee data info
     */
    private void setupFields() {
        // The switch is set before its listener exists, so onSwitchOn or onSwitchOff must be
        // called directly here to match the rows to it.
        switchDhcp.setChecked(wiBeeeDevice.isDhcp());
        if (wiBeeeDevice.isDhcp()) {
            onSwitchOn();
        } else {
            onSwitchOff();
        }

        // From here on each toggle only enables or disables the rows; the DHCP value reaches the
        // device object in updateWibeeeDevice.
        switchDhcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    onSwitchOn();
                } else {
                    onSwitchOff();
                }

            }
        });

        deviceIpRow.setLabel(getString(R.string.ip_upper));
        // Each row gets content only when the device value is non-empty, so an empty value leaves
        // whatever the row already shows, and that is what updateWibeeeDevice later reads.
        if (!StringUtils.isEmptyOrNull(wiBeeeDevice.getIpAddr())) {
            deviceIpRow.setContent(wiBeeeDevice.getIpAddr());
        }
        deviceIpRow.setInputType(8192);
        deviceIpRow.setMaxNumberCharacters(20);
        deviceMaskRow.setLabel(getString(R.string.mask));
        if (!StringUtils.isEmptyOrNull(wiBeeeDevice.getSubnetMask())) {
            deviceMaskRow.setContent(wiBeeeDevice.getSubnetMask());
        }
        deviceMaskRow.setInputType(8192);
        deviceMaskRow.setMaxNumberCharacters(20);
        deviceDefaultGatewayRow.setLabel(getString(R.string.default_gateway));
        if (!StringUtils.isEmptyOrNull(wiBeeeDevice.getGwAddr())) {
            deviceDefaultGatewayRow.setContent(wiBeeeDevice.getGwAddr());
        }
        deviceDefaultGatewayRow.setInputType(8192);
        deviceDefaultGatewayRow.setMaxNumberCharacters(20);
        devicePrimaryDNSRow.setLabel(getString(R.string.primary_DNS));
        // The DNS rows are made visible only when the device has a value; otherwise their
        // visibility stays as the layout sets it.
        if (!StringUtils.isEmptyOrNull(wiBeeeDevice.getPrimaryDNS())) {
            devicePrimaryDNSRow.setVisibility(View.VISIBLE);
            devicePrimaryDNSRow.setContent(wiBeeeDevice.getPrimaryDNS());
        }
        devicePrimaryDNSRow.setInputType(8192);
        devicePrimaryDNSRow.setMaxNumberCharacters(20);
        deviceSecondaryDNSRow.setLabel(getString(R.string.secondary_DNS));
        if (!StringUtils.isEmptyOrNull(wiBeeeDevice.getSecondaryDNS())) {
            deviceSecondaryDNSRow.setVisibility(View.VISIBLE);
            deviceSecondaryDNSRow.setContent(wiBeeeDevice.getSecondaryDNS());
        }
        deviceSecondaryDNSRow.setInputType(8192);
        deviceSecondaryDNSRow.setMaxNumberCharacters(20);
        serverAddressRow.setLabel(getString(R.string.server));
        if (!StringUtils.isEmptyOrNull(wiBeeeDevice.getServerIp())) {
            serverAddressRow.setContent(wiBeeeDevice.getServerIp());
        }
        serverAddressRow.setInputType(8192);
        // The server address allows Constants.DEFAULT_FORM_FIELD_SIZE characters and the port 10,
        // against 20 for the address and DNS rows.
        serverAddressRow.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);
    	serverPortRow.setLabel(getString(R.string.port));
        if (!StringUtils.isEmptyOrNull(wiBeeeDevice.getServerPort())) {
        	serverPortRow.setContent(wiBeeeDevice.getServerPort());
        }
        serverPortRow.setInputType(8192);
        serverPortRow.setMaxNumberCharacters(10);

        // Both look up the device's values in the cached lists, which initActivity loads before
        // calling setupFields.
        setupWifiKeyEncoding();
        setupWifiKeyType();
    }

    /**
     * Initializes the WifiKeyType field
     */
    private void setupWifiKeyType() {
        Log.v(TAG, "setupWifiKeyType");
        String keyType = wiBeeeDevice.getKeyType();
        // The label is filled only when the device has a key type and the password list is cached
        // and non-empty; otherwise it keeps its layout text and selectedPasswordType stays null.
        if (!StringUtils.isEmptyOrNull(keyType) && passwordTypesTO != null && !passwordTypesTO.isEmpty()) {
            Log.v(TAG, "setupField. Key type not empty: " + keyType);
            // getPasswordTypeIndex falls back to 0, the first cached type, when the device's key
            // type is not among the cached password types.
            mSelectedPasswordTypeIndex = ApplicationUtils.getPasswordTypeIndex(keyType, passwordTypesTO);
            selectedPasswordType = passwordTypesTO.getPasswordTypes().get(mSelectedPasswordTypeIndex);
            Log.v(TAG, "selected Password type name : " + selectedPasswordType.getName());
            tvPasswordType.setText(selectedPasswordType.getName());
        }
    }

    /**
     * Initializes the WifiKeyEncoding field
     */
    private void setupWifiKeyEncoding() {
        Log.v(TAG, "setupWifiKeyEncoding");
        String keyEnc = wiBeeeDevice.getKeyEnc();
        if (!StringUtils.isEmptyOrNull(keyEnc) && wifiSecurityTypesTO != null) {
            // wifiSecurityTypesTO is dereferenced here, so the label is set only when the security
            // types are cached.
            Log.v(TAG, "setupField. Key encoding not empty: " + keyEnc + " master types size is: " + wifiSecurityTypesTO.getWifiSecurityTypes().size());
            mSelectedWifiSecurityIndex = ApplicationUtils.getWifiSecurityTypeIndex(keyEnc, wifiSecurityTypesTO);
            Log.v(TAG, "index is: " + mSelectedWifiSecurityIndex);

            // An index of -1, or a found entry with a null or empty name, falls through to the
            // select prompt; a named entry sets its label and returns early.
            // mSelectedWifiSecurityIndex keeps the found index even when the name is empty.
            if (mSelectedWifiSecurityIndex != -1) {
                selectedWifiSecurityType = wifiSecurityTypesTO.getWifiSecurityTypes().get(mSelectedWifiSecurityIndex);
                if (selectedWifiSecurityType != null && !StringUtils.isEmptyOrNull(selectedWifiSecurityType.getName())) {
                    Log.v(TAG, "Setting selected security type " + selectedWifiSecurityType.getName());
                    tvWifiSecurity.setText(selectedWifiSecurityType.getName());
                    return;
                }
            }
            Log.v(TAG, "Selected security type not found");
            tvWifiSecurity.setText(R.string.select_wifi_security);
        }
    }
}
