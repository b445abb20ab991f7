/*
 * Runs the screen that finishes setting up a new metering device and registers it with a
 * dashboard. Intent extras fill the device record, and the first character of its firmware version
 * chooses between a Wi-Fi form and an ISP form. Once configuration ends, the code waits for a
 * network change, gets a location (last known, one fresh fix, or default coordinates) and posts
 * the device in the background. Success opens the dashboard and failure offers a retry. A CameraX
 * and Firebase QR scanning path can also fill the name and location fields from a scanned code.
 */
package com.velvivia.senseye.view.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.StickyRefreshUI;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.IspType;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Builds on BaseDeviceConfigActivity, which holds the form rows, selected values, timezone map and
 * background post, and overrides its hooks to suit device creation.
 */
public class DeviceConfigurationActivity extends BaseDeviceConfigActivity {
    public static final String TAG = "DeviceConfiguration";

    /**
     * Intent keys; getExtras reads the info, Wi-Fi list and resolved-IP keys.
     */
    public static final String EXTRA_WIBEEE_DEVICE_INFO = "wibeee device info";
    public static final String EXTRA_WIBEEE_DEVICE_ID = "wibeee device id";
    public static final String EXTRA_AVAILABLE_WIFIS = "available wifis";
    public static final String EXTRA_IP_RESOLVED = "ip resolved for NBIOT";

    WBTextView tvDashboards;

    WBTextView tvDeviceType;

    WBTextView tvDeviceTypeTitle;

    private Dialog retryDialog;

    /**
     * Position in dashboardGroups of the chosen dashboard; -1 means nothing is chosen yet and is
     * passed as the preselected item of the choice dialog.
     */
    private int mSelectedDashboardIndex = -1;

    /**
     * Stays null when no cached dashboard list exists, and then the dashboard picker shows an
     * error instead of a dialog.
     */
    private List<Dashboard> dashboardGroups;

    ScrollView formScrollView;

    private LocationManager locationManager;

    /**
     * Request codes that onRequestPermissionsResult dispatches on.
     */
    public static final int MY_PERMISSION_CAMERA = 10;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    protected static final int REQUEST_CODE_EMAIL = 7;

    Toolbar toolbar;

    Button btnQrScan;

    TextureView textureView;


    protected static final int CAMERA_PIC_REQUEST = 5;

    /**
     * Cleared by closeCam once a scanned code has filled the form.
     */
    private boolean buttonPressed;

