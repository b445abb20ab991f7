/*
 * Completes LimitsFragment at runtime: it inflates the limits layout, binds the annotated view
 * fields once the view exists, then calls initFragment. It also moves the two background methods
 * onto BackgroundExecutor. The view lifecycle drives the sequence: onCreate registers this object
 * with its own notifier, onViewCreated fires that notifier, and onViewChanged does the binding.
 * Because this runs on every view creation, coming back to the fragment with a fresh view reloads
 * the thresholds.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBFormRow;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LimitsFragment_
    extends LimitsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and super.onCreate run, so the registration
        // in init_ lands on this instance's notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once onDestroyView has cleared the root view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the superclass supplied no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_limits, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping these references lets the destroyed view hierarchy be collected; onViewChanged
        // sets them again when a new view is created.
        progress = null;
        limitsContainer = null;
        llYearly = null;
        frDaily = null;
        frWeekly = null;
        frMonthly = null;
        frYearly = null;
        frCurrent = null;
        frPower = null;
        swDaily = null;
        swMonthly = null;
        swWeekly = null;
        swYearly = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which registered itself with this notifier in
        // init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LimitsFragment_.FragmentBuilder_ builder() {
        return new LimitsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        limitsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.limits_container));
        llYearly = ((LinearLayout) hasViews.internalFindViewById(R.id.llYearly));
        frDaily = ((WBFormRow) hasViews.internalFindViewById(R.id.frDaily));
        frWeekly = ((WBFormRow) hasViews.internalFindViewById(R.id.frWeekly));
        frMonthly = ((WBFormRow) hasViews.internalFindViewById(R.id.frMonthly));
        frYearly = ((WBFormRow) hasViews.internalFindViewById(R.id.frYearly));
        frCurrent = ((WBFormRow) hasViews.internalFindViewById(R.id.frCurrent));
        frPower = ((WBFormRow) hasViews.internalFindViewById(R.id.frPower));
        swDaily = ((Switch) hasViews.internalFindViewById(R.id.swDaily));
        swMonthly = ((Switch) hasViews.internalFindViewById(R.id.swMonthly));
        swWeekly = ((Switch) hasViews.internalFindViewById(R.id.swWeekly));
        swYearly = ((Switch) hasViews.internalFindViewById(R.id.swYearly));
        // Called last so that initFragment finds every view field already bound.
        initFragment();
    }

    @Override
    protected void requestAlarmsBackground() {
        // Any exception thrown by the load is passed to the default uncaught-exception handler
        // instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LimitsFragment_.super.requestAlarmsBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void saveData() {
        // Wrapped the same way as requestAlarmsBackground: the save runs on a worker thread and
        // its exceptions go to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LimitsFragment_.super.saveData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void requestAlarms() {
        // Enforces the main-thread rule declared on requestAlarms before the spinner is shown and
        // the request is started.
        BackgroundExecutor.checkUiThread();
        super.requestAlarms();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LimitsFragment>
    {


        @Override
        public LimitsFragment build() {
            // Always yields the subclass so the wiring above applies; args must use the EXTRA_
            // keys for onCreate to find the ids.
            LimitsFragment_ fragment_ = new LimitsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
