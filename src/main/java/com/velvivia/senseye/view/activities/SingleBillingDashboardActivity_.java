/*
 * Binds the billing dashboard screen's views, wires the coach-marks tap, and opens the screen by
 * intent. onCreate makes its own OnViewChangedNotifier current while init_ registers this activity
 * and super.onCreate runs, then puts the previous notifier back and loads
 * activity_single_billing_dashboard. That load notifies, so onViewChanged assigns the coach-marks,
 * toolbar and container fields, sets the click listener and calls initActivity. IntentBuilder_
 * starts the screen through a fragment, an Activity or a plain context, in that order of
 * preference.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingleBillingDashboardActivity_
        extends SingleBillingDashboardActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run between this swap and the restore so that the registration reaches this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This load is what runs onViewChanged and therefore initActivity; without it no view
        // field is bound.
        setContentView(R.layout.activity_single_billing_dashboard);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched type surfaces as ClassCastException at the
        // caller.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change rebinds the fields, re-adds the click listener and reruns
        // initActivity. initActivity's container check keeps that rerun from adding a second
        // fragment.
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

    public static SingleBillingDashboardActivity_.IntentBuilder_ intent(Context context) {
        return new SingleBillingDashboardActivity_.IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are inherited, and any id missing from the layout leaves its field null.
        cmContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.cm_container);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        dashboardContainerBilling = (FrameLayout) hasViews.internalFindViewById(R.id.dashboard_container_billing);
        {
            View viewCmContainer = hasViews.internalFindViewById(R.id.cm_container);
            // The coach-marks view is looked up again and gets a listener only when the layout
            // contains it.
            if (viewCmContainer != null) {
                viewCmContainer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickCoachMarksContainer();
                    }

                });
            }
        }
        // Runs after the click listener is set and all three fields are assigned.
        initActivity();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<SingleBillingDashboardActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, SingleBillingDashboardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SingleBillingDashboardActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built intent returns its result to the fragment. An Activity context uses
            // the stored options. Any other context starts without a result, dropping requestCode.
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
