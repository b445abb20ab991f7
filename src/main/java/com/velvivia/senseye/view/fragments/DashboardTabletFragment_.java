/*
 * Connects the tablet dashboard fragment to the fragment_dashboard_tablet layout. During onCreate
 * it registers itself with its own notifier. After onViewCreated it looks up twelve views,
 * including the status, error and email views and both recycler lists, then calls initFragment so
 * the superclass starts with bound views. onDestroyView clears the same twelve fields.
 * requestDashboardDetailsBackground is moved onto a background executor.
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

public final class DashboardTabletFragment_
    extends DashboardTabletFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes the listener registered in init_ attach to this fragment's
        // notifier. The previous global notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view is held. That is how a missing view id leaves a field null in
        // onViewChanged.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the tablet layout only when the superclass returned no view. The
            // container supplies layout parameters but is not attached to.
            contentView_ = inflater.inflate(R.layout.fragment_dashboard_tablet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed, all twelve view fields and contentView_ are null until
        // onViewChanged binds a new view.
        contentView_ = null;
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
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has handled the new view, so the lookups and initFragment see
        // the finished hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        dashStatusContainer = ((View) hasViews.internalFindViewById(R.id.dash_status_container));
        networkErrorContainer = ((View) hasViews.internalFindViewById(R.id.network_error_container));
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        icDashStatus = ((ImageView) hasViews.internalFindViewById(R.id.ic_dash_status));
        tvStatusTitle = ((WBTextView) hasViews.internalFindViewById(R.id.tv_status_title));
        tvStatusMessage = ((WBTextView) hasViews.internalFindViewById(R.id.tv_status_message));
        layoutEmail = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_email));
        ivEmail = ((ImageView) hasViews.internalFindViewById(R.id.iv_email));
        recyclerViewLeft = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view_left));
        // recyclerViewRight is null when the layout lacks recycler_view_right, which gives the
        // single-column mode in setupRecyclerView.
        recyclerViewRight = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view_right));
        // Called only after every lookup above, so the superclass setup can use any of these
        // views.
        initFragment();
    }

    @Override
    protected void requestDashboardDetailsBackground(final String dashboardId) {
        // The superclass request runs on an executor thread instead of the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DashboardTabletFragment_.super.requestDashboardDetailsBackground(dashboardId);
                } catch (Throwable e) {
                    // A Throwable from the request goes to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DashboardTabletFragment>
    {


        @Override
        public DashboardTabletFragment build() {
            // Creates this subclass, so a built fragment gets the layout inflation, view binding
            // and background request above.
            DashboardTabletFragment_ fragment_ = new DashboardTabletFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
