/*
 * Runs a paged firmware-update wizard for one device and then pushes the device's settings back
 * onto it. When the views are ready, it looks up the installation server address, fetches device
 * details from the backend and starts the firmware download, each in parallel. Page changes
 * relabel the buttons. The positive button on the last page starts a scan on the default device
 * URL and launches SendFirmwareDirectActivity for a result. A RESULT_OK sets a flag that onResume
 * consumes to send the wifi, password, server, network and (for firmware starting with "5") ISP
 * settings, then a reset. After the reset, the first connectivity change finishes the activity.
 * Background threads write deviceDetailsTO, wiBeeeDevice and ipResolved, and later steps read
 * them.
 */
package com.velvivia.senseye.view.activities;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.StickyRefreshUI;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DeviceDetailsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.DirectFirmwareUpdateStep;
import com.velvivia.senseye.models.xml.DeviceIdXML;
import com.velvivia.senseye.models.xml.DeviceInfoXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.adapters.DirectFirmwareUpdatePagerAdapter;
import com.velvivia.senseye.view.fragments.DirectUpdateFirmwareFragment;
import com.velvivia.senseye.view.fragments.WifiVideoFragment;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.utils.WibeeeServicesUtils;
import com.velvivia.senseye.wibeeservices.WibeeDeviceServices;
import com.velvivia.senseye.wibeeservices.WibeeeRealTimeController;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

import retrofit2.Response;

