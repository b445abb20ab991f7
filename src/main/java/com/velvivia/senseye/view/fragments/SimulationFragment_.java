/*
 * Concrete fragment that inflates fragment_simulation and binds the toolbar views and the chart
 * through an OnViewChangedNotifier. onCreate registers this instance as the listener.
 * onViewCreated lets the parent bind the legend, then fires onViewChanged, which binds the chart
 * and calls initFragment, so the legend is filled before the chart is drawn.
 */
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

public final class SimulationFragment_
    extends SimulationFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier while init_ runs, so the registration lands on it. The
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = inflater.inflate(R.layout.fragment_simulation, container, false);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed hierarchy is not held. The next onCreateView
        // and onViewChanged bind them again.
        contentView_ = null;
        toolbarTitle = null;
        toolbarProgressBar = null;
        holder = null;
        toolbar = null;
        simulation = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated so the chart view is looked up in the inflated content.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SimulationFragment_.FragmentBuilder_ builder() {
        return new SimulationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarTitle = ((WBTextView) hasViews.internalFindViewById(R.id.toolbar_title));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbar_progress_bar));
        holder = ((LinearLayout) hasViews.internalFindViewById(R.id.holder));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        simulation = ((ChartView) hasViews.internalFindViewById(R.id.simulation));
        // The chart view is bound only now, so initFragment can draw on it.
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SimulationFragment_.FragmentBuilder_, SimulationFragment>
    {


        @Override
        public SimulationFragment build() {
            // Uses the builder's collected arguments. If ARG_PAGE was never put in them, the
            // fragment reads page 0 and draws nothing.
            SimulationFragment_ simulationFragment_ = new SimulationFragment_();
            simulationFragment_.setArguments(args);
            return simulationFragment_;
        }

    }

}
