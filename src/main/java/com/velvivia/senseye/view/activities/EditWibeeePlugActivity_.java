/*
 * Wraps EditWibeeePlugActivity with AndroidAnnotations plumbing. onCreate installs its own
 * view-change notifier around the base onCreate and then sets the layout. Setting the layout fires
 * onViewChanged, which binds the start and stop time rows, the seven day labels and the repeat
 * checkbox, wires the cmContainer click and then calls initActivity. The alarm service calls and
 * updateAlarm re-run the base implementation on a background executor and return at once.
 * IntentBuilder_ launches this class from a context or a support fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Alarm;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * View binding and background routing happen only in this subclass, so this is the class to start.
 */
public final class EditWibeeePlugActivity_ extends EditWibeeePlugActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while this notifier is current, including this activity in init_,
        // attach to it; the earlier notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate triggers onViewChanged, so view fields are
        // still null during the base onCreate.
        setContentView(R.layout.activity_edit_wibeee_plug);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }



    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }



    /**
     * Each overload notifies after the layout is in place; any repeat call rebinds fields,
     * re-attaches the click handler and reruns initActivity.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Fields are looked up by id and cast to their declared types; a missing id leaves the field
     * null, and a mismatched widget class throws ClassCastException.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        cmContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.cm_container);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        llStartTimeEdit = (LinearLayout) hasViews.internalFindViewById(R.id.ll_start_time_edit);
        llStopTimeEdit = (LinearLayout) hasViews.internalFindViewById(R.id.ll_stop_time_edit);
        tvStartHourEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_start_hour_edit);
        tvStopHourEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_stop_hour_edit);
        tvStartHourValueEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_start_hour_value_edit);
        tvStopHourValueEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_stop_hour_value_edit);
        tvMoEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_mo_edit);
        tvTuEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_tu_edit);
        tvWeEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_we_edit);
        tvThEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_th_edit);
        tvFrEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_fr_edit);
        tvSaEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_sa_edit);
        tvSuEdit = (WBTextView) hasViews.internalFindViewById(R.id.tv_su_edit);
        cbRepeatEdit = (CheckBox) hasViews.internalFindViewById(R.id.cb_repeat_edit);
        // The click handler is attached only when the container exists in the layout.
        if (cmContainer != null) {
            cmContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditWibeeePlugActivity_.this.onClickCoachMarksContainer();
                }
            });
        }
        // Runs after every field is bound, so initActivity can use them.
        initActivity();
    }

    /**
     * Runs the base call on a background executor thread and returns immediately; alarm and status
     * are final so the task can capture them, and any view update from the base call must reach
     * the main thread by other means.
     */
    @Override
    protected void setAlarmActiveChangeOnService(final Alarm alarm, final String status) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditWibeeePlugActivity_.super.setAlarmActiveChangeOnService(alarm, status);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler instead of
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void deleteAlarmOnService(final Alarm alarm) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditWibeeePlugActivity_.super.deleteAlarmOnService(alarm);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background routing with no arguments; the caller gets no result and no exception back.
     */
    @Override
    protected void updateAlarm() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditWibeeePlugActivity_.super.updateAlarm();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<EditWibeeePlugActivity_.IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditWibeeePlugActivity_.class);
        }

        public IntentBuilder_(Fragment fragmentSupport) {
            // Takes the fragment's host activity as context, so the fragment has to be attached
            // when this is built.
            super(fragmentSupport.getActivity(), EditWibeeePlugActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * A fragment launch routes the result to the fragment. An Activity context uses
         * ActivityCompat with the builder's options. Any other context starts without a result and
         * drops requestCode.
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
            return new PostActivityStarter(context);
        }


    }

}
