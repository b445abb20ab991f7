/*
 * Binds the parent activity's views and starts it up. onCreate installs this activity's notifier
 * while the parent's onCreate runs, so init_ registers the activity as listener on it. Each
 * setContentView override then notifies it, so onViewChanged looks up the toolbar, radio group and
 * nine checkboxes and calls initActivity. Intents must target this class, as from() does, or those
 * views stay unbound. IntentBuilder_ launches the screen from a Context or a support Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailChartFiltersActivity_ extends DetailChartFiltersActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaces; it is put back afterwards so this
        // registration does not leak to other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so binding and initActivity run once the
        // base activity is created.
        setContentView(R.layout.activity_detail_chart_filters);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong view type fails with ClassCastException at the assignment
        // in onViewChanged.
        return ((T) (findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content view change re-finds the views and runs initActivity again.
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

    public static DetailChartFiltersActivity_.IntentBuilder_ intent(Context context) {
        return new DetailChartFiltersActivity_.IntentBuilder_(context);
    }

    public static DetailChartFiltersActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DetailChartFiltersActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id that is not in the current layout.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.radio_group));
        checkboxPhase1 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_phase1));
        checkboxPhase2 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_phase2));
        checkboxPhase3 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_phase3));
        checkboxPhase4 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_phase4));
        checkboxPhase5 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_phase5));
        checkboxPhase6 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_phase6));
        checkboxPhase7 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_phase7));
        checkboxPhase8 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_phase8));
        checkboxTotal = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_total));
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DetailChartFiltersActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, DetailChartFiltersActivity_.class);
        }

        /**
         * The fragment's host activity becomes the context; the fragment itself is kept so results
         * are sent back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DetailChartFiltersActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result in its own onActivityResult. An Activity context starts
            // for result with the stored options. Any other Context starts the activity without a
            // result, and requestCode is dropped.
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
