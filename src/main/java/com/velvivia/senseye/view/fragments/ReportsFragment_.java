/*
 * Binds ReportsFragment's views and inflates its layout. onCreate registers this fragment with its
 * own view-change notifier; after onViewCreated that notifier calls onViewChanged, which looks up
 * each view by id and then runs initFragment. onDestroyView drops the references again, and
 * requestReports is wrapped in a main-thread check.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportsFragment_ extends ReportsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one while init_ registers, then
        // restored, so the registration goes only to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ReportsFragment_.FragmentBuilder_ builder() {
        return new ReportsFragment_.FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_reports only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_reports, container, false);
        }
        return contentView_;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null, and a view of another type fails the cast.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_view);
        progress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        emptyResultsContainer = (LinearLayout) hasViews.internalFindViewById(R.id.empty_results_container);
        emptyNotificationsContainer = (LinearLayout) hasViews.internalFindViewById(R.id.empty_notifications_container);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = (WBTextView) hasViews.internalFindViewById(R.id.tv_network_error);
        // Runs last because initFragment uses the fields set just above.
        initFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after contentView_ is set, so every lookup in onViewChanged searches this view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields stay null until the next onViewChanged.
        contentView_ = null;
        recyclerView = null;
        progress = null;
        emptyResultsContainer = null;
        emptyNotificationsContainer = null;
        swipeRefreshLayout = null;
        networkErrorContainer = null;
        tvNetworkError = null;
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReportsFragment_.FragmentBuilder_, ReportsFragment>
    {


        @Override
        public ReportsFragment build() {
            // Produces the subclass carrying the builder's arguments.
            ReportsFragment_ fragment_ = new ReportsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    protected void requestReports() {
        // Fails when called off the main thread, before any view is touched.
        BackgroundExecutor.checkUiThread();
        super.requestReports();
    }


}
