/*
 * Subclass of the annotated activity that supplies its AndroidAnnotations wiring: it binds the
 * views and click handlers once a content view is set, then calls initActivity. It also moves the
 * @UiThread and @Background methods onto the right threads. onCreate swaps in its own view-change
 * notifier while the base onCreate runs, then sets the layout, and that setContentView triggers
 * onViewChanged. The nested builder creates intents that target this subclass and starts them,
 * optionally for a result.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.DashboardSettingsTO;
import com.velvivia.senseye.models.DevicesTO;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class NewEditDashboardActivity_
    extends NewEditDashboardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered during init_ and notifies them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside init_ goes to the notifier installed here; the previous notifier is
        // restored after super.onCreate so registrations elsewhere are not redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies this activity's listener, so onViewChanged, and with it
        // initActivity, runs here.
        setContentView(R.layout.activity_new_edit_dashboard);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies again, which rebinds the fields and calls initActivity
     * once more.
     */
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

    /**
     * Entry points for callers to build an intent to this subclass, from a context or from a
     * fragment.
     */
    public static NewEditDashboardActivity_.IntentBuilder_ intent(Context context) {
        return new NewEditDashboardActivity_.IntentBuilder_(context);
    }

    public static NewEditDashboardActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewEditDashboardActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        formScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.form_scroll_view));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        dashboardName = ((WBFormRow) hasViews.internalFindViewById(R.id.new_dashboard_name));
        dashboardKwhLimit = ((WBFormRow) hasViews.internalFindViewById(R.id.new_dashboard_kwh_limit));
        dashboardDescription = ((WBFormRow) hasViews.internalFindViewById(R.id.new_dashboard_description));
        dashboardBillingDay = ((WBFormRow) hasViews.internalFindViewById(R.id.new_dashboard_billing_day));
        dashboardTimezone = ((WBTextView) hasViews.internalFindViewById(R.id.new_dashboard_timezone_tv));
        dashboardDevices = ((WBTextView) hasViews.internalFindViewById(R.id.new_dashboard_devices_tv));
        View view_new_dashboard_devices_layout = hasViews.internalFindViewById(R.id.new_dashboard_devices_layout);
        View view_new_dashboard_timezone = hasViews.internalFindViewById(R.id.new_dashboard_timezone);
        if (view_new_dashboard_devices_layout!= null) {
            view_new_dashboard_devices_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewEditDashboardActivity_.this.onClickDevices();
                }
            });
        }
        if (view_new_dashboard_timezone!= null) {
            view_new_dashboard_timezone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewEditDashboardActivity_.this.onClickTimezonedListContainer();
                }
            });
        }
        initActivity();
    }

    @Override
    protected void requestSettingsAndDevices() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewEditDashboardActivity_.super.requestSettingsAndDevices();
            }
        }, 0L);
    }

    @Override
    protected void requestSettingsAndDevicesPost(final DashboardSettingsTO dashboardSettingsTO, final DevicesTO devicesTO) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewEditDashboardActivity_.super.requestSettingsAndDevicesPost(dashboardSettingsTO, devicesTO);
            }
        }, 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewEditDashboardActivity_.super.onRequestError(error);
            }
        }, 0L);
    }

    @Override
    protected void requestSettingsAndDevicesBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NewEditDashboardActivity_.super.requestSettingsAndDevicesBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Intent builder targeting this subclass; when built from a fragment it keeps the fragment so
     * results are delivered to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewEditDashboardActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewEditDashboardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NewEditDashboardActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
