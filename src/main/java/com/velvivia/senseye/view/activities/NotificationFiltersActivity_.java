/*
 * Subclass of NotificationFiltersActivity that binds the notification filters layout to the
 * parent's view fields and supplies an intent builder for opening the screen. onCreate installs
 * its own OnViewChangedNotifier while the superclass runs, then calls setContentView, whose
 * override fires notifyViewChanged. That notification reaches onViewChanged, which looks up each
 * view, connects the two switches to the parent's handlers and finally calls initActivity. Any
 * later setContentView call repeats the lookup, reattaches the listeners and reruns initActivity.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;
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

public final class NotificationFiltersActivity_
    extends NotificationFiltersActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per activity: it holds the registration made in init_ and is fired by every
     * setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this one so that init_, and anything
        // registering during super.onCreate, attaches here. It is restored afterwards so views
        // built later register with the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored, so inflation, field binding and initActivity all
        // happen at the very end of onCreate.
        setContentView(R.layout.activity_notification_filters);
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
        // Notifying after super.setContentView ensures the new hierarchy exists before the fields
        // are looked up.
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

    public static NotificationFiltersActivity_ . IntentBuilder_ intent(Context context) {
        return new NotificationFiltersActivity_ . IntentBuilder_(context);
    }

    public static NotificationFiltersActivity_ . IntentBuilder_ intent(Fragment supportFragment) {
        return new NotificationFiltersActivity_ . IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarTitle = ((WBTextView) hasViews.internalFindViewById(R.id.toolbar_title));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbar_progress_bar));
        holder = ((LinearLayout) hasViews.internalFindViewById(R.id.holder));
        dashboardsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.dashboards_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.radio_group));
        tvUser = ((WBTextView) hasViews.internalFindViewById(R.id.tv_user));
        switchUser = ((SwitchCompat) hasViews.internalFindViewById(R.id.switch_user));
        switchDashboard = ((SwitchCompat) hasViews.internalFindViewById(R.id.switch_dashboard));
        tvDashboard = ((WBTextView) hasViews.internalFindViewById(R.id.tv_dashboard));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        // A layout without this switch still binds, but that switch then gets no listener.
        if (switchDashboard != null) {
            // Fires on every checked-state change, including setChecked calls made in code, and
            // passes neither the button nor isChecked to the handler.
            switchDashboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NotificationFiltersActivity_.this.onClickDashboardSwitch();
                }

            }
            );
        }
        if (switchUser != null) {
            switchUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NotificationFiltersActivity_.this.onClickUserSwitch();
                }

            }
            );
        }
        // Every field and listener is set by this point, so setChecked calls inside initActivity
        // already reach the switch handlers.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NotificationFiltersActivity_ . IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NotificationFiltersActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NotificationFiltersActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the fragment when one was given, or through ActivityCompat with
            // the builder's last options for an activity context. Any other context starts the
            // activity plainly, so requestCode is dropped and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Lets the caller chain a transition on the same context.
            return new PostActivityStarter(context);
        }

    }

}
