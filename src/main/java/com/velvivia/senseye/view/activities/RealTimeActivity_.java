/*
 * Subclass of RealTimeActivity that binds its views once the layout is set and routes its
 * UI-thread methods through the main-thread executor. onCreate installs this instance's notifier
 * around init_ and the parent's onCreate, restores the previous notifier, then sets the real-time
 * layout; each setContentView overload fires onViewChanged, which assigns every view field and
 * then calls initActivity, so polling begins only after views exist. updateChart and both
 * onRequestError overloads post the parent's implementation to the UI thread rather than running
 * it directly. IntentBuilder_ starts the screen from a context or a fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.rentavan.charts.ChartView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.DashBoardSingleMeasureTO;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class RealTimeActivity_
    extends RealTimeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered during onCreate and calls onViewChanged after each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ and super.onCreate so this activity registers on its own
        // notifier; the previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the layout is set after the parent's onCreate, the dashboard extra has already
        // been read when initActivity starts polling.
        setContentView(R.layout.activity_real_time);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RealTimeActivity_ .IntentBuilder_ intent(Context context) {
        return new RealTimeActivity_ .IntentBuilder_(context);
    }

    public static RealTimeActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new RealTimeActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field must be assigned before initActivity runs, since it and the progress helpers
        // use these views directly.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbarTitle = ((WBTextView) hasViews.internalFindViewById(R.id.toolbar_title));
        chartContent = ((FrameLayout) hasViews.internalFindViewById(R.id.chart_content));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        allContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.all_container));
        tvLivePower = ((TextView) hasViews.internalFindViewById(R.id.tv_live_power));
        livePowerChart = ((ChartView) hasViews.internalFindViewById(R.id.live_power_chart));
        initActivity();
    }

    @Override
    public void updateChart(final DashBoardSingleMeasureTO data) {
        // Posted with an empty id and zero delay, so the parent's update runs on the main thread
        // as a later message, even if the caller is already on that thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RealTimeActivity_.super.updateChart(data);
            }
        }, 0);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        // Posted the same way; the parent's isPaused check is evaluated when the task runs, not
        // when the error was reported.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RealTimeActivity_.super.onRequestError(error);
            }
        }, 0);
    }

    @Override
    protected void onRequestError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RealTimeActivity_.super.onRequestError(error);
            }
        }, 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RealTimeActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when present, the activity is started from the
         * fragment so any result returns to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RealTimeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RealTimeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chosen in order: the fragment, then an Activity context with the stored options,
            // otherwise a plain startActivity that ignores requestCode and delivers no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
