/*
 * Subclass that supplies view handling to PowerPhaseFragmentPhotovoltaic via the
 * AndroidAnnotations view API. onCreate registers this fragment on its own notifier, and
 * onCreateView inflates fragment_power_phase_photovoltaic unless the parent supplies a view.
 * onViewCreated then fires onViewChanged, which looks up every view field by id and only then
 * calls initFragment. onDestroyView drops all view references, and the nested builder is a second
 * way to create an instance with arguments.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PowerPhaseFragmentPhotovoltaic_ extends PowerPhaseFragmentPhotovoltaic implements HasViews,
        OnViewChangedListener {

    /**
     * Root view used for id lookups; null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to the current global notifier, so this instance's
        // notifier is swapped in first and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before the view exists or after it is destroyed, every lookup returns null instead of
        // throwing.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when it
        // returned null, without attaching, because the framework adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_power_phase_photovoltaic, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent's teardown runs while the fields are still set; clearing them afterwards
        // stops a retained fragment from holding the old view tree.
        super.onDestroyView();
        contentView_ = null;
        toolbarTitle = null;
        toolbarProgressBar = null;
        holder = null;
        powerPhaseContainer = null;
        toolbar = null;
        tvLastUpdate = null;
        tvEnergyPv = null;
        tvPowerPv = null;
        tvCurrentPv = null;
        tvVoltagePv = null;
        tvEnergyPvTitle = null;
        progress = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this instance, which binds the fields and starts initFragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The caller fills the arguments under the ARG_ keys; onCreate reads them the same way as for
     * newInstance.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned in layout-id order; an id absent from the inflated layout leaves its
        // field null.
        toolbarTitle = (WBTextView) hasViews.internalFindViewById(R.id.toolbar_title);
        toolbarProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.toolbar_progress_bar);
        holder = (LinearLayout) hasViews.internalFindViewById(R.id.holder);
        powerPhaseContainer = hasViews.internalFindViewById(R.id.power_phase_container);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tvLastUpdate = (WBTextView) hasViews.internalFindViewById(R.id.tv_last_update);
        tvEnergyPv = (WBTextView) hasViews.internalFindViewById(R.id.tv_energy_pv);
        tvPowerPv = (WBTextView) hasViews.internalFindViewById(R.id.tv_power_pv);
        tvCurrentPv = (WBTextView) hasViews.internalFindViewById(R.id.tv_current_pv);
        tvVoltagePv = (WBTextView) hasViews.internalFindViewById(R.id.tv_voltage_pv);
        tvEnergyPvTitle = (WBTextView) hasViews.internalFindViewById(R.id.tv_energy_pv_title);
        progress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        // Must follow all the assignments, since initFragment and updateFields use progress,
        // powerPhaseContainer and the text views.
        initFragment();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PowerPhaseFragmentPhotovoltaic> {


        @Override
        public PowerPhaseFragmentPhotovoltaic build() {
            // Builds this subclass rather than the parent, so the built fragment gets view
            // binding.
            PowerPhaseFragmentPhotovoltaic_ fragment_ = new PowerPhaseFragmentPhotovoltaic_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
