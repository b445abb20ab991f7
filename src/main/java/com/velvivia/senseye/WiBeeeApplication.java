/*
 * Sets up process-wide services when the app starts and gives screens shared helpers for
 * analytics, device managers and firmware updates. onCreate starts crash reporting, the service
 * locator, the default event bus and analytics in that order. It then fills a local cache of
 * reference lists from bundled JSON files when the cache is incomplete or the app version has
 * changed. The version check keeps the last seen version name in shared preferences. One firmware
 * update executor is created by the first start, validate or download call and reused by every
 * later call, including cancel and the running check.
 */
package com.velvivia.senseye;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.velvivia.senseye.business.DeviceManager;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.CoinTypesTO;
import com.velvivia.senseye.models.DeviceTypesTO;
import com.velvivia.senseye.models.PasswordTypesTO;
import com.velvivia.senseye.models.TimezonesTO;
import com.velvivia.senseye.models.WifiSecurityTypesTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.models.common.MeasureType;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.JSONUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.FirmwareUpdateProgressView;
import com.velvivia.senseye.webservices.ServiceLocator;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

public class WiBeeeApplication extends Application {
    private static final String TAG = "WiBeeeApplication";
    public int timeout = 200;
    /**
     * Stays null until the first start, validate or download call, and is kept for the life of the
     * process after that; cancel and isRunningFirmwareUpdate both handle the null case.
     */
    private FirmwareUpdateExecutorService firmwareUpdateExecutor;


    @Override
    public void onCreate() {
        super.onCreate();

        Log.v(TAG, "onCreate");

        // Runs first, so crash reporting is active while the remaining steps run.
        initializeCrashReporting();

        Log.v(TAG, "initializing service locator");
        ServiceLocator.init(this);

        Log.v(TAG, "initializing event bus");
        // Installs these settings as the bus that EventBus.getDefault() returns, so it must run
        // before any code asks for the default bus. Exceptions thrown by subscribers are rethrown
        // to whoever posted the event.
        EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .throwSubscriberException(true)
                .installDefaultEventBus();

        Log.v(TAG, "initializing Google Analytics");
        AnalyticsTrackers.initialize(this);

        // Fetches the APP tracker once so it is created at startup; the returned tracker is not
        // kept.
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);

        //CACHE
        if (!isCacheInitialized() || isNewVersion()) {
            // The || skips isNewVersion when the cache is incomplete, so the version name is not
            // saved on that launch. On a first launch the cache is filled but no version is saved.
            // On the next launch the cache is complete, isNewVersion finds no saved name, saves
            // one and returns true, so the cache is filled a second time.
            Log.d(TAG, "initializing cache");
            initCache();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install loads the secondary dex files on platforms without built-in multidex
        // support; it runs here, before onCreate, so classes in those files can be found.
        MultiDex.install(this);
    }

    /**
     * Compares the saved version name with the running one. Whenever they differ, or nothing was
     * saved, it also saves the running name, so it returns true only once per version.
     */
    private boolean isNewVersion() {
        String appVersionNameFromSharedPreferences = SharedPreferencesManager.getStringValue(this, "versionName");
        String currentAppVersionName = ApplicationUtils.getAppVersionName(this);

        Log.d(TAG, "Saved app version: " + appVersionNameFromSharedPreferences + " current: " + currentAppVersionName);

        if (TextUtils.isEmpty(appVersionNameFromSharedPreferences) || !currentAppVersionName.equals(appVersionNameFromSharedPreferences)) {
            // First launch or a different version: remember the current one
            SharedPreferencesManager.setStringValue(this, "versionName", currentAppVersionName);
            Log.d(TAG, "isNewVersion: true");
            return true;
        } else {
            Log.d(TAG, "isNewVersion: false");
            return false;
        }
    }

    /**
     * Do whatever is necessary to start crash reporting.
     */
    private void initializeCrashReporting() {
        boolean enableCrashReporting = getResources().getBoolean(R.bool.crash_reporting_enabled);
        if (enableCrashReporting) {
            Log.v(TAG, "initializeCrashReporting. Crash reporting enabled");
            Fabric.with(this, new Crashlytics());
        } else {
            Log.v(TAG, "initializeCrashReporting. Crash reporting disabled");
        }
    }

    /**
     * True only when all five reference lists are cached; && stops at the first one that is
     * missing.
     */
    private boolean isCacheInitialized() {
        return LocalCacheUtils.getFromCache(this, PasswordTypesTO.class) != null
                && LocalCacheUtils.getFromCache(this, CoinTypesTO.class) != null
                && LocalCacheUtils.getFromCache(this, DeviceTypesTO.class) != null
                && LocalCacheUtils.getFromCache(this, TimezonesTO.class) != null
                && LocalCacheUtils.getFromCache(this, WifiSecurityTypesTO.class) != null;
    }

