/*
 * Subclass that binds the layout's views, starts loading, and moves the parent's calls onto the
 * right threads using AndroidAnnotations executors. onCreate registers the subclass with its own
 * OnViewChangedNotifier. onCreateView inflates fragment_dashboard_billing_pager unless the parent
 * returned a view. onViewCreated then fires onViewChanged, which looks up each view by id and
 * calls initFragment. The network request is started on a BackgroundExecutor thread, while results
 * and errors are posted to the main thread before the parent's handlers run.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class DashboardBillingPagerFragment_ extends DashboardBillingPagerFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so registration goes to
        // this fragment's notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, there is no view to search, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_dashboard_billing_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the destroyed hierarchy be collected; onViewChanged
        // binds fresh ones when the view is recreated.
        contentView_ = null;
        mPager = null;
        indicator = null;
        progress = null;
        networkErrorContainer = null;
        tvNetworkError = null;
        swipeRefreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
        indicator = (DotsIndicator) hasViews.internalFindViewById(R.id.indicator);
        progress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = (WBTextView) hasViews.internalFindViewById(R.id.tv_network_error);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        // initFragment runs only here, after every field is set, because it uses
        // swipeRefreshLayout and mPager straight away.
        initFragment();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DashboardBillingPagerFragment> {

        @Override
        public DashboardBillingPagerFragment build() {
            DashboardBillingPagerFragment_ fragment_ = new DashboardBillingPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    protected void requestDashboardsPost(final DashboardsTO dashboardsTO, final int lastSelection) {
        // Posted with no delay to the main thread, because the parent updates views; this holds
        // whichever thread delivered the result.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DashboardBillingPagerFragment_.super.requestDashboardsPost(dashboardsTO, lastSelection);
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DashboardBillingPagerFragment_.super.onRequestError(error);
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DashboardBillingPagerFragment_.super.onRequestError(error);
            }

        }, 0L);
    }

    @Override
    protected void requestDashboardsBackground(final int lastSelection) {
        // Runs the parent's request setup off the main thread; the parent only enqueues the call,
        // and its callbacks arrive separately. Any throwable is handed to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DashboardBillingPagerFragment_.super.requestDashboardsBackground(lastSelection);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void requestDashboards(final boolean isFromCacheRead, final int lastSelection) {
        // Fails fast when called off the main thread, since the parent shows the progress bar
        // before anything else; the one-argument overload also reaches this check through virtual
        // dispatch.
        BackgroundExecutor.checkUiThread();
        super.requestDashboards(isFromCacheRead, lastSelection);
    }

}
