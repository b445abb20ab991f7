/*
 * Wraps EditTariffActivity with AndroidAnnotations plumbing. onCreate installs its own view-change
 * notifier around the base onCreate and then sets the tariff layout. That setContentView call
 * fires onViewChanged, which binds every view field, attaches the click handlers and finally calls
 * initActivity. The overridden request and error methods re-run the base implementation on the
 * main thread. The refresh, rescan, configuration and post methods re-run it on a background
 * executor and return at once. IntentBuilder_ builds and launches the intent for this class from a
 * context or a support fragment.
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
 * onViewChanged and the thread routing exist only in this subclass, so a plain EditTariffActivity
 * instance would get neither its views bound nor its methods moved between threads by this code.
 */
public final class EditTariffActivity_ extends EditTariffActivity implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier; listeners registered while it is the current static notifier are told
     * each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current static one, so any listener registered during
        // init_ and the base onCreate attaches to it; the previous notifier is returned so it can
        // be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs before any layout is set, so every view field is still null while the base onCreate
        // executes.
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so registrations made elsewhere afterwards do not land on
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers notifyViewChanged, and through it the view
        // binding and initActivity.
        setContentView(R.layout.activity_edit_tariff);
    }

    /**
     * Lookup that onViewChanged uses through HasViews; it yields null when the id is absent from
     * the current layout, which is why the handler wiring below checks for null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }



    /**
     * Registers this activity as a listener on whichever notifier is current, which onCreate has
     * just set to onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }



    /**
     * Every setContentView overload notifies only after the layout is in place, so calling any of
     * them again rebinds every field, re-attaches the click handlers and runs initActivity again.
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
     * Entry points that return a builder targeting this class rather than the base activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Called by the notifier once a layout is set. Each field is looked up by id and cast to its
     * declared widget type, so a layout that uses a different widget class for one of these ids
     * fails here with ClassCastException.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tvWifiName = (WBTextView) hasViews.internalFindViewById(R.id.tv_wifi_name);
        newDeviceName = (WBFormRow) hasViews.internalFindViewById(R.id.new_device_name);
        deviceLocationRow = (WBFormRow) hasViews.internalFindViewById(R.id.device_location_row);
        surfaceRow = (WBFormRow) hasViews.internalFindViewById(R.id.surface_row);
        passwordRow = (WBFormRow) hasViews.internalFindViewById(R.id.password_row);
        tvTimezone = (WBTextView) hasViews.internalFindViewById(R.id.tv_timezone);
        cbShowPassword = (WBCheckbox) hasViews.internalFindViewById(R.id.cb_show_password);
        wifiConfigContainer = (LinearLayout) hasViews.internalFindViewById(R.id.wifi_config_container);
        deviceWifisRescan = (WBDeviceSettingsSection) hasViews.internalFindViewById(R.id.device_wifis_rescan);
        ispRow = (WBTextView) hasViews.internalFindViewById(R.id.isp_row);
        apnRow = (WBFormRow) hasViews.internalFindViewById(R.id.apn_row);
        ispConfigContainer = (LinearLayout) hasViews.internalFindViewById(R.id.isp_config_container);
        dashboardsContainer = (LinearLayout) hasViews.internalFindViewById(R.id.dashboards_container);
        deviceTypeContainer = (LinearLayout) hasViews.internalFindViewById(R.id.device_type_container);
        timezone_container = (LinearLayout) hasViews.internalFindViewById(R.id.timezone_container);
        advancedConfigContainer = (WBDeviceSettingsSection) hasViews.internalFindViewById(R.id.advanced_config_container);
        deviceCalibrationButton = (WBDeviceSettingsSection) hasViews.internalFindViewById(R.id.device_calibration_button);
        coordinatorLayout = (CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinator_layout);
        countryContainer = (LinearLayout) hasViews.internalFindViewById(R.id.country_container);
        dashboardName = (WBTextView) hasViews.internalFindViewById(R.id.dashboard_name);
        tvCountrytariff = (WBTextView) hasViews.internalFindViewById(R.id.tv_countrytariff);
        tariffContainer = (LinearLayout) hasViews.internalFindViewById(R.id.tariff_container);
        tvTariffSelected = (WBTextView) hasViews.internalFindViewById(R.id.tvTariffSelected);
        electricTax = (WBFormRow) hasViews.internalFindViewById(R.id.electric_tax);
        rentalPrice = (WBFormRow) hasViews.internalFindViewById(R.id.rental_price);
        taxes = (WBFormRow) hasViews.internalFindViewById(R.id.taxes);
        billingDay = (WBFormRow) hasViews.internalFindViewById(R.id.billingDay);
        powerContractor = (LinearLayout) hasViews.internalFindViewById(R.id.power_contractor);
        powerContractorPeriods = (LinearLayout) hasViews.internalFindViewById(R.id.power_contractor_periods);
        powerPrice = (LinearLayout) hasViews.internalFindViewById(R.id.power_price);
        powerPricePeriods = (LinearLayout) hasViews.internalFindViewById(R.id.power_price_periods);
        energyPrice = (LinearLayout) hasViews.internalFindViewById(R.id.energy_price);
        energyPricePeriods = (LinearLayout) hasViews.internalFindViewById(R.id.energy_price_periods);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        formScrollView = (ScrollView) hasViews.internalFindViewById(R.id.form_scroll_view);
        progress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        tvProgress = (WBTextView) hasViews.internalFindViewById(R.id.tv_progress);
        // The wifi and ISP containers are needed only for their click handlers, so they are held
        // in locals and not stored on the activity.
        View view_wifi_container = hasViews.internalFindViewById(R.id.wifi_container);
        View view_isp_container = hasViews.internalFindViewById(R.id.isp_container);
        // Each handler is attached only if its view exists in the layout; a missing id leaves that
        // action unwired instead of throwing.
        if (timezone_container != null) {
            timezone_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTariffActivity_.this.onClickTimezonedListContainer();
                }
            });
        }
        if (view_wifi_container != null) {
            view_wifi_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTariffActivity_.this.onClickWifiListContainer();
                }
            });
        }
        if (view_isp_container != null) {
            view_isp_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTariffActivity_.this.onClickIspListContainer();
                }
            });
        }
        if (deviceWifisRescan != null) {
            deviceWifisRescan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTariffActivity_.this.onClickResetWifis();
                }
            });
        }
        if (advancedConfigContainer != null) {
            advancedConfigContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTariffActivity_.this.onClickAdvancedConfig();
                }
            });
        }
        if (deviceCalibrationButton != null) {
            deviceCalibrationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTariffActivity_.this.onClickCalibrationButton();
                }
            });
        }
        if (countryContainer != null) {
            countryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTariffActivity_.this.onClickCountriesContainer();
                }
            });
        }
        if (tariffContainer != null) {
            tariffContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTariffActivity_.this.onClickTariffContainer();
                }
            });
        }
        // Runs last so initActivity can rely on every field above being bound and every handler
        // being set.
        initActivity();
    }

    /**
     * Queues the base method on the main thread's handler with no delay and returns at once, so
     * background work can call it to reach the UI; the base call runs later, not inside this call.
     */
    @Override
    protected void requestDeviceConfiguration() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditTariffActivity_.super.requestDeviceConfiguration();
            }
        }, 0L);
    }

    @Override
    protected void requestGeneralDeviceConfiguration() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditTariffActivity_.super.requestGeneralDeviceConfiguration();
            }
        }, 0L);
    }

    /**
     * ip is final so the queued Runnable can capture it for when the task runs.
     */
    @Override
    protected void requestWifiRescanUI(final String ip) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditTariffActivity_.super.requestWifiRescanUI(ip);
            }
        }, 0L);
    }

    @Override
    protected void requestEditWifiRescanUI(final String ip) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditTariffActivity_.super.requestEditWifiRescanUI(ip);
            }
        }, 0L);
    }

    /**
     * The three onRequestError overloads also hop to the main thread, so errors raised in the
     * background tasks below are reported on the UI thread.
     */
    @Override
    protected void onRequestError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditTariffActivity_.super.onRequestError();
            }
        }, 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditTariffActivity_.super.onRequestError(error);
            }
        }, 0L);
    }

    @Override
    protected void onRequestError(final String serviceError) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditTariffActivity_.super.onRequestError(serviceError);
            }
        }, 0L);
    }

    /**
     * Hands the base refresh to AndroidAnnotations' background executor and returns immediately
     * with no result. Because the work runs off the main thread, any view update from it has to go
     * through the main-thread methods above.
     */
    @Override
    protected void refreshWifisList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditTariffActivity_.super.refreshWifisList();
                } catch (Throwable e) {
                    // Any Throwable, errors included, is passed to the process-wide default
                    // uncaught-exception handler instead of being swallowed inside the executor
                    // thread.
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
                    EditTariffActivity_.super.refreshEditWifisList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestWifiRescanBackground(final String ipAddress) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditTariffActivity_.super.requestWifiRescanBackground(ipAddress);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * url is captured when the task is built, so later changes to the caller's variable do not
     * affect the request.
     */
    @Override
    protected void requestDeviceConfigurationBackground(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditTariffActivity_.super.requestDeviceConfigurationBackground(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestGeneralConfigurationBackground(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditTariffActivity_.super.requestGeneralConfigurationBackground(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void postNewDeviceBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditTariffActivity_.super.postNewDeviceBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Unlike the methods above, this runs on the caller's thread. checkBgThread throws
     * IllegalStateException when it is called from the main thread, so it has to be invoked from
     * background work such as the tasks above. A RetrofitError from the base call propagates to
     * the caller.
     */
    @Override
    protected void getDashboardGroups() throws RetrofitError {
        BackgroundExecutor.checkBgThread();
        super.getDashboardGroups();
    }

    /**
     * Launch helper holding the intent for this class; the support fragment is kept only when the
     * builder is made from one, so that results can be routed back to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<EditTariffActivity_.IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditTariffActivity_.class);
        }

        public IntentBuilder_(Fragment fragmentSupport) {
            // Uses the fragment's host activity as the context, so the fragment has to be attached
            // when the builder is created.
            super(fragmentSupport.getActivity(), EditTariffActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * Picks the launcher in order. A fragment comes first, so the result goes to the
         * fragment's onActivityResult. Next an Activity context goes through ActivityCompat with
         * any options set on the builder. Otherwise a plain startActivity is used, where the
         * request code is dropped and no result comes back. Options are passed only on the
         * Activity path.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter lets the caller follow up on the same context, such as adding a
            // transition animation.
            return new PostActivityStarter(context);
        }


    }

}
