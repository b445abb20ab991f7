/*
 * Binds the dashboard pager fragment to its layout and moves some of its work between threads.
 * After the view exists, onViewChanged looks up the pager, dots indicator, progress bar, error
 * views and swipe layout, then calls initFragment, so those fields must be set before any loading
 * starts. The overrides send requestDashboardsBackground to a background executor, and send
 * requestDashboardsPost and both onRequestError variants to the main thread.
 * requestDashboards(boolean, int) checks that it is called on the main thread. builder() creates
 * this subclass, so every instance made through it gets these overrides.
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

public final class DashboardPagerFragment_
    extends DashboardPagerFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener that init_ registers goes to the static current notifier, so this
        // fragment's own notifier is swapped in first. The previous notifier is put back
        // afterwards so that registrations outside this call are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView, because contentView_
        // is null at those times.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates only when the superclass supplied no view. attachToRoot is false because
            // the fragment manager adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_dashboard_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields stay null until a new view is created and onViewChanged binds
        // them again.
        contentView_ = null;
        pager = null;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, which makes onViewChanged and initFragment the last
        // steps of view setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        indicator = ((DotsIndicator) hasViews.internalFindViewById(R.id.indicator));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        networkErrorContainer = ((View) hasViews.internalFindViewById(R.id.network_error_container));
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout));
        // initFragment comes after the lookups because it configures swipeRefreshLayout and pager,
        // and may start a load that changes their visibility.
        initFragment();
    }

    @Override
    protected void requestDashboardsPost(final DashboardsTO dashboardsTO, final int _lastSelection) {
        // Whatever thread calls this method, the superclass body runs through UiThreadExecutor, so
        // the adapter, title and visibility changes happen on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DashboardPagerFragment_.super.requestDashboardsPost(dashboardsTO, _lastSelection);
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DashboardPagerFragment_.super.onRequestError(error);
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DashboardPagerFragment_.super.onRequestError(error);
            }

        }, 0L);
    }

    @Override
    protected void requestDashboardsBackground(final int _lastSelection) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DashboardPagerFragment_.super.requestDashboardsBackground(_lastSelection);
                } catch (Throwable e) {
                    // A Throwable thrown on the executor thread is passed to the default
                    // uncaught-exception handler instead of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void requestDashboards(boolean checkCache, int _lastSelection) {
        // The one-argument requestDashboards reaches this method by virtual dispatch, so both
        // entry points get the main-thread check before showProgress touches views.
        BackgroundExecutor.checkUiThread();
        super.requestDashboards(checkCache, _lastSelection);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DashboardPagerFragment>
    {


        @Override
        public DashboardPagerFragment build() {
            // Builds this subclass and not the base class. A plain DashboardPagerFragment would
            // never bind its views or switch threads.
            DashboardPagerFragment_ fragment_ = new DashboardPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
