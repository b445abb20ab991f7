/*
 * Binds the views of the schedule-limits screen and then hands control to ScheduleLimitsActivity.
 * In onCreate, this activity's own OnViewChangedNotifier becomes the current one so that init_
 * registers the activity on it. Each of the three setContentView overloads then calls
 * notifyViewChanged, which reaches onViewChanged. onViewChanged looks up the toolbar, tabs, pager,
 * progress bar and pager container by id and runs initActivity. IntentBuilder_ builds intents
 * aimed at this class and starts it from an activity, a support fragment or a plain context.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.SlidingTabLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScheduleLimitsActivity_
    extends ScheduleLimitsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous current notifier is kept and put back after super.onCreate, so listeners
        // registered during creation go to this activity's notifier and not to another object's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what fires onViewChanged, which binds the fields and runs
        // initActivity.
        setContentView(R.layout.activity_schedule_limit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The return type is inferred from the cast at the call site, so a view of the wrong type
        // fails there with ClassCastException.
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

    public static ScheduleLimitsActivity_.IntentBuilder_ intent(Context context) {
        return new ScheduleLimitsActivity_.IntentBuilder_(context);
    }

    public static ScheduleLimitsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ScheduleLimitsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from activity_schedule_limit leaves that field null when initActivity
        // runs.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabs = ((SlidingTabLayout) hasViews.internalFindViewById(R.id.tabs));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        pagerContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.pager_container));
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ScheduleLimitsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ScheduleLimitsActivity_.class);
        }

        /**
         * The fragment must be attached, because its host activity is the context the intent is
         * built against.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ScheduleLimitsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built builder starts through the fragment, so the result comes back to
            // that fragment's onActivityResult. A non-activity context starts the intent without a
            // request code, because such a context cannot receive a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
