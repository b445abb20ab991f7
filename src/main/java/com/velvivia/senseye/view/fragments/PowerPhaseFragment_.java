package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Instances should come from this class or its builder, since only here are the parent's view
 * fields assigned.
 */
public final class PowerPhaseFragment_ extends PowerPhaseFragment implements HasViews, OnViewChangedListener {

    /**
     * Root of the current view hierarchy and the only source for internalFindViewById; it is reset
     * in onDestroyView.
     */
    private View contentView_;

    /**
     * One notifier per fragment, so view-change callbacks reach only listeners registered while
     * this instance was being created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers through a static call on whichever notifier is current. Swapping in this
        // instance's notifier, then restoring the previous one after super.onCreate, keeps that
        // registration local to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when the view is not yet created or already destroyed.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; otherwise the layout is inflated unattached, because
        // the framework attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_power_phase, container, false);
        }
        return contentView_;
    }

    /**
     * The parent's onDestroyView runs first and still sees every field set. Every reference bound
     * in onViewChanged is cleared afterwards, so a retained fragment does not keep the old view
     * tree alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        toolbarTitle = null;
        toolbarProgressBar = null;
        holder = null;
        powerPhaseContainer = null;
        // Plain View fields, bound in onViewChanged without a cast.
        thdv = null;
        thdi = null;
        chartsTesterContainer = null;
        toolbar = null;
        tvLastUpdate = null;
        tvVrms = null;
        tvVrmsTitle = null;
        tvIrms = null;
        tvApparentPower = null;
        tvActivePower = null;
        tvReactivePowerInd = null;
        tvReactivePowerCap = null;
        tvFrequency = null;
        tvPowerFactor = null;
        tvActiveEnergy = null;
        tvReactiveEnergyInd = null;
        tvReactiveEnergyCap = null;
        titleWirelessCoverage = null;
        tvWirelessCoverage = null;
        llWireless = null;
        tvThditotal = null;
        tvThdvtotal = null;
        tvThdifun = null;
        tvThdvfun = null;
        tvThdiar3 = null;
        tvThdvar3 = null;
        tvThdiar5 = null;
        tvThdvar5 = null;
        tvThdiar7 = null;
        tvThdvar7 = null;
        tvThdiar9 = null;
        tvThdvar9 = null;
        progress = null;
        // The chart views and their update label are released along with the text views.
        vChart = null;
        iChart = null;
        chartsLastUpdate = null;
    }

    /**
     * Runs inside the notifier swap in onCreate, so this registration lands on
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fires onViewChanged once the parent has handled the new view, which binds the fields and
        // then calls initFragment.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The caller adds arguments to the builder before build(); nothing here sets default keys.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup depends on the id existing in the inflated layout; a missing id leaves its
        // field null.
        toolbarTitle = (WBTextView) hasViews.internalFindViewById(R.id.toolbar_title);
        toolbarProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.toolbar_progress_bar);
        holder = (LinearLayout) hasViews.internalFindViewById(R.id.holder);
        powerPhaseContainer = hasViews.internalFindViewById(R.id.power_phase_container);
        // No cast is written because the method's type parameter is inferred from the field's
        // declared type; a layout view of another class fails with ClassCastException at the
        // assignment.
        thdv = hasViews.internalFindViewById(R.id.thdv);
        thdi = hasViews.internalFindViewById(R.id.thdi);
        chartsTesterContainer = hasViews.internalFindViewById(R.id.charts_tester_container);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tvLastUpdate = (WBTextView) hasViews.internalFindViewById(R.id.tv_last_update);
        tvVrms = (WBTextView) hasViews.internalFindViewById(R.id.tv_vrms);
        tvVrmsTitle = (WBTextView) hasViews.internalFindViewById(R.id.tvVrmsTitle);
        tvIrms = (WBTextView) hasViews.internalFindViewById(R.id.tv_irms);
        tvApparentPower = (WBTextView) hasViews.internalFindViewById(R.id.tv_apparent_power);
        tvActivePower = (WBTextView) hasViews.internalFindViewById(R.id.tv_active_power);
        tvReactivePowerInd = (WBTextView) hasViews.internalFindViewById(R.id.tv_reactive_power_ind);
        tvReactivePowerCap = (WBTextView) hasViews.internalFindViewById(R.id.tv_reactive_power_cap);
        tvFrequency = (WBTextView) hasViews.internalFindViewById(R.id.tv_frequency);
        tvPowerFactor = (WBTextView) hasViews.internalFindViewById(R.id.tv_power_factor);
        tvActiveEnergy = (WBTextView) hasViews.internalFindViewById(R.id.tv_active_energy);
        tvReactiveEnergyInd = (WBTextView) hasViews.internalFindViewById(R.id.tv_reactive_energy_ind);
        tvReactiveEnergyCap = (WBTextView) hasViews.internalFindViewById(R.id.tv_reactive_energy_cap);
        titleWirelessCoverage = (WBTextView) hasViews.internalFindViewById(R.id.title_wireless_coverage);
        tvWirelessCoverage = (WBTextView) hasViews.internalFindViewById(R.id.tv_wireless_coverage);
        llWireless = (LinearLayout) hasViews.internalFindViewById(R.id.llWireless);
        tvThditotal = (WBTextView) hasViews.internalFindViewById(R.id.tv_thditotal);
        tvThdvtotal = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdvtotal);
        tvThdifun = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdifun);
        tvThdvfun = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdvfun);
        tvThdiar3 = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdiar3);
        tvThdvar3 = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdvar3);
        tvThdiar5 = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdiar5);
        tvThdvar5 = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdvar5);
        tvThdiar7 = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdiar7);
        tvThdvar7 = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdvar7);
        tvThdiar9 = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdiar9);
        tvThdvar9 = (WBTextView) hasViews.internalFindViewById(R.id.tv_thdvar9);
        progress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        // Cast to the chart view class, so the layout must use that class for these two ids.
        vChart = (ChartView) hasViews.internalFindViewById(R.id.v_chart);
        iChart = (ChartView) hasViews.internalFindViewById(R.id.i_chart);
        chartsLastUpdate = (WBTextView) hasViews.internalFindViewById(R.id.charts_last_update);
        // Called last so every view field is already assigned when the parent's initialization
        // runs.
        initFragment();
    }

    /**
     * Its build() returns this subclass typed as the parent, so callers get view binding without
     * naming PowerPhaseFragment_.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PowerPhaseFragment> {


        @Override
        public PowerPhaseFragment build() {
            // Arguments go in before the fragment is attached, so onCreate can read them.
            PowerPhaseFragment_ fragment_ = new PowerPhaseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
