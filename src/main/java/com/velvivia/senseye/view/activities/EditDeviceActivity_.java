/*
 * Wraps the device-editing screen so that its view fields, click handlers and threading are wired
 * up through the AndroidAnnotations runtime. During creation it registers itself as a view-change
 * listener, then inflates the layout. The resulting notification binds every view field, attaches
 * click listeners that forward to the base class handlers, and finally calls initActivity. Most
 * overridden hooks defer the base implementation either to the main thread through
 * UiThreadExecutor or to a worker thread through BackgroundExecutor. The nested IntentBuilder_
 * builds the Intent that launches this subclass rather than the base activity.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.NotificationsTO;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.view.components.WBCheckbox;
import com.velvivia.senseye.view.components.WBDeviceSettingsSection;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * Callers must start this subclass, not EditDeviceActivity, because only the subclass binds views
 * and applies the thread switching that the base hooks rely on.
 */
public final class EditDeviceActivity_ extends EditDeviceActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered in init_ and is told about each content change by the three
     * setContentView overrides. It belongs to this instance only, so views inflated by another
     * activity never trigger this activity's binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one so that the registration inside
        // init_ lands on it. The previous notifier is kept and restored after super.onCreate, so
        // registrations made later elsewhere do not leak into this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the listener is already registered if the base onCreate
        // sets content itself.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflates the layout after the notifier swap has been undone. Through the override below,
        // this triggers onViewChanged, which binds the fields and calls initActivity.
        setContentView(R.layout.activity_edit_device);
    }

    /**
     * Casts without a check. If a layout id points to a view of another type, the
     * ClassCastException appears at the assignment in onViewChanged, not here.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Registers this activity with whichever notifier is current at call time, which onCreate has
     * just set to onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant first lets the platform replace the content, then re-runs
     * onViewChanged. Swapping the layout therefore rebinds every field and runs initActivity
     * again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for launching from any Context; the returned builder targets
     * EditDeviceActivity_.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Launching from a Fragment makes startForResult deliver the result to that fragment instead
     * of its host activity.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Called once per content change. Every field is reassigned from the current layout, and any
     * id missing from it leaves the field null. Listeners are attached only to views that were
     * found, and initActivity runs last so it sees every binding already in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tvWifiName = ((WBTextView) hasViews.internalFindViewById(R.id.tv_wifi_name));
        newDeviceName = ((WBFormRow) hasViews.internalFindViewById(R.id.new_device_name));
        deviceLocationRow = ((WBFormRow) hasViews.internalFindViewById(R.id.device_location_row));
        surfaceRow = ((WBFormRow) hasViews.internalFindViewById(R.id.surface_row));
        passwordRow = ((WBFormRow) hasViews.internalFindViewById(R.id.password_row));
        tvTimezone = ((WBTextView) hasViews.internalFindViewById(R.id.tv_timezone));
        cbShowPassword = ((WBCheckbox) hasViews.internalFindViewById(R.id.cb_show_password));
        wifiConfigContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.wifi_config_container));
        deviceWifisRescan = ((WBDeviceSettingsSection) hasViews.internalFindViewById(R.id.device_wifis_rescan));
        ispRow = ((WBTextView) hasViews.internalFindViewById(R.id.isp_row));
        apnRow = ((WBFormRow) hasViews.internalFindViewById(R.id.apn_row));
        ispConfigContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.isp_config_container));
        dashboardsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.dashboards_container));
        deviceTypeContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.device_type_container));
        timezone_container = ((LinearLayout) hasViews.internalFindViewById(R.id.timezone_container));
        advancedConfigContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.advanced_config_container));
        deviceCalibrationButton = ((WBDeviceSettingsSection) hasViews.internalFindViewById(R.id.device_calibration_button));
        coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinator_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tvDashboards = ((WBTextView) hasViews.internalFindViewById(R.id.tv_dashboards));
        tvMacAddress = ((WBTextView) hasViews.internalFindViewById(R.id.tv_mac_address));
        locationName = ((WBFormRow) hasViews.internalFindViewById(R.id.location_name));
        tvLocation = ((WBTextView) hasViews.internalFindViewById(R.id.tv_location));
        priceKwhRow = ((WBFormRow) hasViews.internalFindViewById(R.id.price_kwh_row));
        taxRow = ((WBFormRow) hasViews.internalFindViewById(R.id.tax_row));
        otherTaxRow = ((WBFormRow) hasViews.internalFindViewById(R.id.other_tax_row));
        otherCosts = ((WBFormRow) hasViews.internalFindViewById(R.id.other_costs));
        costPerKwDayRow = ((WBFormRow) hasViews.internalFindViewById(R.id.cost_per_kw_day_row));
        billingDayRow = ((WBFormRow) hasViews.internalFindViewById(R.id.billing_day_row));
        contractedPowerRow = ((WBFormRow) hasViews.internalFindViewById(R.id.contracted_power_row));
        kwhLimitRow = ((WBFormRow) hasViews.internalFindViewById(R.id.kwh_limit_row));
        formScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.form_scroll_view));
        tvAdvancedConfigTitle = ((WBTextView) hasViews.internalFindViewById(R.id.tv_advanced_config_title));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        tvProgress = ((WBTextView) hasViews.internalFindViewById(R.id.tv_progress));
        wifiContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.wifi_container));
        generalConfigContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.general_config_container));
        memRefreshTime = ((WBFormRow) hasViews.internalFindViewById(R.id.mem_refresh_time));
        deviceReboot = ((WBDeviceSettingsSection) hasViews.internalFindViewById(R.id.device_reboot));
        notificationsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.notifications_layout));
        tvLocationTitle = ((WBTextView) hasViews.internalFindViewById(R.id.tv_location_title));
        surface = ((WBFormRow) hasViews.internalFindViewById(R.id.surface));
        // These two containers only need click listeners, so they are kept as locals instead of
        // fields.
        View view_isp_container = hasViews.internalFindViewById(R.id.isp_container);
        View view_location_container = hasViews.internalFindViewById(R.id.location_container);
        // Each listener ignores the clicked view and calls the matching no-argument handler on the
        // enclosing activity.
        if (timezone_container != null) {
            timezone_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickTimezonedListContainer();
                }
            });
        }
        if (wifiContainer != null) {
            wifiContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickWifiListContainer();
                }
            });
        }
        if (view_isp_container != null) {
            view_isp_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickIspListContainer();
                }
            });
        }
        // A tap on the rescan section goes to onClickResetWifis.
        if (deviceWifisRescan != null) {
            deviceWifisRescan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickResetWifis();
                }
            });
        }
        if (deviceWifisRescan != null) {
            deviceWifisRescan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickResetWifis();
                }
            });
        }
        if (advancedConfigContainer != null) {
            advancedConfigContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickAdvancedConfig();
                }
            });
        }
        if (deviceCalibrationButton != null) {
            deviceCalibrationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickCalibrationButton();
                }
            });
        }
        if (dashboardsContainer != null) {
            dashboardsContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickDashboardsContainer();
                }
            });
        }
        // view_location_container is the clickable wrapper; the tvLocation and tvLocationTitle
        // fields bound above are separate views.
        if (view_location_container != null) {
            view_location_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickLocationContainer();
                }
            });
        }
        if (deviceReboot != null) {
            deviceReboot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditDeviceActivity_.this.onClickRebootDevice();
                }
            });
        }
        // Runs only after all findViewById lookups and listener setup, so initialisation code can
        // use the bound fields and expect clicks to be handled.
        initActivity();
    }

    /**
     * UiThreadExecutor.runTask with a zero delay posts the base call to the main thread's handler.
     * This method therefore returns at once, and the base body runs on the main thread on a later
     * loop turn, whichever thread called it.
     */
    @Override
    protected void requestDeviceConfiguration() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestDeviceConfiguration();
            }
        }, 0L);
    }

    @Override
    protected void requestGeneralDeviceConfiguration() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestGeneralDeviceConfiguration();
            }
        }, 0L);
    }

    /**
     * The address parameter is final so the posted Runnable can capture it; the base method
     * receives the same value later on the main thread.
     */
    @Override
    protected void requestWifiRescanUI(final String deviceIpAddress) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestWifiRescanUI(deviceIpAddress);
            }
        }, 0L);
    }

    @Override
    protected void requestEditWifiRescanUI(final String deviceIpAddress) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestEditWifiRescanUI(deviceIpAddress);
            }
        }, 0L);
    }

    @Override
    protected void onRequestError() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {

                    @Override
                    public void run() {
                        EditDeviceActivity_.super.onRequestError();
                    }
                }, 0L);
            }
        }, 0L);
    }

    /**
     * The RetrofitError overload and the String overload below each post their own argument to the
     * main thread. This lets background request code report failures without touching views off
     * the main thread.
     */
    @Override
    protected void onRequestError(final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.onRequestError(error);
            }
        }, 0L);
    }

    @Override
    protected void onRequestError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.onRequestError(error);
            }
        }, 0L);
    }

    @Override
    protected void requestDeviceDetails() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestDeviceDetails();
            }
        }, 0L);
    }

    /**
     * The Device reference is captured and handed to the base method on the main thread. Any
     * change the caller makes to it before the post runs will be visible there.
     */
    @Override
    protected void requestDeviceDetailsPost(final Device device) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestDeviceDetailsPost(device);
            }
        }, 0L);
    }

    @Override
    protected void requestNotificationsPost(final NotificationsTO data) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestNotificationsPost(data);
            }
        }, 0L);
    }

    @Override
    protected void requestRebootUI() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestRebootUI();
            }
        }, 0L);
    }

    /**
     * Snackbars are shown from the main thread, so background failure paths can call this
     * directly.
     */
    @Override
    protected void showErrorSnackBar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.showErrorSnackBar();
            }
        }, 0L);
    }

    @Override
    protected void showErrorLocationSnackBar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.showErrorLocationSnackBar();
            }
        }, 0L);
    }

    @Override
    protected void requestRealTimeConfigurationPost() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.requestRealTimeConfigurationPost();
            }
        }, 0L);
    }

    /**
     * Lets worker tasks change the loading text: the string is captured and applied on the main
     * thread.
     */
    @Override
    protected void updateLoadingText(final String s) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditDeviceActivity_.super.updateLoadingText(s);
            }
        }, 0L);
    }

    /**
     * BackgroundExecutor.execute runs the base method on a worker thread and returns immediately,
     * so nothing here waits for or returns the result. The Task is built with empty id and serial
     * strings and a zero delay.
     */
    @Override
    protected void refreshWifisList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                // Any Throwable from the base body is handed to the process-wide default
                // uncaught-exception handler, so a failure in background work is reported the same
                // way as an uncaught crash.
                try {
                    EditDeviceActivity_.super.refreshWifisList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void refreshEditWifisList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditDeviceActivity_.super.refreshEditWifisList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The device address is captured for the worker thread. As with the other background wrappers,
     * the base body runs asynchronously and reports results only through its own calls, such as
     * the UI-thread hooks above.
     */
    @Override
    protected void requestWifiRescanBackground(final String deviceIpAddress) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditDeviceActivity_.super.requestWifiRescanBackground(deviceIpAddress);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestDeviceConfigurationBackground(final String deviceIpAddress) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditDeviceActivity_.super.requestDeviceConfigurationBackground(deviceIpAddress);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestGeneralConfigurationBackground(final String deviceIpAddress) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditDeviceActivity_.super.requestGeneralConfigurationBackground(deviceIpAddress);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Posting a new device happens entirely off the main thread. Any view updates from the base
     * implementation must go through the UI-thread wrappers in this class.
     */
    @Override
    protected void postNewDeviceBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditDeviceActivity_.super.postNewDeviceBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestDeviceDetailsBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditDeviceActivity_.super.requestDeviceDetailsBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The reboot request runs on a worker thread; requestRebootUI above is the main-thread
     * counterpart.
     */
    @Override
    protected void requestRebootBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditDeviceActivity_.super.requestRebootBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestRealTimeInfoOnlyWifi() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditDeviceActivity_.super.requestRealTimeInfoOnlyWifi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Unlike the other overrides, this does not switch threads. checkBgThread throws
     * IllegalStateException when called on the main thread, and otherwise the base method runs
     * synchronously on the caller's worker thread, with any RetrofitError passed to the caller.
     */
    @Override
    protected void getDashboardGroups()
        throws RetrofitError {
        BackgroundExecutor.checkBgThread();
        super.getDashboardGroups();
    }

    /**
     * Builds the launch Intent for EditDeviceActivity_ and chooses how to start it depending on
     * whether a Fragment or a Context created the builder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Null when the builder was created from a Context; startForResult uses this to decide
         * whether a fragment receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditDeviceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is used as the Context for the Intent, while the
            // fragment itself is kept to start the activity for a result.
            super(fragment.getActivity(), EditDeviceActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks one of three launch paths. A fragment starts it so the fragment's onActivityResult
         * receives requestCode. An Activity context goes through ActivityCompat together with any
         * options set on the builder. Any other Context falls back to plain startActivity, where
         * requestCode and the options are not passed on.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Wraps the launching Context so callers can chain follow-up calls once the activity
            // has been started.
            return new PostActivityStarter(context);
        }

    }

}
