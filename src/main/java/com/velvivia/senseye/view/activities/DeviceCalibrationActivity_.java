/*
 * Concrete activity that DeviceCalibrationActivity.from starts. In onCreate it installs its own
 * view-change notifier, registers itself and reads the device and url extras, all before the
 * parent's onCreate. Setting the layout then triggers onViewChanged, which binds the widgets,
 * wires the save and restore buttons and calls initialize. The two request methods are moved onto
 * BackgroundExecutor, so the waiting DeviceManager calls run off the UI thread. The two result
 * callbacks are posted back through UiThreadExecutor because they touch the dialog and messages.
 * IntentBuilder_ starts the screen fluently with the same extras.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.view.components.WBDeviceSettingsPicker;
import com.velvivia.senseye.view.components.WBFormRow;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceCalibrationActivity_
    extends DeviceCalibrationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The Intent's extra name for the device.
     */
    public static final String DEVICE_EXTRA = "device";
    /**
     * The Intent's extra name for the url.
     */
    public static final String URL_EXTRA = "url";
    /**
     * Fired by each setContentView override, so onViewChanged runs after the layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier while init_ registers the activity. The prior notifier is
        // restored once the parent's onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so initialize already sees the injected device and url.
        setContentView(R.layout.activity_device_calibration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before the parent's onCreate, so device and url are set before the
        // layout triggers initialize.
        injectExtras_();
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

    public static DeviceCalibrationActivity_.IntentBuilder_ intent(Context context) {
        return new DeviceCalibrationActivity_.IntentBuilder_(context);
    }

    public static DeviceCalibrationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DeviceCalibrationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        cableSectionPicker = ((WBDeviceSettingsPicker) hasViews.internalFindViewById(R.id.cable_section_picker));
        currentL1 = ((WBFormRow) hasViews.internalFindViewById(R.id.current_l1));
        currentL2 = ((WBFormRow) hasViews.internalFindViewById(R.id.current_l2));
        currentL3 = ((WBFormRow) hasViews.internalFindViewById(R.id.current_l3));
        tensionL1 = ((WBFormRow) hasViews.internalFindViewById(R.id.tension_l1));
        tensionL2 = ((WBFormRow) hasViews.internalFindViewById(R.id.tension_l2));
        tensionL3 = ((WBFormRow) hasViews.internalFindViewById(R.id.tension_l3));
        // The save and restore buttons are only looked up to attach click handlers. A missing one
        // is skipped by the null checks.
        View view_save = hasViews.internalFindViewById(R.id.save);
        View view_btn_restore_settings = hasViews.internalFindViewById(R.id.btn_restore_settings);
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceCalibrationActivity_.this.onSaveButtonClick();
                }

            });
        }
        if (view_btn_restore_settings!= null) {
            view_btn_restore_settings.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceCalibrationActivity_.this.onBtnRestoreSettingsClick();
                }

            });
        }
        // Runs after every field is bound and both handlers are attached.
        initialize();
    }

    private void injectExtras_() {
        // With no extras bundle, device and url keep their current values. Each key is read only
        // if present.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DEVICE_EXTRA)) {
                // The device extra must be a Parcelable stored under "device", matching what from
                // and the builder put.
                device = ((WiBeeeDevice) extras_.getParcelable(DEVICE_EXTRA));
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so device and url follow the newest intent. The views are not
        // re-initialized here.
        injectExtras_();
    }

    @Override
    protected void onFactoryReset(final boolean success) {
        // Hands the parent's handling to the main thread with no delay. The caller arrives from a
        // background task, and this code dismisses the dialog and shows messages.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DeviceCalibrationActivity_.super.onFactoryReset(success);
            }
        }, 0L);
    }

    @Override
    protected void onDeviceCallibrationEnd(final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DeviceCalibrationActivity_.super.onDeviceCallibrationEnd(success);
            }
        }, 0L);
    }

    @Override
    protected void requestFactorySettings(final String url) {
        // Runs the parent's blocking factory reset on a BackgroundExecutor thread. Any Throwable
        // goes to the default uncaught-exception handler rather than staying inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DeviceCalibrationActivity_.super.requestFactorySettings(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void requestCustomSettings(final String url) {
        // The parent's wait loop on getRespOk runs on this background thread, not on the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DeviceCalibrationActivity_.super.requestCustomSettings(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DeviceCalibrationActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor. It decides which route startForResult takes.
         */
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DeviceCalibrationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DeviceCalibrationActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself. An Activity context starts for result with
            // the builder's options. Any other Context falls back to startActivity and drops
            // requestCode.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public DeviceCalibrationActivity_.IntentBuilder_ device(WiBeeeDevice device) {
            // Stored under DEVICE_EXTRA, the key that injectExtras_ reads back.
            return super.extra(DEVICE_EXTRA, device);
        }

        public DeviceCalibrationActivity_.IntentBuilder_ url(String url) {
            // Stored under URL_EXTRA, so the started activity's url field is filled on creation.
            return super.extra(URL_EXTRA, url);
        }

    }

}
