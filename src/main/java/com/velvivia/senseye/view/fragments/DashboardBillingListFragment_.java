/*
 * Binds the fragment to its layout. onCreate registers it as the view-change listener,
 * onCreateView inflates fragment_dashboard_list, and onViewCreated triggers onViewChanged, which
 * looks up the five views and then calls initFragment. Views are found only through contentView_,
 * so a lookup returns null before onCreateView and after onDestroyView. Reorder uploads are moved
 * onto a background executor.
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

public final class DashboardBillingListFragment_ extends DashboardBillingListFragment implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	/**
	 * The Android Annotations Fragment Builder class that injects Fragment
	 * arguments to the corresponding fragment fields. Call its
	 * {@link FragmentBuilder_#build build()} method whenever creating a new
	 * instance of the fragment.
	 */
	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, DashboardBillingListFragment> {

		@Override
		public DashboardBillingListFragment build() {
			// Builds the same subclass as newInstance does, using the builder's arguments.
			DashboardBillingListFragment_ f = new DashboardBillingListFragment_();
			f.setArguments(args);
			return f;
		}

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The notifier is swapped in only around init_, so the registration goes to this
		// fragment's own notifier; the previous one is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Uses the superclass view if it returns one; otherwise inflates the layout without
		// attaching it, because the fragment manager adds it.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_dashboard_list,
					container, false);
		}

		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references so the destroyed views are not kept; the next onViewChanged
		// binds the new ones.
		contentView_ = null;
		recyclerView = null;
		progress = null;
		networkErrorContainer = null;
		tvNetworkError = null;
		swipeRefreshLayout = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		recyclerView = (RecyclerView) hasViews
				.internalFindViewById(R.id.recycler_view);
		progress = (ProgressBar) hasViews
				.internalFindViewById(R.id.progress);
		networkErrorContainer = hasViews
				.internalFindViewById(R.id.network_error_container);
		tvNetworkError = (WBTextView) hasViews
				.internalFindViewById(R.id.tv_network_error);
		swipeRefreshLayout = (SwipeRefreshLayout) hasViews
				.internalFindViewById(R.id.swipe_refresh_layout);
		// Called only after all five fields are set, because initFragment uses them right away.
		initFragment();
	}

  @Override
  protected void changeItemsOrderBackground(final List<Dashboard> dashboards) {
    // Runs the cache read and the call setup off the main thread. Any throwable is passed to the
    // default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          DashboardBillingListFragment_.super.changeItemsOrderBackground(dashboards);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
