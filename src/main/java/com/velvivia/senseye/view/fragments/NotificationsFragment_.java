/*
 * Subclass that binds the layout's views into the base fragment's fields and moves the network
 * request off the UI thread. onCreate registers this instance with its own OnViewChangedNotifier.
 * onCreateView inflates the layout when the base returns no view, and onViewCreated fires the
 * notifier. Its onViewChanged looks up each view by id and then calls initFragment. onDestroyView
 * nulls every view field so the old view tree is not kept after the view is gone.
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

public final class NotificationsFragment_
    extends NotificationsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in around super.onCreate so that init_ registers
        // with it, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a view looked up outside
        // that window is null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback layout inflated when the base fragment provides no view of its own.
            contentView_ = inflater.inflate(R.layout.fragment_devices, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        progress = null;
        emptyResultsContainer = null;
        emptyNotificationsContainer = null;
        swipeRefreshLayout = null;
        networkErrorContainer = null;
        tvNetworkError = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field must be assigned before initFragment, which uses swipeRefreshLayout,
        // recyclerView and the other views straight away.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        emptyResultsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_results_container));
        emptyNotificationsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_notifications_container));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout));
        networkErrorContainer = ((View) hasViews.internalFindViewById(R.id.network_error_container));
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        initFragment();
    }

    @Override
    protected void requestNotificationsBackground() {
        // The base request runs on a background executor task; any throwable is sent to the
        // default uncaught-exception handler instead of vanishing with the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NotificationsFragment_.super.requestNotificationsBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestNotifications() {
        // Throws when called off the main thread, because showProgress touches views.
        BackgroundExecutor.checkUiThread();
        super.requestNotifications();
    }

    /**
     * Use this builder to instantiate a {@link NotificationsFragment} fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NotificationsFragment>
    {


        @Override
        public NotificationsFragment build() {
            // The builder's arguments bundle is handed to the new fragment unchanged.
            NotificationsFragment_ fragment_ = new NotificationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
