/*
 * Connects DashboardBillingFragment to its layout through the AndroidAnnotations runtime. onCreate
 * registers this fragment as a listener on its own notifier, and onViewCreated fires that
 * notifier. The listener then looks up each view field, attaches the empty-container click and
 * calls initFragment. onDestroyView clears the view references, requestDashboardDetailsBackground
 * moves the parent's detail request onto BackgroundExecutor, and FragmentBuilder_ builds an
 * instance from an argument bundle.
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

public final class DashboardBillingFragment_
    extends DashboardBillingFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier, and the
        // previous notifier is then restored for any other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups made then give null fields.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is used as is; fragment_dashboard_billing is inflated only
        // when the parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_dashboard_billing, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references releases the destroyed view hierarchy while the fragment
        // instance lives on, and callbacks that arrive later see null fields.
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
        recyclerView = null;
        emptyResultsContainer = null;
        progress = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DashboardBillingFragment_.FragmentBuilder_ builder() {
        return new DashboardBillingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after each onViewCreated, and any id missing from the layout leaves its field null.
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
        emptyResultsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_results_container));
        // The click forwards to onClickEmptyResultsContainer, which needs dashboardDetailTO to be
        // set already.
        if (emptyResultsContainer!= null) {
            emptyResultsContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickEmptyResultsContainer();
                }

            });
        }
        // Called last, so initFragment runs after every view field above has been assigned.
        initFragment();
    }

    @Override
    protected void requestDashboardDetailsBackground(final String dashboardId) {
        // Runs the parent's request on BackgroundExecutor instead of the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DashboardBillingFragment_.super.requestDashboardDetailsBackground(dashboardId);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught exception handler, so it
                    // does not go unreported on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * A fluent builder for the {@link com.velvivia.senseye.view.fragments.DashboardBillingFragment}.
     * 
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DashboardBillingFragment>
    {


        @Override
        public DashboardBillingFragment build() {
            // Unlike newInstance, this puts only the arguments the caller set on the builder,
            // under whatever keys the caller used.
            DashboardBillingFragment_ fragment_ = new DashboardBillingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
