/*
 * Subclass that supplies this screen's layout, binds its views and click handlers, and moves
 * calibration work between threads. onCreate registers the activity as a view-change listener, and
 * every setContentView variant fires that listener. onViewChanged then assigns the parent's view
 * fields, attaches the two button listeners and calls initActivity. selectWibee and calibrateMono
 * are moved onto BackgroundExecutor tasks, and onDeviceCallibrationEnd is moved onto the UI
 * thread. This lets the parent's blocking wait run off the main thread while its dialogs still
 * appear on the main thread.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.business.DeviceManager;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RequiredCalibrationActivity_ extends RequiredCalibrationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. setContentView triggers it so the views are rebound from
     * the new layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is made current only while init_ registers this activity with it, and the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here triggers onViewChanged and then initActivity, after the base
        // onCreate has set the window format.
        setContentView(R.layout.required_calibration_activity);
    }

    /**
     * Lets the notifier's listener find views through this activity's own findViewById.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies the listener, so the fields are reassigned whenever
     * the content view is replaced.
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
     * Starting point for building a launch intent from a Context. The builder targets this
     * subclass.
     */
    public static RequiredCalibrationActivity_.IntentBuilder_ intent(Context context) {
        return new RequiredCalibrationActivity_.IntentBuilder_(context);
    }

    /**
     * Builder variant for a fragment. Its startForResult delivers the result back to that
     * fragment.
     */
    public static RequiredCalibrationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new RequiredCalibrationActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Casts each view to the field's type by id. initActivity is called last because it relies on
     * every field assigned above.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        btnNegativeCalibration = ((WBButton) hasViews.internalFindViewById(R.id.btn_negative_calibration));
        btnPositiveCalibration = ((WBButton) hasViews.internalFindViewById(R.id.btn_positive_calibration));
        currentL1 = ((WBFormRow) hasViews.internalFindViewById(R.id.current_l1));
        currentL2 = ((WBFormRow) hasViews.internalFindViewById(R.id.current_l2));
        currentL3 = ((WBFormRow) hasViews.internalFindViewById(R.id.current_l3));
        titleCalibration = ((WBTextView) hasViews.internalFindViewById(R.id.titleCalibration));
        messageCalibration = ((WBTextView) hasViews.internalFindViewById(R.id.messageCalibration));
        imageCal = ((ImageView) hasViews.internalFindViewById(R.id.imageCal));
        {
            // The listener is attached only if the layout contains the button, so a missing view
            // is skipped rather than dereferenced.
            View view = hasViews.internalFindViewById(R.id.btn_positive_calibration);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RequiredCalibrationActivity_.this.onClickBtnPositive();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_negative_calibration);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RequiredCalibrationActivity_.this.onClickBtnNegative();
                    }

                }
                );
            }
        }
        initActivity();
    }

    @Override
    protected void onDeviceCallibrationEnd(final boolean restoreOk, final int type) {
        // Posts the parent's dialog logic to the UI thread with no delay. This is needed because
        // calibrateMono calls it from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RequiredCalibrationActivity_ .super.onDeviceCallibrationEnd(restoreOk, type);
            }

        }
        , 0);
    }

    @Override
    public void selectWibee() {
        // Runs the parent's validation on a background thread. Any Throwable it raises is passed
        // to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RequiredCalibrationActivity_ .super.selectWibee();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void calibrateMono(final WBFormRow form, final int type, final DeviceManager deviceManager) {
        // The parent's wait for the device response runs on a background task. Because of that,
        // selectWibee, which is already on a background thread, returns before the device answers.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RequiredCalibrationActivity_ .super.calibrateMono(form, type, deviceManager);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent for this subclass and records the fragment, if any, that should receive
     * the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RequiredCalibrationActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor. startForResult checks it to choose how to launch.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RequiredCalibrationActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is taken from the fragment's activity.
            super(fragment.getActivity(), RequiredCalibrationActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