    /**
     * Reads five bundled JSON files with one Gson instance and stores each result with infinite
     * duration, replacing any older entry; device types go through saveDeviceTypesOnCache so their
     * measure types are prepared before they are stored.
     */
    private void initCache() {
        Gson gson = new Gson();
        PasswordTypesTO passwordTypes = (PasswordTypesTO) JSONUtils.loadFromFile(this, gson, PasswordTypesTO.class, "passwordTypes.json");
        CoinTypesTO coinTypes = (CoinTypesTO) JSONUtils.loadFromFile(this, gson, CoinTypesTO.class, "coinTypes.json");
        DeviceTypesTO deviceTypes = (DeviceTypesTO) JSONUtils.loadFromFile(this, gson, DeviceTypesTO.class, "deviceTypes.json");
        WifiSecurityTypesTO wifiSecurityTypes = (WifiSecurityTypesTO) JSONUtils.loadFromFile(this, gson, WifiSecurityTypesTO.class, "wifiSecurity.json");
        TimezonesTO timezones = (TimezonesTO) JSONUtils.loadFromFile(this, gson, TimezonesTO.class, "timezones.json");

        LocalCacheUtils.addOrUpdateCache(this, coinTypes, LocalCacheUtils.CACHE_DURATION_INFINITE);
        LocalCacheUtils.addOrUpdateCache(this, passwordTypes, LocalCacheUtils.CACHE_DURATION_INFINITE);
        LocalCacheUtils.addOrUpdateCache(this, wifiSecurityTypes, LocalCacheUtils.CACHE_DURATION_INFINITE);
        LocalCacheUtils.addOrUpdateCache(this, timezones, LocalCacheUtils.CACHE_DURATION_INFINITE);

        saveDeviceTypesOnCache(deviceTypes);
    }

    /**
     * Calls setElectricalAndColumnValues on every measure type of every device type before the
     * whole list is cached. Device types with no measure list are skipped, and an empty list is
     * stored as it is.
     */
    private void saveDeviceTypesOnCache(DeviceTypesTO deviceTypes) {
        for (int i = 0; i < deviceTypes.getDeviceTypes().size(); i++) {
            DeviceType deviceType = deviceTypes.getDeviceTypes().get(i);
            Log.d(TAG, "saveDeviceTypesOnCache: Saving device type to cache: " + deviceType.getCode());
            if (deviceType.getMeasureTypes() != null) {
                for (MeasureType measureType : deviceType.getMeasureTypes()) {
                    measureType.setElectricalAndColumnValues();
                }
            }
        }
        LocalCacheUtils.addOrUpdateCache(this, deviceTypes, LocalCacheUtils.CACHE_DURATION_INFINITE);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getGoogleAnalyticsTracker() {
        // Synchronized on the application object, so concurrent callers ask for the shared APP
        // tracker one at a time.
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /***
     * Tracking screen view
     *
     * @param screenName screen name to be displayed on GA dashboard
     */
    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Sends queued hits now instead of waiting for the next scheduled dispatch, so each screen
        // view goes out right away.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public DeviceManager getDeviceManager(String deviceURL) {
        // Returns a new manager on every call, so callers never share its respOk state.
        return new DeviceManager(this, deviceURL);
    }


    public void startFirmwareUpdate(Dashboard dashboard, FirmwareUpdateProgressView.Step step, boolean canceled, Device device) {
        Log.d(TAG, "startFirmwareUpdate: dashboard " + dashboard.getName());

        // The same lazy check appears in finalValidateFromVideo and startDownloadFirmware, so
        // whichever runs first creates the executor the others reuse.
        if (firmwareUpdateExecutor == null) {
            firmwareUpdateExecutor = new FirmwareUpdateExecutorService(this);
        }

        firmwareUpdateExecutor.execute(dashboard, step, canceled, device);
    }

    public void finalValidateFromVideo(Dashboard dashboard, FirmwareUpdateProgressView.Step step, boolean canceled, Device device) {
        Log.d(TAG, "startFirmwareUpdate: dashboard " + dashboard.getName());

        if (firmwareUpdateExecutor == null) {
            firmwareUpdateExecutor = new FirmwareUpdateExecutorService(this);
        }

        firmwareUpdateExecutor.executeValidate(dashboard, step, canceled, device);
    }


    public void cancelFirmwareUpdate(Dashboard dashboard) {
        Log.d(TAG, "cancelFirmwareUpdate: dashboard " + dashboard.getName());

        // Does nothing if no executor has been created, since no update has run.
        if (firmwareUpdateExecutor != null) {
            firmwareUpdateExecutor.cancel(dashboard);
        }
    }

    public boolean isRunningFirmwareUpdate(Dashboard dashboard) {
        if (firmwareUpdateExecutor != null) {
            return firmwareUpdateExecutor.isRunningFirmwareUpdate(dashboard);
        }
        return false;
    }

    public void startDownloadFirmware(Dashboard dashboard) {
        Log.d(TAG, "startFirmwareUpdate: dashboard " + dashboard.getName());

        if (firmwareUpdateExecutor == null) {
            firmwareUpdateExecutor = new FirmwareUpdateExecutorService(this);
        }

        firmwareUpdateExecutor.onlyDownloadFirmware(dashboard);
    }
}
