/*
 * Binds the simulation screen's views and opens the screen by intent. onCreate makes its own
 * OnViewChangedNotifier the current one only while init_ registers this activity as a listener and
 * super.onCreate runs. It then restores the previous notifier and loads the layout. Every
 * setContentView override notifies, so onViewChanged looks up the toolbar, tab, pager, month and
 * label fields and then calls initActivity once the views exist. IntentBuilder_ builds an intent
 * for this class and chooses how to start it from the fragment or context it was given.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public final class SimulationActivity_
        extends SimulationActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; init_ adds the activity to it as a listener, and each setContentView
     * override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run between this swap and the restore below, or the listener would be
        // registered on whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout here triggers onViewChanged, so initActivity runs at the end of
        // onCreate with the view fields already assigned.
        setContentView(R.layout.activity_simulation);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a wrong type fails with ClassCastException where the
        // caller assigns the result. An id absent from the layout gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each layout change rebinds the fields and runs initActivity again, so a
        // second setContentView call repeats initialization.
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

    public static SimulationActivity_.IntentBuilder_ intent(Context context) {
        return new SimulationActivity_.IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are inherited. Any id missing from activity_simulation leaves its field
        // null, and initActivity runs only after all ten assignments.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tabs = (SlidingTabLayout) hasViews.internalFindViewById(R.id.tabs);
        pager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
        pagerContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.pager_container);
        subMonth = (ImageButton) hasViews.internalFindViewById(R.id.subMonth);
        addMonth = (ImageButton) hasViews.internalFindViewById(R.id.addMonth);
        llMonth = (LinearLayout) hasViews.internalFindViewById(R.id.llMonth);
        tvMonth = (TextView) hasViews.internalFindViewById(R.id.tvMonth);
        tvTotal = (TextView) hasViews.internalFindViewById(R.id.tv_total);
        tvName = (TextView) hasViews.internalFindViewById(R.id.tv_name);
        initActivity();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<SimulationActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, SimulationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment so that a
            // result can return to it.
            super(fragment.getActivity(), SimulationActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment, when present, receives the result. Otherwise an Activity context starts
            // for a result with any stored options. Any other context starts plainly, so
            // requestCode is dropped and no result comes back.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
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
