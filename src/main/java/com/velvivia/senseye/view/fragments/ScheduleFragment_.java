/*
 * Extends ScheduleFragment and binds its views through the androidannotations API. onCreate
 * registers this fragment with its own OnViewChangedNotifier, and onCreateView inflates
 * fragment_schedule unless the superclass already returns a view. onViewCreated then fires
 * onViewChanged, which fills the inherited view fields by id and calls initFragment. onDestroyView
 * clears the fields again, and builder() produces this subclass.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScheduleFragment_
    extends ScheduleFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared current notifier, so the registration inside init_
        // lands on this fragment's own notifier. The previous notifier is restored afterwards, so
        // other fragments being created are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups at those
        // times return null instead of throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence over the default layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_schedule, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are cleared only after super.onDestroyView, so the superclass can still use
        // them there. Clearing them stops the fragment holding views that have been torn down.
        contentView_ = null;
        toolbar = null;
        recyclerView = null;
        progress = null;
        emptyResultsContainer = null;
        networkErrorContainer = null;
        tvNetworkError = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated makes initFragment run after the superclass setup,
        // with every view field already assigned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScheduleFragment_.FragmentBuilder_ builder() {
        return new ScheduleFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        emptyResultsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_results_container));
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        // This runs on every view creation, including when the fragment returns from the back
        // stack with a new view, and it relies on the lookups above.
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ScheduleFragment>
    {


        @Override
        public ScheduleFragment build() {
            // args is the bundle collected by the FragmentBuilder base class, so any arguments set
            // on the builder reach the new fragment.
            ScheduleFragment_ fragment_ = new ScheduleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
