/*
 * Generated AndroidAnnotations subclass that binds the billing fragment's views and runs dashboard
 * detail loading off the main thread. In onCreate, this instance's notifier is installed for the
 * duration of init_, so the registration lands on this notifier. onCreateView falls back to
 * inflating the tablet billing layout. onViewCreated then fires onViewChanged, which looks up
 * every view, wires the empty-results click, and only then calls initFragment. onDestroyView
 * clears all bound references, and they are looked up again the next time a view is created.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvivia.senseye.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DashboardBillingTabletFragment_ extends DashboardBillingTabletFragment
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored afterward, so other components' registrations are not
        // affected.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is only
        // set in between.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's view is used if it returned one; otherwise this fragment's own tablet
        // layout is inflated.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_dashboard_billing_tablet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Every view field is nulled so the destroyed view hierarchy is not kept alive by the
        // fragment.
        swipeRefreshLayout = null;
        progress = null;
        dashStatusContainer = null;
        networkErrorContainer = null;
        tvNetworkError = null;
        icDashStatus = null;
        tvStatusTitle = null;
        tvStatusMessage = null;
        layoutEmail = null;
        ivEmail = null;
        recyclerViewLeft = null;
        recyclerViewRight = null;
        emptyResultsContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Another way to create the fragment: the builder gathers arguments and build() attaches them.
     */
    public static DashboardBillingTabletFragment_.FragmentBuilder_ builder() {
        return new DashboardBillingTabletFragment_.FragmentBuilder_();
    }


    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, which is how
        // recyclerViewRight ends up null in single-list layouts.
        swipeRefreshLayout = hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        progress = hasViews.internalFindViewById(R.id.progress);
        dashStatusContainer = hasViews.internalFindViewById(R.id.dash_status_container);
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = hasViews.internalFindViewById(R.id.tv_network_error);
        icDashStatus = hasViews.internalFindViewById(R.id.ic_dash_status);
        tvStatusTitle = hasViews.internalFindViewById(R.id.tv_status_title);
        tvStatusMessage = hasViews.internalFindViewById(R.id.tv_status_message);
        layoutEmail = hasViews.internalFindViewById(R.id.layout_email);
        ivEmail = hasViews.internalFindViewById(R.id.iv_email);
        recyclerViewLeft = hasViews.internalFindViewById(R.id.recycler_view_left);
        recyclerViewRight = hasViews.internalFindViewById(R.id.recycler_view_right);
        emptyResultsContainer = hasViews.internalFindViewById(R.id.empty_results_container);
        // The click listener is only attached when the layout contains the empty-results
        // container.
        if (emptyResultsContainer != null) {
            emptyResultsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickEmptyResultsContainer();
                }
            });
        }
        // Called last so every view field is assigned before the fragment starts using them.
        initFragment();
    }


    @Override
    protected void requestDashboardDetailsBackground(final String dashboardId) {
        // Runs the parent's implementation on the background executor with zero delay, instead of
        // on the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DashboardBillingTabletFragment_.super.requestDashboardDetailsBackground(dashboardId);
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler instead of
                    // being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<DashboardBillingTabletFragment_.FragmentBuilder_, com.velvivia.senseye.view.fragments.DashboardBillingTabletFragment> {
        @Override
        public com.velvivia.senseye.view.fragments.DashboardBillingTabletFragment build() {
            DashboardBillingTabletFragment_ fragment_ = new DashboardBillingTabletFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
