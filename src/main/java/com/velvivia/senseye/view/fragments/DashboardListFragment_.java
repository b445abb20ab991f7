/*
 * Extends DashboardListFragment to bind its views and to move changeItemsOrderBackground off the
 * calling thread. onCreate makes a private notifier current while this instance registers itself.
 * onCreateView inflates fragment_dashboard_list unless the parent returns a view, and
 * onViewCreated fires the notifier, so onViewChanged looks up the five view fields and then calls
 * initFragment. onDestroyView nulls the content view and those fields.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.view.components.WBTextView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DashboardListFragment_
        extends DashboardListFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only this instance's
        // registration goes to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        // Lookups before the view exists or after it has been destroyed return null.
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        contentView_ = view;
        if (contentView_ == null) {
            // fragment_dashboard_list is inflated only when the parent class returned no view of
            // its own.
            view = inflater.inflate(R.layout.fragment_dashboard_list, container, false);
            contentView_ = view;
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, so callbacks that arrive later find them null. The parent checks
        // for this in hideProgress and in the String onRequestError.
        contentView_ = null;
        this.recyclerView = null;
        this.progress = null;
        this.networkErrorContainer = null;
        this.tvNetworkError = null;
        this.swipeRefreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged. contentView_ was set in onCreateView, so the ids resolve.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout));
        // Runs only after all five fields are set, so initRecyclerView and setupSwipeToRefresh
        // find their views.
        initFragment();
    }

    @Override
    protected void changeItemsOrderBackground(final List<Dashboard> dashs) {
        // Returns at once, and the parent's order update runs on a BackgroundExecutor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DashboardListFragment_.super.changeItemsOrderBackground(dashs);
                } catch (Throwable e) {
                    // Throwables from the worker thread are passed to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, DashboardListFragment>
    {


        @Override
        public DashboardListFragment build() {
            // Builds this subclass so the view fields are bound. args is the bundle collected by
            // FragmentBuilder.
            DashboardListFragment_ fragment_ = new DashboardListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
