/*
 * Adds runtime plumbing to the split-core box calibration screen: it inflates the layout, binds
 * the view fields, wires the confirm button and moves selected superclass methods onto the right
 * thread. During onCreate it installs its own notifier so that the listener registration lands on
 * this instance, then restores whatever notifier was current. The later setContentView fires that
 * notifier, which leads to onViewChanged, which binds the fields and only then calls initActivity.
 * Progress and calibration-end callbacks are posted to the main thread, and the device command
 * runs on a background executor.
 */
package com.velvivia.senseye.view.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplitCoreBoxCalibrationActivity_
        extends SplitCoreBoxCalibrationActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressLint({
        "WrongViewCast"
    })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ and super.onCreate, so any listener registered
        // during them attaches to this instance's notifier. It is swapped back afterwards, so the
        // shared current notifier is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored, and through the override below,
        // so binding and initActivity happen once the views exist.
        setContentView(R.layout.activity_split_core_box_calibration);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lookups go against the current content view, so they return null before any
        // setContentView call.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies after the superclass call. Replacing the layout
     * therefore rebinds every field and runs initActivity again.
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
     * These are entry points for building a launch intent from a Context or from a support
     * Fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        btnConfirmSize = hasViews.internalFindViewById(R.id.btn_confirm_size);
        btn60 = hasViews.internalFindViewById(R.id.btn60);
        btn300 = hasViews.internalFindViewById(R.id.btn300);
        titleSplitCore = hasViews.internalFindViewById(R.id.titleSplitCore);
        mssgSplitCore = hasViews.internalFindViewById(R.id.mssgSplitCore);
        tvSelectOption = hasViews.internalFindViewById(R.id.tv_select_option);
        imageSplitCore = hasViews.internalFindViewById(R.id.imageSplitCore);
        progress = hasViews.internalFindViewById(R.id.progress);
        {
            View view = btnConfirmSize;
            // The listener is attached only when the confirm button exists, so a layout without it
            // still loads.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onClickBtnPositive();
                    }

                }
                );
            }
        }
        // initActivity runs last, so it can rely on every field above having been assigned.
        initActivity();
    }

    @Override
    public void showProgress() {
        // The superclass call is handed to the main thread with zero delay, so background code can
        // call this safely for the UI.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplitCoreBoxCalibrationActivity_.super.showProgress();
            }

        }
        , 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplitCoreBoxCalibrationActivity_.super.hideProgress();
            }

        }
        , 0);
    }

    @Override
    public void onDeviceCalibrationEnd(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplitCoreBoxCalibrationActivity_.super.onDeviceCalibrationEnd(response);
            }

        }
        , 0);
    }

    @Override
    public void sendWibeeeComand() {
        // The superclass command runs on the background executor rather than the caller's thread.
        // Any Throwable is passed to the default uncaught-exception handler, so failures are
        // reported as they would be on an ordinary thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SplitCoreBoxCalibrationActivity_.super.sendWibeeeComand();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplitCoreBoxCalibrationActivity_.class);
        }

        /**
         * The activity's context comes from fragment.getActivity(), so the fragment must be
         * attached when the builder is created. The fragment itself is kept so that results return
         * to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplitCoreBoxCalibrationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch route is chosen in this order: the fragment if there is one, then an
            // Activity context with request code and options, and otherwise a plain startActivity.
            // On that last path no result can come back.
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
            return new PostActivityStarter(context);
        }

    }

}
