/*
 * Subclass that binds ConsumptionActivity's toolbar, recycler view and last-update label, then
 * calls its initActivity. During onCreate it makes its own OnViewChangedNotifier current while
 * registering itself, then restores the previous one and sets the consumption layout. Each
 * setContentView overload notifies the listener, and its onViewChanged performs the lookups.
 * IntentBuilder_ launches this subclass and can deliver results to a fragment when built from one.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsumptionActivity_
    extends ConsumptionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must register while onViewChangedNotifier_ is current, or onViewChanged would
        // never be called for this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the fields and starts initActivity.
        setContentView(R.layout.activity_consumption);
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
        // Notifying after super.setContentView means the lookups see the new view hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
        View view,
        ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConsumptionActivity_.IntentBuilder_ intent(Context context) {
        return new ConsumptionActivity_.IntentBuilder_(context);
    }

    public static ConsumptionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ConsumptionActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * An id absent from the layout leaves its field null; a null toolbar makes initActivity throw
     * NullPointerException at setNavigationIcon.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        tvLastUpdate = ((TextView) hasViews.internalFindViewById(R.id.tv_last_update));
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConsumptionActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConsumptionActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment is kept so
            // startForResult can route through it.
            super(fragment.getActivity(), ConsumptionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order is fragment first, then Activity, then a plain start. Only the first two
            // can return a result; from a non-Activity context the request code is ignored.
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
