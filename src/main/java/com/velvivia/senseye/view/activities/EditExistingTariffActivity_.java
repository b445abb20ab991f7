/*
 * Wraps EditExistingTariffActivity with AndroidAnnotations plumbing: it binds the layout's views
 * into the parent's fields, attaches click handlers and moves chosen parent methods onto the main
 * thread or a background worker. Control starts in onCreate, which registers this activity as a
 * view listener and then sets the layout; setting the layout fires onViewChanged, which looks up
 * every view, wires the listeners and finally calls initActivity. The UI-thread and background
 * overrides each re-enter the parent's own method through EditExistingTariffActivity_.super, so
 * the parent holds the real logic. IntentBuilder_ builds the Intent that opens this class from a
 * Context or a support Fragment.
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

public final class EditExistingTariffActivity_
    extends EditExistingTariffActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it remembers the listeners registered during onCreate and
     * tells them each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration in init_ lands on it;
        // the previous notifier is kept to be restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate runs while this notifier is still current, so any listener it
        // registers is also attached to this activity.
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier before the layout is set, so registration stays scoped to
        // this onCreate call.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here goes through the override below, which triggers onViewChanged;
        // until this line every bound view field is still null, and initActivity has not run.
        setContentView(R.layout.activity_edit_existing_tariff);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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
     * Entry point for opening this screen from a Context; the builder targets
     * EditExistingTariffActivity_, not the parent class.
     */
    public static EditExistingTariffActivity_.IntentBuilder_ intent(Context context) {
        return new EditExistingTariffActivity_.IntentBuilder_(context);
    }

    /**
     * Fragment variant; starting for a result through it delivers the result to that fragment
     * rather than to its activity.
     */
    public static EditExistingTariffActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new EditExistingTariffActivity_.IntentBuilder_(supportFragment);
    }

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
        advancedConfigContainer = ((WBDeviceSettingsSection) hasViews.internalFindViewById(R.id.advanced_config_container));
        deviceCalibrationButton = ((WBDeviceSettingsSection) hasViews.internalFindViewById(R.id.device_calibration_button));
        coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinator_layout));
        countryContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.country_container));
        dashboardName = ((WBTextView) hasViews.internalFindViewById(R.id.dashboard_name));
        tvCountrytariff = ((WBTextView) hasViews.internalFindViewById(R.id.tv_countrytariff));
        tariffContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.tariff_container));
        tvTariffSelected = ((WBTextView) hasViews.internalFindViewById(R.id.tvTariffSelected));
        electricTax = ((WBFormRow) hasViews.internalFindViewById(R.id.electric_tax));
        rentalPrice = ((WBFormRow) hasViews.internalFindViewById(R.id.rental_price));
        taxes = ((WBFormRow) hasViews.internalFindViewById(R.id.taxes));
        billingDay = ((WBFormRow) hasViews.internalFindViewById(R.id.billingDay));
        powerContractor = ((LinearLayout) hasViews.internalFindViewById(R.id.power_contractor));
        powerContractorPeriods = ((LinearLayout) hasViews.internalFindViewById(R.id.power_contractor_periods));
        powerPrice = ((LinearLayout) hasViews.internalFindViewById(R.id.power_price));
        powerPricePeriods = ((LinearLayout) hasViews.internalFindViewById(R.id.power_price_periods));
        energyPrice = ((LinearLayout) hasViews.internalFindViewById(R.id.energy_price));
        energyPricePeriods = ((LinearLayout) hasViews.internalFindViewById(R.id.energy_price_periods));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        formScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.form_scroll_view));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        tvProgress = ((WBTextView) hasViews.internalFindViewById(R.id.tv_progress));
        // These two containers are only needed to attach click listeners, so they stay local
        // instead of being stored in fields.
        View view_wifi_container = hasViews.internalFindViewById(R.id.wifi_container);
        View view_isp_container = hasViews.internalFindViewById(R.id.isp_container);
        {
            View view = timezone_container;
            // Every listener block is guarded by a null check, so a layout without that view
            // simply gets no handler instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickTimezonedListContainer();
                    }

                });
            }
        }
        {
            View view = view_wifi_container;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickWifiListContainer();
                    }

                });
            }
        }
        {
            View view = view_isp_container;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickIspListContainer();
                    }

                });
            }
        }
        {
            View view = deviceWifisRescan;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickResetWifis();
                    }

                });
            }
        }
        {
            View view = advancedConfigContainer;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickAdvancedConfig();
                    }

                });
            }
        }
        {
            View view = deviceCalibrationButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickCalibrationButton();
                    }

                });
            }
        }
        {
            View view = countryContainer;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickCountriesContainer();
                    }

                });
            }
        }
        {
            View view = tariffContainer;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickTariffContainer();
                    }

                });
            }
        }
        // Runs last, after all fields and listeners are in place, so initActivity can rely on the
        // bound views.
        initActivity();
    }

    @Override
    protected void requestDeviceConfiguration() {
        // Queues the parent method on the main thread with no delay, so callers on any thread may
        // invoke it and it returns before the work runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditExistingTariffActivity_.super.requestDeviceConfiguration();
            }

        }, 0L);
    }

    @Override
    protected void requestGeneralDeviceConfiguration() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditExistingTariffActivity_.super.requestGeneralDeviceConfiguration();
            }

        }, 0L);
    }

    @Override
    protected void requestWifiRescanUI(final String deviceIdBroadcast) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditExistingTariffActivity_.super.requestWifiRescanUI(deviceIdBroadcast);
            }

        }, 0L);
    }

    @Override
    protected void requestEditWifiRescanUI(final String deviceIdBroadcast) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditExistingTariffActivity_.super.requestEditWifiRescanUI(deviceIdBroadcast);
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
                        EditExistingTariffActivity_.super.onRequestError();
                    }

                }, 0L);
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditExistingTariffActivity_.super.onRequestError(error);
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditExistingTariffActivity_.super.onRequestError(text);
            }

        }, 0L);
    }

    @Override
    protected void refreshWifisList() {
        // Hands the parent method to BackgroundExecutor with zero delay and returns at once; the
        // work must not touch views directly and should report back through the main-thread
        // methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EditExistingTariffActivity_.super.refreshWifisList();
                } catch (Throwable e) {
                    // Any failure, including runtime exceptions, is passed to the process-wide
                    // default uncaught-exception handler, so it is not dropped silently by the
                    // worker thread.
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
                    EditExistingTariffActivity_.super.refreshEditWifisList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void requestWifiRescanBackground(final String deviceIdBroadcast) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EditExistingTariffActivity_.super.requestWifiRescanBackground(deviceIdBroadcast);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void requestDeviceConfigurationBackground(final String deviceIdBroadcast) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EditExistingTariffActivity_.super.requestDeviceConfigurationBackground(deviceIdBroadcast);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void requestGeneralConfigurationBackground(final String deviceIdBroadcast) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EditExistingTariffActivity_.super.requestGeneralConfigurationBackground(deviceIdBroadcast);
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
                    EditExistingTariffActivity_.super.postNewDeviceBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getDashboardGroups()
        throws RetrofitError
    {
        // BackgroundExecutor rejects the call with an exception when it is made outside one of its
        // worker tasks, such as from the main thread.
        BackgroundExecutor.checkBgThread();
        super.getDashboardGroups();
    }

    /**
     * Fluent builder whose Intent targets this activity; it remembers the fragment, if one was
     * given, so the result can be routed back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditExistingTariffActivity_.IntentBuilder_>
    {

        /**
         * Null when the builder was made from a Context; startForResult checks this first.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditExistingTariffActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's host activity becomes the builder's context, so the fragment should
            // be attached when the builder is created.
            super(fragment.getActivity(), EditExistingTariffActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain follow-up steps, such as a transition, on the same
            // context after the start.
            return new PostActivityStarter(context);
        }

    }

}