    private ImageAnalysisConfig imageAnalysisConfig;
    private ImageAnalysis imageAnalysis;
    /**
     * Rebuilt on every analysed frame in QrAnalyzer.analyze; processQrcode uses whichever detector
     * was last assigned there.
     */
    private FirebaseVisionBarcodeDetectorOptions options;
    private FirebaseVisionBarcodeDetector detector;
    /**
     * Server address for version-5 devices; getExtras must read it before the device extra, which
     * copies it into the server IP.
     */
    private String ipResolved;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the last-known-location lookups, single updates and update removal further
        // down.
        locationManager =
                        (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void initActivity() {
        Log.v(TAG, "initActivity");
        // Order matters: getExtras stores the device that loadDeviceType then reads, so swapping
        // them would leave no device to inspect.
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.device_configuration));
        loadMasterData();
        getExtras();
        loadDeviceType();
        // Hides the QR scan button before the base initialisation runs.
        btnQrScan.setVisibility(View.GONE);
        super.initActivity();
    }


    private boolean isCameraPermisionGranted(){
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in onRequestPermissionsResult under MY_PERMISSION_CAMERA, which starts
     * the camera only on a grant.
     */
    private void checkPermision(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_CAMERA);
    }

    private void startCamera(){
        // Half-fades the form so the camera preview behind it shows through.
        formScrollView.setAlpha(0.5f);

        PreviewConfig config = new PreviewConfig.Builder().build();
        Preview preview = new Preview(config);


        preview.setOnPreviewOutputUpdateListener(
                new Preview.OnPreviewOutputUpdateListener() {
                    @Override
                    public void onUpdated(Preview.PreviewOutput output) {
                        // The view is detached and added back as the parent's first child, so it
                        // is drawn under its siblings, before it takes the new SurfaceTexture.
                        ViewGroup parent = (ViewGroup) textureView.getParent();
                        parent.removeView(textureView);
                        parent.addView(textureView, 0);

                        textureView.setSurfaceTexture(output.getSurfaceTexture());
                    }
                });

        imageAnalysisConfig = new ImageAnalysisConfig.Builder().build();
        imageAnalysis = new ImageAnalysis(imageAnalysisConfig);
        DeviceConfigurationActivity.QrAnalyzer analyzer = new QrAnalyzer() ;
        // Frames are decoded on the AsyncTask thread pool, which keeps image analysis off the main
        // thread.
        imageAnalysis.setAnalyzer(AsyncTask.THREAD_POOL_EXECUTOR, analyzer);
        // Ties preview and analysis to this activity's lifecycle; closeCam also unbinds them
        // explicitly once a code is read.
        CameraX.bindToLifecycle(this,preview, imageAnalysis);




    }

    /**
     * Runs the current detector on one image and passes the barcodes found to processResult.
     */
    private void processQrcode(FirebaseVisionImage image){
        detector.detectInImage(image)
                .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                    @Override
                    public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
                        // Task completed successfully
                        processResult(barcodes);
                    }
                });
    }

    private void processResult(List<FirebaseVisionBarcode> barcodes){

        for (FirebaseVisionBarcode barcode: barcodes) {
            int valueType = barcode.getValueType();
        }


    }


    /**
     * Resolves the device type from the model, then reads the firmware version's first character:
     * 5 swaps the Wi-Fi section for the ISP section. For example "5.2.0" gives 5 and shows the ISP
     * rows, while "3.4" gives 3 and leaves the Wi-Fi form as it is.
     */
    private void loadDeviceType() {
        // Normalises the title's casing by lowercasing it before capitalizing.
        tvDeviceTypeTitle.setText(StringUtils.capitalize(tvDeviceTypeTitle.getText().toString().toLowerCase()));

        mDeviceType = ApplicationUtils.getDeviceTypefromWibeeeModel(this, getWibeeeDevice().getModel());

        if (mDeviceType != null) {
            tvDeviceType.setText(mDeviceType.getName());
        }

        int softVersionFirst = 0;

        if (getWibeeeDevice().getSoftVersion() != null) {
            try {
                // Only NumberFormatException is caught, so the version must be non-empty; a
                // non-digit first character such as "v" leaves softVersionFirst at 0.
                String version = getWibeeeDevice().getSoftVersion().substring(0, 1);
                softVersionFirst = Integer.parseInt(version);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (softVersionFirst == 5) {
                wifiConfigContainer.setVisibility(View.GONE);
                deviceWifisRescan.setVisibility(View.GONE);

                ispConfigContainer.setVisibility(View.VISIBLE);
                // Replaces any ISP list with two fixed entries, each a code and a display name,
                // for the ISP picker.
                availableIsp = new ArrayList<>();
                IspType ispType = new IspType("21401", "Vodafone Spain");
                availableIsp.add(ispType);
                IspType ispType1 = new IspType("21407", "Telefonica Spain");
                availableIsp.add(ispType1);
            }

        }

        // The model string must be non-null for this switch; the four known models map to 0 to 3
        // and run the power-factor check, and any other model maps to -1 and skips it.
        int model = 0;

        switch (getWibeeeDevice().getModel()) {
            case "WB3":
                model = 1;
                break;
            case "WBB":
                model = 0;
                break;
            case "WX2":
                model = 2;
                break;
            case "WX3":
                model = 3;
                break;
            default:
                model = -1;
                break;
        }

        //-1 unknown
        // 0 WBB
        // 1 WB3
        // 2 WX2
        // 3 WX3


        if (model == 0 || model == 1 || model == 2 || model == 3) {
            checkPF();
        }
    }

    /**
     * Each power-factor string is parsed and tested on its own. For example fpot1 "0.5" lies
     * strictly between -1 and 0.6, so the flag flips and the warning dialog shows, while "0.95" or
     * exactly "-1" change nothing. Null values are skipped, and a non-numeric value throws
     * NumberFormatException.
     */
    private void checkPF() {
        // Set to false when any power factor lies between -1 and 0.6
        boolean showWarning = true;

        if (getWibeeeDevice().getFpot1() != null && Double.parseDouble(getWibeeeDevice().getFpot1()) < 0.6 && Double.parseDouble(getWibeeeDevice().getFpot1()) > -1) {
            showWarning = false;
        }

        if (getWibeeeDevice().getFpot2() != null && Double.parseDouble(getWibeeeDevice().getFpot2()) < 0.6 && Double.parseDouble(getWibeeeDevice().getFpot2()) > -1) {
            showWarning = false;
        }

        if (getWibeeeDevice().getFpot3() != null && Double.parseDouble(getWibeeeDevice().getFpot3()) < 0.6 && Double.parseDouble(getWibeeeDevice().getFpot3()) > -1) {
            showWarning = false;
        }

        if (!showWarning) {
            UIUtils.createErrorDialog(this, R.string.warning, R.string.power_factor, null).show();
        }
    }

    @Override
    protected void loadMasterData() {
        super.loadMasterData();

        // Dashboards come only from the local cache under "LAST_DASHBOARD_LIST", so the picker
        // lists whatever was last stored there.
        DashboardsTO lastDashboardTO = (DashboardsTO) LocalCacheUtils.getFromCache(this, DashboardsTO.class, "LAST_DASHBOARD_LIST");

        if (lastDashboardTO != null) {
            dashboardGroups = ApplicationUtils.getDashboardGroups(lastDashboardTO.getDashboards());
        }
    }


    @Override
    protected void setupConfigFields() {
        super.setupConfigFields();
        // Once the base fields exist, preselects the timezone that matches the phone's default.
        loadDefaultTimezone();
    }

    /**
     * The timezones map is keyed by timezone ID and holds the display text. For example, if the
     * default is "Europe/Madrid" and that key exists, the index is its position in the copied key
     * list, the selected ID becomes "Europe/Madrid" and the label shows the mapped text. An
     * unknown ID leaves the selection untouched.
     */
    private void loadDefaultTimezone() {
        TimeZone timeZone = TimeZone.getDefault();

        if (timezones.containsKey(timeZone.getID())) {
            final List<String> timezoneList = new ArrayList<>(timezones.keySet());
            mSelectedTimezoneIndex = timezoneList.indexOf(timeZone.getID());
            selectedTimezone = timezoneList.get(mSelectedTimezoneIndex);
            tvTimezone.setText(timezones.get(timeZone.getID()));
        }
    }

    /**
     * Copies the intent data into fields; the device extra is required to have a non-empty soft
     * version because its first character is read without checks.
     */
    public void getExtras() {
        Intent extras = getIntent();
        if(extras.hasExtra(EXTRA_IP_RESOLVED)){
            ipResolved = extras.getStringExtra(EXTRA_IP_RESOLVED);
        }

        if (extras.hasExtra(EXTRA_AVAILABLE_WIFIS)) {
            availableWifis = extras.getParcelableArrayListExtra(EXTRA_AVAILABLE_WIFIS);
        }

        if (extras.hasExtra(EXTRA_WIBEEE_DEVICE_INFO)) {
            WiBeeeDevice wiBeeeDevice = extras.getParcelableExtra(EXTRA_WIBEEE_DEVICE_INFO);

            //Set default server ip and port for regular configuration
            wiBeeeDevice.setServerIp(getString(R.string.config_default_installation_server));
            wiBeeeDevice.setServerPort(getString(R.string.config_default_installation_port));

            String version = wiBeeeDevice.getSoftVersion().substring(0, 1);
            // Only firmware starting with "5" takes the resolved IP and the NB-IoT port; if
            // EXTRA_IP_RESOLVED was absent the server IP becomes null, which the version-5 branch
            // of areFieldsValid then rejects.
            if(version.equals("5")){
                //Override server ip and port just for NB IoT
                wiBeeeDevice.setServerIp(ipResolved);
                wiBeeeDevice.setServerPort(getString(R.string.config_nbiot_installation_port));
            }
            setWibeeeDevice(wiBeeeDevice);
        }
    }

    /**
     * Opens a single-choice dialog over the cached groups; the chosen position indexes both the
     * label array and dashboardGroups, so both must list the groups in the same order.
     */
    void onClickDashboardsContainer() {
        if (dashboardGroups != null) {
            final CharSequence[] items = generateDashboardListCharseq(dashboardGroups);

            UIUtils.createSingleChoiceDialog(this, getString(R.string.dashboards), items, mSelectedDashboardIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storing the index lets the next dialog open with the same item checked.
                    mSelectedDashboardIndex = which;
                    tvDashboards.setText(items[which]);
                    selectedDashboard = dashboardGroups.get(which);
                    dialog.dismiss();
                }
            }).show();
        } else {
            showErrorMessage(R.string.no_dashboards_available);
        }
    }

    void onClickBtnDone() {
        Log.v(TAG, "onClickBtnDone");

        // The device configuration is requested only when every required field for the current
        // firmware branch is filled; otherwise an error dialog explains that all data is required.
        if (areFieldsValid()) {
            requestDeviceConfiguration();
        } else {
            UIUtils.createErrorDialog(this, R.string.generic_error_title, R.string.error_register_all_data_obligatory, null).show();
        }

    }

    /**
     * Blocks the calling thread for CONNECTIVITY_DELAY, then waits for the next
     * connectivity-change broadcast. The receiver unregisters itself on the first call, so one
     * change leads to exactly one location request and post. If the sleep is interrupted the error
     * is logged and no receiver is registered.
     */
    protected void registerConnectivityListener() {
        try {
            Thread.sleep(Constants.CONNECTIVITY_DELAY);

            networkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    Log.w("Network Listener", "Network Type Changed");
                    unregisterReceiver(networkStateReceiver);
                    requestUserLocation();
                }
            };

            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkStateReceiver, intentFilter);

        } catch (InterruptedException exc) {
            Log.e(TAG, "registerConnectivityListener", exc);
        }
    }

    /**
     * Without fine-location permission it asks for it and continues in onRequestPermissionsResult;
     * with it, a cached GPS fix posts at once and otherwise a single fresh update is requested.
     */
    protected void requestUserLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        } else {
            final Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastKnown != null) {
                setCurrentLocation(lastKnown);
                postNewDeviceBackground();
            } else {
                requestUserLocationSingleUpdate();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Read the last known location from location manager
                    Location location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    //If a value exists, do not get a new one.
                    if (location != null) {
                        setCurrentLocation(location);
                        postNewDeviceBackground();
                    } else {
                        // A granted permission with no cached fix falls back to the defaults at
                        // once rather than waiting for a new fix.
                        Location newLocation = new Location("");
                        newLocation.setLatitude(Constants.DEFAULT_LOCATION_LATITUDE);
                        newLocation.setLongitude(Constants.DEFAULT_LOCATION_LONGITUDE);
                        locationManager.removeUpdates(locationListener);
                        setCurrentLocation(newLocation);
                        postNewDeviceBackground();
                    }

                } else {
                    Location newLocation = new Location("");
                    newLocation.setLatitude(Constants.DEFAULT_LOCATION_LATITUDE);
                    newLocation.setLongitude(Constants.DEFAULT_LOCATION_LONGITUDE);
                    locationManager.removeUpdates(locationListener);
                    setCurrentLocation(newLocation);
                    postNewDeviceBackground();
                }
                return;
            }

            case MY_PERMISSION_CAMERA: {
                if (isCameraPermisionGranted()){
                    startCamera();
                }else{
                    // Refusing the camera only shows a toast; scanning is not attempted.
                    Toast.makeText(this, "REQUIRED PERMISSION", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Both overloads show the same dialog and differ only in what they log; the old dialog is
     * dismissed first so only one is ever on screen. Retry posts again, and cancel closes this
     * screen.
     */
    protected void createRetryDialog(RetrofitError error) {
        dismissRetryDialog();

        Log.e(TAG, "postNewDeviceError", error);

        retryDialog = UIUtils.createDialog(this, getString(R.string.no_internet_connection), getString(R.string.get_connectivity_and_try_again), getString(R.string.retry_upper),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postNewDeviceBackground();
                    }
                }, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceConfigurationActivity.this.finish();
                    }
                }, false);
        retryDialog.show();
    }

    protected void createRetryDialog(String error) {
        dismissRetryDialog();

        Log.e(TAG, "postNewDeviceError " + error);

        retryDialog = UIUtils.createDialog(this, getString(R.string.no_internet_connection), getString(R.string.get_connectivity_and_try_again), getString(R.string.retry_upper),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postNewDeviceBackground();
                    }
                }, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceConfigurationActivity.this.finish();
                    }
                }, false);
        retryDialog.show();
    }

    private void dismissRetryDialog() {
        // Dismisses only a dialog that exists and is still showing.
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
    }

    @Override
    protected retrofit2.Callback<DashboardDetailTO> initPostDashboardCallback() {
        return new retrofit2.Callback<DashboardDetailTO>() {
            @Override
            public void onResponse(Call<DashboardDetailTO> call, Response<DashboardDetailTO> response) {
                // A success code with an empty body also counts as a failure; for example a 500
                // reply opens the retry dialog with "HTTP 500", and a network error passes the
                // exception's message instead.
                if (response.isSuccessful() && response.body() != null) {
                    postNewDevice(response.body());
                } else {
                    createRetryDialog("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<DashboardDetailTO> call, Throwable t) {
                createRetryDialog(t.getLocalizedMessage());
            }
        };
    }

    /**
     * Closes the progress and retry dialogs, then shows a success dialog that cannot be cancelled,
     * so its button is the only way on.
     */
    protected void postNewDevice(final DashboardDetailTO dashboardDetailTO) {
        dismissDialog(false);
        dismissRetryDialog();

        dialog = UIUtils.createDialog(this, getString(R.string.success),
                getString(R.string.device_created_successfully), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the dashboard returned by the server, using its id and type, with
                        // a slide-in transition, then finishes this screen so back does not return
                        // to the form.
                        startActivity(SingleDashboardActivity.from(DeviceConfigurationActivity.this,
                                dashboardDetailTO.getDashboard().getIdDashboard(), dashboardDetailTO.getDashboard().getType()));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.idle);
                        finish();
                    }
                });

        // Shows the dialog only if createDialog returned one.
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    @Override
    protected void onWibeeeConfigFinished() {
        // The post waits for a network change, and the sticky event keeps the refresh for
        // subscribers that register after it is sent.
        registerConnectivityListener();
        EventBus.getDefault().postSticky(new StickyRefreshUI());
    }

    /**
     * The first firmware character picks the rule set. A version starting with "5" needs name,
     * location, an ISP with a code, and a server IP and port. Any other version needs name,
     * location, a selected Wi-Fi network, a password unless that network's privacy is 0, and all
     * network fields of the device. For example, an open network with privacy 0 passes with an
     * empty password field.
     */
    @Override
    protected boolean areFieldsValid() {
        WiBeeeDevice wiBeeeDevice = getWibeeeDevice();
        boolean isValid = false;

        int softVersionFirst = 0;
        String version = getWibeeeDevice().getSoftVersion().substring(0, 1);

        switch (version) {
            case "5":
                softVersionFirst = 0;
                break;
            default:
                softVersionFirst = -1;
                break;
        }

        //-1 default
        // 0 soft version 5

        switch (softVersionFirst) {
            case 0:
                isValid = !StringUtils.isEmptyOrNull(newDeviceName.getText()) && !StringUtils.isEmptyOrNull(deviceLocationRow.getText()) &&
                        selectedIsp != null && !StringUtils.isEmptyOrNull(selectedIsp.getCode()) && !StringUtils.isEmptyOrNull(wiBeeeDevice.getServerIp()) &&
                        !StringUtils.isEmptyOrNull(wiBeeeDevice.getServerPort());
                break;
            default:
                isValid = !StringUtils.isEmptyOrNull(newDeviceName.getText()) && !StringUtils.isEmptyOrNull(deviceLocationRow.getText()) &&
                        selectedWifi != null && (selectedWifi.getBss().getPrivacy() == 0 || !StringUtils.isEmptyOrNull(passwordRow.getText())) &&
                        !StringUtils.isEmptyOrNull(wiBeeeDevice.getIpAddr()) && !StringUtils.isEmptyOrNull(wiBeeeDevice.getSubnetMask()) &&
                        !StringUtils.isEmptyOrNull(wiBeeeDevice.getGwAddr()) && !StringUtils.isEmptyOrNull(wiBeeeDevice.getServerIp()) &&
                        !StringUtils.isEmptyOrNull(wiBeeeDevice.getServerPort()) && !StringUtils.isEmptyOrNull(wiBeeeDevice.getSsid()) &&
                        !StringUtils.isEmptyOrNull(wiBeeeDevice.getKeyEnc()) && !StringUtils.isEmptyOrNull(wiBeeeDevice.getKeyType());
                break;
        }

        return isValid;
    }

 // Define a listener that responds to location updates
    final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Called when a new location is found by the network location provider.
            Log.i(TAG, "onLocationChanged\n" + location);
            setCurrentLocation(location);
            postNewDeviceBackground();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    };



    /**
     * Asks for one fine, high-power fix delivered on the current thread's Looper, so it must be
     * called from a thread that has one. A handler on the same Looper checks after
     * LOCATION_TIMEOUT: if a fix already arrived the current location is set and nothing happens,
     * otherwise updates are cancelled and the default coordinates are posted.
     */
    private void requestUserLocationSingleUpdate(){
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);

        final Looper l = Looper.myLooper();

        locationManager.requestSingleUpdate(criteria, locationListener, Looper.myLooper());

        final Handler handler = new Handler(l);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getCurrentLocation() == null) {
                    Location newLocation = new Location("");
                    newLocation.setLatitude(Constants.DEFAULT_LOCATION_LATITUDE);
                    newLocation.setLongitude(Constants.DEFAULT_LOCATION_LONGITUDE);
                    locationManager.removeUpdates(locationListener);
                    setCurrentLocation(newLocation);
                    postNewDeviceBackground();
                }
            }
        }, Constants.LOCATION_TIMEOUT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Treats the toolbar up arrow as back, and still lets the superclass see the item.
        if(item.getItemId() == android.R.id.home){
           onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads QR codes from camera frames and hands the first 14 characters and the rest of each
     * long enough code to closeCam.
     */
    private class QrAnalyzer implements ImageAnalysis.Analyzer {

        /**
         * Maps CameraX rotation degrees to Firebase metadata constants; any angle other than the
         * four right angles, such as 45, throws IllegalArgumentException.
         */
        private int degreesToFirebaseRotation(int degrees) {
            switch (degrees) {
                case 0:
                    return FirebaseVisionImageMetadata.ROTATION_0;
                case 90:
                    return FirebaseVisionImageMetadata.ROTATION_90;
                case 180:
                    return FirebaseVisionImageMetadata.ROTATION_180;
                case 270:
                    return FirebaseVisionImageMetadata.ROTATION_270;
                default:
                    throw new IllegalArgumentException(
                            "Rotation must be 0, 90, 180, or 270.");
            }
        }


        @Override
        public void analyze(ImageProxy imageProxy, int rotationDegrees) {
            // Frames without an image are skipped.
            if(imageProxy == null || imageProxy.getImage() == null){
                return;
            }


            // A new QR-only detector is built for every frame and kept in the activity's fields.
            options = new FirebaseVisionBarcodeDetectorOptions.Builder()
                    .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE).build();

            detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);

          int rotation = degreesToFirebaseRotation(rotationDegrees);
            FirebaseVisionImage image = FirebaseVisionImage.fromMediaImage(imageProxy.getImage(), rotation);

            // Play services Task listeners added without an executor run on the main thread, which
            // lets closeCam change views directly.
            detector.detectInImage(image)
                    .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                        @Override
                        public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
                            if (barcodes != null && barcodes.size() > 0) {
                                for (FirebaseVisionBarcode barcode: barcodes) {
                                    String rawValue = barcode.getRawValue();
                                    // Codes shorter than 15 characters are ignored. For a value
                                    // like "AAAAAAAAAAAAAA-Hall", the name is the first 14
                                    // characters, the character at index 14 is dropped, and the
                                    // location is "Hall"; exactly 15 characters give an empty
                                    // location.
                                    if (rawValue == null || rawValue.length() < 15) {
                                        continue;
                                    }
                                    String deviceName = rawValue.substring(0,14);
                                    String deviceLocation = rawValue.substring(15, rawValue.length());

                                    // Called for every qualifying code in the list, so with
                                    // several the last one fills the form.
                                    closeCam(deviceName, deviceLocation);
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Task failed with an exception
                        }
                    });
        }
    }

    /**
     * Stops the camera, hides the preview, restores the form's opacity, and shows the QR dialog
     * before writing the scanned values into the name and location rows.
     */
    private void closeCam(String deviceName, String deviceLocation) {
        CameraX.unbindAll();

        textureView.setVisibility(View.GONE);
        formScrollView.setAlpha(1);
        showDialogQR();

        // The timer fires once after 1000 ms on its own thread, dismisses the dialog, and cancels
        // itself so the timer thread ends.
        final Timer timer = new Timer();
        TimerTask hourlyTask = new TimerTask() {
            @Override
            public void run() {
                dismissDialog(true);
                timer.cancel();
            }
        };
        timer.schedule(hourlyTask, 1000);

        newDeviceName.setContent(deviceName);
        deviceLocationRow.setContent(deviceLocation);

        buttonPressed = false;
    }

    @Override
    protected boolean isCreatingWibeee() {
        return true;
    }
}