public class DirectFirmwareUpdateActivity extends WibeeeBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code used when launching SendFirmwareDirectActivity; onActivityResult reacts to any
     * RESULT_OK without checking this code.
     */
    public static final int UPDATE = 20;

    public static final String TAG = "DirectFirmwareUpdateActivity";

    @ViewById(R.id.toolbar)
    Toolbar toolbarDirect;

    @ViewById(R.id.viewPager)
    ViewPager mPagerDirect;

    @ViewById(R.id.pagerIndicator)
    DotsIndicator indicatorDirect;

    @ViewById(R.id.btnNegative)
    WBButton btnNegativeDirect;

    @ViewById(R.id.btnPositive)
    WBButton btnPositiveDirect;

    @ViewById(R.id.btnSingle)
    WBButton btnSingleDirect;
    private static final String EXTRA_DEVICE_TYPE = "deviceType";
    private DirectFirmwareUpdatePagerAdapter mAdapter;

    /**
     * Live settings read from the device; the configuration sequence copies them back. For
     * firmware not starting with "5" this is filled while device details load; otherwise it is
     * filled on the last page. If it is still null when configuration starts, that run takes the
     * error path.
     */
    private WiBeeeDevice wiBeeeDevice;

    private static final String EXTRA_DASHBOARD = "dashboard";

    private Dashboard dashboard;

    /**
     * Created lazily on the first requestRealTimeInfo call and reused afterwards, so the ip
     * argument of later calls is ignored.
     */
    private WibeeDeviceServices wibeeDeviceServicesXML;

    /**
     * Cached device id, requested once and reused by later device-info requests.
     */
    private DeviceIdXML deviceIdXML;

    /**
     * Backend details for the dashboard's device; it stays null if the request failed or returned
     * a non-2xx response, and the last-page action then shows an error dialog.
     */
    DeviceDetailsTO deviceDetailsTO;



    private String wibeeeIp;


    /**
     * Numeric address of the default installation server, or the unresolved nbiot server string if
     * lookup fails; it is written asynchronously and only used for firmware starting with "5".
     */
    private String ipResolved;

    /**
     * Set by onActivityResult and cleared by onResume; onActivityResult runs before onResume on
     * return, so configuration starts once per successful result.
     */
    private boolean showDialog = false;

    /**
     * Progress dialog shown during configuration; the finally block of
     * requestDeviceConfigurationBackground dismisses it.
     */
    protected Dialog dialog;

    protected BroadcastReceiver networkStateReceiver;


    /**
     * Targets the AndroidAnnotations-generated underscore subclass and carries the dashboard as a
     * parcelable, which initActivity reads back.
     */
    public static Intent from(Context context, Dashboard dashboard) {
        return new Intent(context, DirectFirmwareUpdateActivity_.class).putExtra(EXTRA_DASHBOARD, dashboard);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }


    /**
     * The dashboard must be read before the adapter is built and before requestDeviceDetails,
     * because the background request reads its device id. Both annotated calls return at once, so
     * all three network tasks overlap.
     */
    @AfterViews
    public void initActivity(){
        toolbarDirect.setTitle(getString(R.string.firmware_update_title));
        this.dashboard = getIntent().getParcelableExtra(EXTRA_DASHBOARD);
        mAdapter = new DirectFirmwareUpdatePagerAdapter(this, getSupportFragmentManager(), dashboard);
        mPagerDirect.setAdapter(mAdapter);
        indicatorDirect.attachViewPager(mPagerDirect);
        // The dots indicator is attached to the pager but kept hidden.
        indicatorDirect.setVisibility(View.GONE);

        mPagerDirect.addOnPageChangeListener(this);
        mPagerDirect.setCurrentItem(0);

        setResolvedIp();

        requestDeviceDetails();

        getBaseApplication().startDownloadFirmware(this.dashboard);
    }


    @Background
    public void setResolvedIp() {

        try {
            // Resolves the configured host name to a numeric address string; this is a blocking
            // DNS lookup, hence the background thread.
            InetAddress inetAddress = InetAddress.getByName(getString(R.string.config_default_installation_server));
            ipResolved = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // The fallback string is stored as-is, without being resolved.
            ipResolved = getString(R.string.config_nbiot_installation_server);
        }
    }

    protected void requestDeviceDetails() {
        requestDeviceDetailsBackground();
    }

    @Background
    protected void requestDeviceDetailsBackground() {
        try {
            APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
            String deviceId = dashboard.getIdDevice();
            // execute() is synchronous, which is acceptable on this background thread; body() is
            // null for non-2xx responses, leaving deviceDetailsTO null.
            deviceDetailsTO = ServiceLocator.getInstance().getService(DeviceServices.class)
                    .getDeviceDetails(apiLoginTO.getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(DirectFirmwareUpdateActivity.this), deviceId).execute().body();
            if (deviceDetailsTO != null && deviceDetailsTO.getDevice() != null){
                wibeeeIp = ApplicationUtils.formatIp(deviceDetailsTO.getDevice().getIp());
                // Checks the first character of the firmware string: "4.1.2" gives "4", so device
                // info is read now through the backend-reported IP. A version starting with "5"
                // defers the read to the last page, where the default device IP is used.
                if (!dashboard.getFirmware().substring( 0, 1).equals("5"))
                    wiBeeeDevice = requestRealTimeInfo(wibeeeIp);
            }
        } catch (RetrofitError error) {
            error.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the device id, then the device info for that id, and converts the result to a
     * WiBeeeDevice. It returns null when the status is not "1", when the id is empty or when the
     * info is missing. Network failures show the dialog that finishes the activity.
     */
    protected WiBeeeDevice requestRealTimeInfo(String ip) {
        WiBeeeDevice wibeeeDevice = null;
        // Only a status of exactly "1" proceeds; any other value skips all device calls.
        if (!deviceDetailsTO.getDevice().getStatus().contentEquals("1")) {
            return null;
        }
        try {
            if (wibeeDeviceServicesXML == null) {
                initDeviceRealTimeServices(ip);
            }
            if (deviceIdXML == null) {
                deviceIdXML = WibeeeRealTimeController.requestDeviceId(wibeeDeviceServicesXML);
            }
            if (deviceIdXML != null && !StringUtils.isEmptyOrNull(deviceIdXML.getId())) {
                DeviceInfoXML deviceInfoXML = WibeeeRealTimeController.requestDeviceInfo(wibeeDeviceServicesXML, deviceIdXML.getId());
                if (deviceInfoXML != null) {
                    wibeeeDevice = deviceInfoXML.convertToWibeeDevice(deviceIdXML.getId());
                }
            }
        } catch (RetrofitError error) {
            Log.e(TAG, "realtimeError", error);
            onRequestError();
        } catch (IOException e) {
            Log.e(TAG, "realtimeError", e);
            onRequestError();
        }
        return wibeeeDevice;
    }

    /**
     * Logs the message and shows a dialog with the text from processErrorMessage; the dialog has
     * no click listener, so the activity stays open.
     */
    @UiThread
    protected void onRequestError(final String error) {
        Log.e(TAG, "getDeviceIdError " + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.createErrorDialog(DirectFirmwareUpdateActivity.this, ApplicationUtils.processErrorMessage(DirectFirmwareUpdateActivity.this, error), null).show();
            }
        });
    }

    /**
     * Same as the String overload, but the message is derived from the RetrofitError.
     */
    @UiThread
    protected void onRequestError(final RetrofitError error) {
        Log.e(TAG, "getDeviceIdError", error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.createErrorDialog(DirectFirmwareUpdateActivity.this, ApplicationUtils.processErrorMessage(DirectFirmwareUpdateActivity.this, error), null).show();
            }
        });

    }

    /**
     * Shows the firmware version error; tapping the dialog finishes the activity. Missing details
     * and every non-200 step of the configuration sequence end here.
     */
    @UiThread
    protected void onRequestError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.createErrorDialog(DirectFirmwareUpdateActivity.this, getString(R.string.firmware_update_title), getString(R.string.firmware_update_version_error_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                }).show();
            }
        });
    }

    /**
     * Used when the device at the default URL cannot be reached; the dialog keeps the activity
     * open so the user can retry from the last page.
     */
    @UiThread
    protected void onRequestErrorConnectWibeee() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.createErrorDialog(DirectFirmwareUpdateActivity.this, R.string.device_not_found, R.string.error_wibeee_device, null).show();
            }
        });
    }

    private void initDeviceRealTimeServices(String ip) {
        wibeeDeviceServicesXML = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this, ApplicationUtils.getDeviceUrl(ip));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Labels start empty so any button a step does not use is cleared. Steps not listed in the
        // switch show the positive/negative pair with blank text.
        DirectFirmwareUpdateStep step = DirectFirmwareUpdateStep.from(i);

        String txtBtnNegative = "";
        String txtBtnPositive = "";
        String txtBtnSingle = "";

        boolean singleButton = false;

        // Makes all three buttons visible first; setupButtons then hides the pair or the single
        // button.
        setupButtonsVisibility(View.VISIBLE);

        switch (step) {
            case BLINK_LEDS:
                Log.v(TAG, "onPageSelected BLINK LEDS");
                txtBtnPositive = getString(R.string.yes);
                txtBtnNegative = getString(R.string.no);
                break;

            case RESET_WIBEEE:
                Log.v(TAG, "onPageSelected RESET WIBEEE");
                txtBtnPositive = "";
                txtBtnSingle = getString(R.string.continue_installation);
                singleButton = true;
                // Gets the fragment for the current position from the adapter; the cast assumes
                // this step's page is a DirectUpdateFirmwareFragment.
                DirectUpdateFirmwareFragment directUpdateFirmwareFragment =
                        (DirectUpdateFirmwareFragment) mAdapter.instantiateItem(
                        mPagerDirect, mPagerDirect.getCurrentItem());
                directUpdateFirmwareFragment.fadeInAnimation();
                break;

            case VIDEO_CONNECT:
                Log.v(TAG, "onPageSelected CONNECT_TO_WIBEEE_FINAL_STEP");
                txtBtnPositive = getString(R.string.done);
                txtBtnNegative = getString(R.string.help);
                // Same lookup as above; the cast assumes the video step's page is a
                // WifiVideoFragment.
                WifiVideoFragment wifiVideoFragment = (WifiVideoFragment) mAdapter.instantiateItem(mPagerDirect, mPagerDirect.getCurrentItem());
                wifiVideoFragment.setupVideo();
                break;

        }

        setupButtons(singleButton);

        btnNegativeDirect.setText(txtBtnNegative);
        btnPositiveDirect.setText(txtBtnPositive);
        btnSingleDirect.setText(txtBtnSingle);

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Shows either the single button or the negative/positive pair, never both.
     */
    private void setupButtons(boolean singleButton){
        if(singleButton){
            btnNegativeDirect.setVisibility(View.GONE);
            btnPositiveDirect.setVisibility(View.GONE);
            btnSingleDirect.setVisibility(View.VISIBLE);
        } else {
            btnNegativeDirect.setVisibility(View.VISIBLE);
            btnPositiveDirect.setVisibility(View.VISIBLE);
            btnSingleDirect.setVisibility(View.GONE);
        }
    }

    private void setupButtonsVisibility(int visibility) {
        btnNegativeDirect.setVisibility(visibility);
        btnPositiveDirect.setVisibility(visibility);
        btnSingleDirect.setVisibility(visibility);
    }

    @Click(R.id.btnPositive)
    void onClickBtnPositive() {
        // On the last page the positive button starts the device handshake; on earlier pages it
        // only advances.
        if (isLastPage()) {
            requestWibeeeCommunicationProtocol();

        } else {
            showNextPage();
        }
    }

    private boolean isLastPage() {
        // With three pages, the last index is 2.
        return mPagerDirect.getCurrentItem() == mAdapter.getCount() - 1;

    }

    @Click(R.id.btnNegative)
    void onClickBtnNegative() {
        // Only BLINK_LEDS and VIDEO_CONNECT react; they open the FAQ. The negative button does
        // nothing on other steps.
        DirectFirmwareUpdateStep step = DirectFirmwareUpdateStep.from(mPagerDirect.getCurrentItem());
        switch (step) {
            case BLINK_LEDS:
                startActivity(new Intent(this, FaqActivity_.class));
                break;
            case VIDEO_CONNECT:
                startActivity(new Intent(this, FaqActivity_.class));
                break;
        }
    }

    @Click(R.id.btnSingle)
    void onClickBtnSingle() {
        showNextPage();
    }

    public void showNextPage() {
        // ViewPager clamps an index past the end to the last page, so calling this on the last
        // page leaves the position unchanged.
        int currentPage = mPagerDirect.getCurrentItem();
        if (currentPage < mAdapter.getCount()) {
            mPagerDirect.setCurrentItem(++currentPage);
        }
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    protected void requestWibeeeCommunicationProtocol() {
        requestWibeeeCommunicationProtocolBackground();
    }

    @Background
    protected void requestWibeeeCommunicationProtocolBackground() {
        try {
            // Talks to the device at the default device URL instead of the backend-reported IP.
            WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(this, ApplicationUtils.getDefaultDeviceUrl());
            WibeeDeviceServices stringDeviceRealTimeServices = WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, ApplicationUtils.getDefaultDeviceUrl());
            // Starts a scan on the device; only HTTP 200 counts as reachable, and any other code
            // shows the device-not-found dialog.
            Response<ResponseBody> response = stringDeviceRealTimeServices.initScan("1").execute();

            Thread.sleep(100);
            if (response.code() == 200) {
                // Backend details are required because the next activity receives the device
                // record.
                if (deviceDetailsTO == null || deviceDetailsTO.getDevice() == null) {
                    onRequestError();
                    return;
                }
                if (dashboard.getFirmware().substring( 0, 1).equals("5")) {
                    // The toast must be posted to the main looper because this method runs on a
                    // background thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DirectFirmwareUpdateActivity.this, getString(R.string.loading_device_info), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // For firmware starting with "5", the device's current settings are read here
                    // through the default device IP; they are needed later in the configuration
                    // sequence.
                    wiBeeeDevice = requestRealTimeInfo(ApplicationUtils.getDefaultDeviceIp());
                    Thread.sleep(200);
                }
                // The result comes back through onActivityResult, which arms the configuration run
                // in onResume.
                startActivityForResult(SendFirmwareDirectActivity.from(this, dashboard, deviceDetailsTO.getDevice()), UPDATE);
            } else {
                onRequestErrorConnectWibeee();
            }
        } catch (RetrofitError error) {
            onRequestErrorConnectWibeee();
        } catch (IOException e) {
            e.printStackTrace();
            onRequestErrorConnectWibeee();
        } catch (InterruptedException e) {
            e.printStackTrace();
            onRequestErrorConnectWibeee();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the work starts so a later resume does not send the
        // configuration again.
        if (showDialog) {
            showDialog = false;
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog = ProgressDialog.show(this, getString(R.string.firmware_update_title), getString(R.string.reconnect_to_server));
            dialog = progressDialog;
            try {
                // This short sleep blocks the main thread for firmware starting with "5".
                if (dashboard.getFirmware().substring( 0, 1).equals("5")) {
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestDeviceConfiguration();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful firmware send arms configuration; other result codes leave the
        // activity on its current page.
        if (resultCode == RESULT_OK) {
            showDialog = true;
        }
    }

    protected void requestDeviceConfiguration() {
        requestDeviceConfigurationBackground(ApplicationUtils.getDefaultDeviceUrl());

    }

    @Background
    protected void requestDeviceConfigurationBackground(String deviceUrl) {
        try {

            Response<ResponseBody> response;
            WibeeDeviceServices deviceServices;

            deviceServices = WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, deviceUrl);
            if (wiBeeeDevice == null) {
                throw new NetworkErrorException(getString(R.string.error_network));
            }

            // The key encryption value passes through confirmTypeKey before the wifi settings are
            // sent.
            response = deviceServices
                    .configWibeee(WibeeeServicesUtils.createWifiConfigParameters(wiBeeeDevice.ssid, confirmTypeKey(wiBeeeDevice.keyEnc), wiBeeeDevice.keyType, "0.5")).execute();
            if ((response != null && response.code() == 200)) {
                Thread.sleep(200);
                response = deviceServices
                        .configWibeee(WibeeeServicesUtils.createPasswordConfigParameters(wiBeeeDevice.getSecurKey(), "0.6")).execute();

                if ((response != null && response.code() == 200)) {
                    Thread.sleep(200);
                    // Firmware starting with "5" replaces the device's stored server address with
                    // ipResolved and uses the nbiot installation port.
                    if (dashboard.getFirmware().substring( 0, 1).equals("5")) {
                        wiBeeeDevice.setServerIp(ipResolved);
                        wiBeeeDevice.setServerPort(getString(R.string.config_nbiot_installation_port));
                    }

                    // The port is converted by stringToHex and then padded to four characters by
                    // generatePort; the server IP is passed twice.
                    response = deviceServices
                            .configWibeeeServer(WibeeeServicesUtils.createServerConfigParameters(wiBeeeDevice.getServerIp(), generatePort(ApplicationUtils.stringToHex(wiBeeeDevice.getServerPort())), wiBeeeDevice.getServerIp(), "0.7")).execute();
                    if ((response != null && response.code() == 200)) {
                        Thread.sleep(200);
                        // The DHCP flag is sent as "true" or "false", and each address is
                        // converted with ipToHex.
                        response = deviceServices
                                .configWibeee(WibeeeServicesUtils.createNetworkConfigParameters(dashboard.getName(), String.valueOf(wiBeeeDevice.isDhcp()), ApplicationUtils.ipToHex(wiBeeeDevice.getIpAddr()), ApplicationUtils.ipToHex(wiBeeeDevice.getGwAddr()), ApplicationUtils.ipToHex(wiBeeeDevice.getSubnetMask()), ApplicationUtils.ipToHex(wiBeeeDevice.getPrimaryDNS()), ApplicationUtils.ipToHex(wiBeeeDevice.getSecondaryDNS()), "0.8")).execute();
                        if ((response != null && response.code() == 200)) {
                            Thread.sleep(300);
                            if (dashboard.getFirmware().substring( 0, 1).equals("5")) {
                                response = deviceServices.configIsp(WibeeeServicesUtils.createIspParameters(wiBeeeDevice.getIspCode(), wiBeeeDevice.getApnCode(), "0.8")).execute();
                                if ((response != null && response.code() == 200)) {
                                    Thread.sleep(200);

                                } else {
                                    throw new NetworkErrorException(getString(R.string.error_network));
                                }
                            }
                            // The reset is sent only after every earlier step succeeded; after it,
                            // onWibeeeConfigFinished waits for the network change.
                            response = deviceServices
                                    .resetWibeee(WibeeeServicesUtils.createResetWibeeeParameters(true)).execute();
                            if ((response != null && response.code() == 200)) {
                                Thread.sleep(200);
                                onWibeeeConfigFinished();
                            } else {
                                throw new NetworkErrorException(getString(R.string.error_network));
                            }
                        } else {
                            throw new NetworkErrorException(getString(R.string.error_network));
                        }
                    } else {
                        throw new NetworkErrorException(getString(R.string.error_network));
                    }
                } else {
                    throw new NetworkErrorException(getString(R.string.error_network));
                }
            } else {
                throw new NetworkErrorException(getString(R.string.error_network));
            }
        } catch (RetrofitError error) {
            onRequestError(error);
        } catch (NetworkErrorException | UnsupportedEncodingException e) {
            onRequestError();
        } catch (InterruptedException e) {
            Log.w(TAG, "Error interrupted", e);
        } catch (IOException e) {
            onRequestError(e.getLocalizedMessage());
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    // Left-pads the port with zeros up to four characters
    private String generatePort(String port){
        // "50" becomes "0050", "8080" is unchanged, and longer strings are returned as they are.
        String normalized = port;
        while  (normalized.length() < 4)
            normalized = "0" + normalized;
        return normalized;
    }

    /**
     * Called on the background thread after the reset. The sticky StickyRefreshUI event is kept by
     * EventBus, so subscribers that register later still receive it.
     */
    protected void onWibeeeConfigFinished() {
        registerConnectivityListener();
        EventBus.getDefault().postSticky(new StickyRefreshUI());
    }



    protected void registerConnectivityListener() {
        try {
            // Sleeps for CONNECTIVITY_DELAY on the calling background thread before listening for
            // network changes.
            Thread.sleep(Constants.CONNECTIVITY_DELAY);
            networkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.w("Network Listener", "Network Type Changed");
                    unregisterReceiver(networkStateReceiver);
                    goDashboardView();
                }
            };
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkStateReceiver, filter);
        } catch (InterruptedException e) {
            Log.e(TAG, "registerConnectivityListener", e);
        }
    }

    /**
     * Translates the key type "4" to "5"; other values such as "3" pass through unchanged.
     */
    private String confirmTypeKey(String type){
        if(type.equals("4")){
            return "5";
        }
        return type;
    }

    private void goDashboardView() {
        // RESULT_OK tells the caller the update and configuration completed.
        setResult(RESULT_OK);
        finish();
    }

}
