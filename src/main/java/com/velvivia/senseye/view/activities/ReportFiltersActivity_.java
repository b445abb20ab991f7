/*
 * Subclass that binds the layout's views into the parent's fields and starts the parent's setup
 * once they exist, using the androidannotations view-change notifier. In onCreate it installs its
 * own notifier, registers itself as listener, runs the parent's onCreate, and restores the
 * previous notifier. setContentView then inflates the layout and notifies, which runs
 * onViewChanged. That method looks up each view and only then calls initActivity, which needs
 * toolbar and radioGroup set. IntentBuilder_ starts the activity from a Context or a Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportFiltersActivity_ extends ReportFiltersActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier rather than a
        // shared one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here sends the notification that binds the views and runs initActivity.
        setContentView(R.layout.activity_report_filters);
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
        // Each setContentView overload notifies, so the fields are rebound whichever form is used.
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

    public static ReportFiltersActivity_.IntentBuilder_ intent(Context context) {
        return new ReportFiltersActivity_.IntentBuilder_(context);
    }

    public static ReportFiltersActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ReportFiltersActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarTitle = ((WBTextView) hasViews.internalFindViewById(R.id.toolbar_title));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbar_progress_bar));
        holder = ((LinearLayout) hasViews.internalFindViewById(R.id.holder));
        dashboardsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.dashboards_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.radio_group));
        tvDashboard = ((WBTextView) hasViews.internalFindViewById(R.id.tv_dashboard));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        // Called last, because initActivity and the methods it calls use the fields set just
        // above.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportFiltersActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportFiltersActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReportFiltersActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts it itself, so the result goes to that fragment's onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // From an Activity the result returns to it, along with any options set on the
                    // builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                }else {
                    // A plain Context cannot receive a result, so this starts the activity without
                    // a request code.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
