/*
 * Supplies the layout and view binding for FaqActivity. onCreate swaps in its own notifier,
 * registers the activity on it, runs the parent onCreate and puts the previous notifier back. It
 * then inflates activity_faq. Each setContentView override notifies the listener, so onViewChanged
 * looks up the toolbar, tab strip, pager container and pager and then calls initActivity.
 * IntentBuilder_ starts this class from a Context or a Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public final class FaqActivity_ extends FaqActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener added in init_ lands on onViewChangedNotifier_, because it is current at
        // that point; the old notifier is restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here runs onViewChanged and initActivity inside this call, after the parent's
        // onCreate has finished.
        setContentView(R.layout.activity_faq);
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
        // Without this notification, the fields stay null and initActivity never runs; each
        // overload does the same.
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

    public static FaqActivity_.IntentBuilder_ intent(Context context) {
        return new FaqActivity_.IntentBuilder_(context);
    }

    public static FaqActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FaqActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tabLayout = (SlidingTabLayout) hasViews.internalFindViewById(R.id.tab_layout);
        pagerContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.pager_container);
        pager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
        // Called last, so initActivity finds the pager and tab strip already set.
        initActivity();
    }

    /**
     * Unlike the Activity path, the fragment path passes no lastOptions. From a non-Activity
     * context, a plain startActivity is used and the request code is dropped.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<FaqActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FaqActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FaqActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
