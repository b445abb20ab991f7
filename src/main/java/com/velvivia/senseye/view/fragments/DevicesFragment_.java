/*
 * Binds DevicesFragment's view fields to the fragment_devices layout and starts it once its view
 * exists. onCreate registers this fragment on its own OnViewChangedNotifier while swapped in.
 * onViewCreated then triggers onViewChanged, which looks up the list, progress, empty, swipe and
 * error views, wires the empty-view click and calls initFragment. requestDevices is wrapped so
 * that it checks it is running on the main thread before loading.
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

public final class DevicesFragment_ extends DevicesFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of init_ and super.onCreate, so the
        // registration lands on this fragment's notifier and the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching, because the fragment's container receives the returned
            // view.
            contentView_ = inflater.inflate(R.layout.fragment_devices, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Because the parent retains its instance, clearing these stops it from keeping the old
        // view tree; onViewChanged binds them again for the next view.
        recyclerView = null;
        progress = null;
        emptyResultsContainer = null;
        swipeRefreshLayout = null;
        networkErrorContainer = null;
        tvNetworkError = null;
    }

    private void init_(Bundle savedInstanceState) {
        // No arguments are read here, unlike fragments whose builder sets them.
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
        // Only emptyResultsContainer is null-checked; initFragment uses the other views directly,
        // so their ids must exist in the layout.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_view);
        progress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        emptyResultsContainer = (LinearLayout) hasViews.internalFindViewById(R.id.empty_results_container);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        networkErrorContainer = (View) hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = (WBTextView) hasViews.internalFindViewById(R.id.tv_network_error);
        if (emptyResultsContainer != null) {
            emptyResultsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DevicesFragment_.this.onClickEmptyResultsContainer();
                }
            });
        }
        // Called after every field is bound, because initFragment and the request it starts use
        // these views.
        initFragment();
    }

    @Override
    protected void requestDevices() {
        // Fails unless called on the main thread, because requestDevices changes view visibility.
        BackgroundExecutor.checkUiThread();
        super.requestDevices();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DevicesFragment> {

        @Override
        public DevicesFragment build() {
            DevicesFragment_ fragment_ = new DevicesFragment_();
            // This builder has no argument setters, so the bundle carries only what the base
            // builder puts in it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
