/*
 * Extends DashboardFragment with view lookup and background dispatch. During onCreate it makes its
 * own notifier the current one so that it can register itself as a listener. onCreateView supplies
 * the layout, and onViewCreated fires the notifier. onViewChanged then binds each view field by id
 * and calls initFragment. onDestroyView drops the content view and every bound field, so they are
 * null between view lifetimes, and requestDashboardDetailsBackground is sent to
 * BackgroundExecutor.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class DashboardFragment_
        extends DashboardFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. Only listeners registered while it is current, inside onCreate, are
     * called when this fragment's view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current. That notifier is restored
        // after super.onCreate, so registrations made later by other instances don't land on this
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        // Before onCreateView and after onDestroyView there is no content view, so every lookup
        // yields null.
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        contentView_ = view;
        // fragment_dashboard is inflated only when the parent class returned no view of its own.
        if (contentView_ == null) {
            view = inflater.inflate(R.layout.fragment_dashboard, container, false);
            contentView_ = view;
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the content view and each bound view, so the fragment no longer refers to the
        // destroyed hierarchy and onViewChanged rebinds them for the next view.
        contentView_ = null;
        this.swipeRefreshLayout = null;
        this.progress = null;
        this.dashStatusContainer = null;
        this.networkErrorContainer = null;
        this.tvNetworkError = null;
        this.icDashStatus = null;
        this.tvStatusTitle = null;
        this.tvStatusMessage = null;
        this.layoutEmail = null;
        this.ivEmail = null;
        this.recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below. By now contentView_ is set, so the id lookups resolve.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        dashStatusContainer = hasViews.internalFindViewById(R.id.dash_status_container);
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        icDashStatus = ((ImageView) hasViews.internalFindViewById(R.id.ic_dash_status));
        tvStatusTitle = ((WBTextView) hasViews.internalFindViewById(R.id.tv_status_title));
        tvStatusMessage = ((WBTextView) hasViews.internalFindViewById(R.id.tv_status_message));
        layoutEmail = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_email));
        ivEmail = ((ImageView) hasViews.internalFindViewById(R.id.iv_email));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        // Called only after all eleven fields are bound, so initFragment can use them.
        initFragment();
    }

    @Override
    protected void requestDashboardDetailsBackground(final String dashboardId) {
        // Returns at once, and the parent's request runs on a BackgroundExecutor thread instead of
        // the caller's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DashboardFragment_.super.requestDashboardDetailsBackground(dashboardId);
                } catch (Throwable e) {
                    // Any throwable from the background call is passed to the default
                    // uncaught-exception handler instead of ending silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, DashboardFragment>
    {


        @Override
        public DashboardFragment build() {
            // Builds this subclass rather than DashboardFragment so the view fields get bound.
            // args is the bundle collected by FragmentBuilder.
            DashboardFragment_ fragment_ = new DashboardFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
