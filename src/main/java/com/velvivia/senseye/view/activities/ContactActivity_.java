/*
 * Subclass that looks up ContactActivity's toolbar and contact list once a layout is set and then
 * runs initActivity. onCreate installs this activity's notifier as current while init_ registers
 * the activity as its listener. It then puts the old notifier back and sets the contact layout.
 * The three setContentView overrides report every content change, so the lookups run again after
 * each one. IntentBuilder_ builds an intent for this class and starts it from a fragment, an
 * activity or any other context.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

public final class ContactActivity_
    extends ContactActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only around registration and the base onCreate, and the
        // previous notifier is restored once that is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_contact);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // View lookup that onViewChanged reaches through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layout first, notification second: the listener's lookups depend on the new content
        // already being attached.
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

    public static ContactActivity_.IntentBuilder_ intent(Context context) {
        return new ContactActivity_.IntentBuilder_(context);
    }

    public static ContactActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ContactActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Binds both fields before initActivity, which uses them to set up Up navigation and the
     * adapter.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        contactListView = ((RecyclerView) hasViews.internalFindViewById(R.id.contact_list_view));
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ContactActivity_.class);
            // Keeping the fragment lets a later startForResult deliver the result to it rather
            // than to its activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // If built with intent(someFragment), startForResult(3) calls the fragment's
            // startActivityForResult. If built with a non-Activity context such as a Service, it
            // falls through to context.startActivity and the code 3 is lost.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so callers can chain post-start behaviour on the same context.
            return new PostActivityStarter(context);
        }

    }

}
