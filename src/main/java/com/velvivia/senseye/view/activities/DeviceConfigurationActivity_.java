/*
 * Extends DeviceConfigurationActivity to look up its views, attach click handlers and move
 * selected superclass methods onto the UI thread or a background thread. During onCreate it
 * installs its own OnViewChangedNotifier so that init_ registers this activity on it. Every
 * setContentView overload then fires that notifier, and onViewChanged fills the view fields, wires
 * the listeners and finally calls initActivity. UI-side overrides post the superclass call as a
 * Runnable through UiThreadExecutor. Background overrides run it as a BackgroundExecutor task that
 * hands any Throwable to the default uncaught-exception handler. IntentBuilder_ builds and starts
 * intents for this activity from a Context or a Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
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

public final class DeviceConfigurationActivity_ extends DeviceConfigurationActivity implements HasViews, OnViewChangedListener {

    /**
     * One notifier per activity instance; it holds the listener registered in init_ and is fired
     * by each setContentView overload below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one.
        // registerOnViewChangedListener in init_ adds to whichever notifier is current, so this
        // swap must come before init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored after super.onCreate, so later registrations elsewhere
        // go to it and not to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, so the view fields stay null until this
        // call returns and initActivity runs inside it.
        setContentView(R.layout.activity_device_configuration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the current notifier, which is onViewChangedNotifier_ because onCreate
        // swapped it in just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated or attached the content, so the lookups in
        // onViewChanged can find the views. Calling any overload again reruns onViewChanged, which
        // rebinds the fields and calls initActivity again.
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
     * Static entry point for building an intent that launches this activity; the Fragment overload
     * lets the result be delivered to that fragment.
     */
    public static DeviceConfigurationActivity_.IntentBuilder_ intent(Context context) {
        return new DeviceConfigurationActivity_.IntentBuilder_(context);
    }

    public static DeviceConfigurationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DeviceConfigurationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the current layout, so these fields
        // may be null. The listener wiring below checks for null before using a view.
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
        tvDeviceTypeTitle = (WBTextView) hasViews.internalFindViewById(R.id.tv_device_type_title);
        tvDeviceType = (WBTextView) hasViews.internalFindViewById(R.id.tv_device_type);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tvDashboards = (WBTextView) hasViews.internalFindViewById(R.id.tv_dashboards);
        btnQrScan = (Button) hasViews.internalFindViewById(R.id.btnQrScan);
        textureView = (TextureView) hasViews.internalFindViewById(R.id.textureView);
        formScrollView = (ScrollView) hasViews.internalFindViewById(R.id.form_scroll_view);
        // These three views are kept only as locals because they are needed just to attach click
        // listeners.
        View view_wifi_container = hasViews.internalFindViewById(R.id.wifi_container);
        View view_isp_container = hasViews.internalFindViewById(R.id.isp_container);
        View view_btn_done = hasViews.internalFindViewById(R.id.btn_done);
        // The null check lets a layout without this view skip the listener instead of failing.
        if (timezone_container != null) {
            timezone_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceConfigurationActivity_.this.onClickTimezonedListContainer();
                }
            });
        }
        if (view_wifi_container != null) {
            view_wifi_container.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    DeviceConfigurationActivity_.this.onClickWifiListContainer();
                }
            });
        }
        if (view_isp_container != null) {
            view_isp_container.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    DeviceConfigurationActivity_.this.onClickIspListContainer();
                }
            });
        }
        if (deviceWifisRescan != null) {
            deviceWifisRescan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceConfigurationActivity_.this.onClickResetWifis();
                }
            });
        }
        if (advancedConfigContainer != null) {
            advancedConfigContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceConfigurationActivity_.this.onClickAdvancedConfig();
                }
            });
        }
        if (deviceCalibrationButton != null) {
            deviceCalibrationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceConfigurationActivity_.this.onClickCalibrationButton();
                }
            });
        }
        if (dashboardsContainer != null) {
            dashboardsContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    DeviceConfigurationActivity_.this.onClickDashboardsContainer();
                }
            });
        }
        if (view_btn_done != null) {
            view_btn_done.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    DeviceConfigurationActivity_.this.onClickBtnDone();
                }
            });
        }
        // initActivity runs last, after every field is assigned and every listener attached, so
        // the superclass setup can rely on them.
        this.initActivity();
    }

    @Override
    protected void requestDeviceConfiguration() {
        // Wraps the superclass call in a Runnable because UiThreadExecutor takes a task rather
        // than a method reference.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceConfigurationActivity_.super.requestDeviceConfiguration();
            }
        };
        // Posts the superclass call to the UI thread with an empty task id and zero delay, so
        // callers on a worker thread can still reach views through it.
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    protected void requestGeneralDeviceConfiguration() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceConfigurationActivity_.super.requestGeneralDeviceConfiguration();
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    protected void requestWifiRescanUI(final String ip) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceConfigurationActivity_.super.requestWifiRescanUI(ip);
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    protected void requestEditWifiRescanUI(final String ip) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceConfigurationActivity_.super.requestEditWifiRescanUI(ip);
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    protected void onRequestError() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceConfigurationActivity_.super.onRequestError();
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceConfigurationActivity_.super.onRequestError(error);
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    protected void onRequestError(final String error) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceConfigurationActivity_.super.onRequestError(error);
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    protected void refreshWifisList() {
        // Runs the superclass call on a BackgroundExecutor worker with an empty id, zero delay and
        // an empty serial key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DeviceConfigurationActivity_.super.refreshWifisList();
                } catch (Throwable e) {
                    // The Throwable is passed to the thread's default uncaught-exception handler,
                    // so a failure inside the task is reported as an uncaught exception on that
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
                    DeviceConfigurationActivity_.super.refreshEditWifisList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    protected void requestWifiRescanBackground(final String ip) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DeviceConfigurationActivity_.super.requestWifiRescanBackground(ip);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    protected void requestDeviceConfigurationBackground(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DeviceConfigurationActivity_.super.requestDeviceConfigurationBackground(url);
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
                    DeviceConfigurationActivity_.super.requestGeneralConfigurationBackground(url);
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
                    DeviceConfigurationActivity_.super.postNewDeviceBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    /**
     * Fluent builder for the launch intent. It remembers the Fragment when one is given, so
     * startForResult can route the result back to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<DeviceConfigurationActivity_.IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DeviceConfigurationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context for building the intent and keeps
            // the fragment for startForResult.
            super(fragment.getActivity(), DeviceConfigurationActivity_.class);
            this.fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three cases. With a fragment, the fragment starts the activity so its
            // onActivityResult receives the result. With a non-Activity context, the activity is
            // started without a request code, because only an Activity can receive a result.
            // Otherwise ActivityCompat starts it for a result from the Activity.
            if (this.fragmentSupport_ != null) {
                this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
            } else {
                if (!(this.context instanceof Activity)) {
                    this.context.startActivity(this.intent, this.lastOptions);
                    return new PostActivityStarter(this.context);
                }

                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            }

            return new PostActivityStarter(this.context);
        }
    }
}
