/*
 * Subclass that binds the views of NotificationActivity and builds intents that start it. During
 * onCreate it installs its own OnViewChangedNotifier, registers itself as a listener, and restores
 * the previous notifier. It then inflates the layout. Every setContentView overload notifies
 * listeners, so onViewChanged looks up the toolbar and three text views and then calls
 * initActivity. The intent builders target this class, so the binding runs whenever the screen is
 * started through them.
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

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationActivity_ extends NotificationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's listener, registered in init_, and is notified after each content view
     * change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so the registration in
        // init_ lands in this instance's notifier, and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This is called after the notifier is restored, and through the override below it
        // triggers onViewChanged, so initActivity runs once the views exist.
        setContentView(R.layout.activity_notif);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies after the super call so lookups see the new hierarchy, and a second
     * setContentView reruns onViewChanged and therefore initActivity.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The Intent Builder used to build Intents to start Activities of this class
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, NotificationActivity_.class);
        }

        /**
         * The fragment's activity serves as the context, and the fragment is kept so
         * startForResult routes through it and the result returns to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NotificationActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    public static NotificationActivity_.IntentBuilder_ intent(Fragment support) {
        return new NotificationActivity_.IntentBuilder_(support);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields are assigned before initActivity, which reads the toolbar and the text
        // views.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        notification_field_title_content = ((TextView) hasViews.internalFindViewById(R.id.notification_field_title_content));
        notification_field_date_content = ((TextView) hasViews.internalFindViewById(R.id.notification_field_date_content));
        notification_field_content_content = ((TextView) hasViews.internalFindViewById(R.id.notification_field_content_content));
        initActivity();
    }

}
