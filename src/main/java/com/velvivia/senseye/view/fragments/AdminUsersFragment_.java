/*
 * Binds this fragment's views and drives its start-up. onCreate registers the fragment as a
 * view-change listener on its own notifier. onCreateView inflates fragment_userslist unless the
 * superclass already returned a view. onViewCreated fires the notifier, so onViewChanged looks up
 * each view field by id and then calls initFragment. onDestroyView drops every view reference, and
 * a builder creates instances with arguments.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdminUsersFragment_
    extends AdminUsersFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the registration in init_ attaches to it, then
        // puts back the previous notifier so that other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AdminUsersFragment_.FragmentBuilder_ builder() {
        return new AdminUsersFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_userslist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The instance is retained across recreation, so these references are cleared and views
        // from the destroyed layout are not kept.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        progress = null;
        emptyResultsContainer = null;
        swipeRefreshLayout = null;
        networkErrorContainer = null;
        tvNetworkError = null;
        searchView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        emptyResultsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_results_container));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout));
        networkErrorContainer = ((View) hasViews.internalFindViewById(R.id.network_error_container));
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        searchView = ((SearchView) hasViews.internalFindViewById(R.id.search_view));
        initFragment();
    }

    @Override
    protected void requestUsers() {
        // Fails when called off the UI thread, because requestUsers changes view visibility.
        BackgroundExecutor.checkUiThread();
        super.requestUsers();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder< AdminUsersFragment_ .FragmentBuilder_, AdminUsersFragment >
    {


        @Override
        public AdminUsersFragment build() {
            AdminUsersFragment_ fragment_ = new AdminUsersFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
