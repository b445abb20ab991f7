/*
 * Subclass of AboutUsActivity in the AndroidAnnotations style that binds views and starts the
 * screen. onCreate installs this instance's OnViewChangedNotifier while the parent onCreate runs,
 * so the registration in init_ lands on it, and then restores the previous notifier and sets the
 * layout. Each setContentView overload notifies listeners, which calls onViewChanged to look up
 * the toolbar and text views into the parent's fields and then run initActivity. The nested
 * IntentBuilder_ builds an Intent for this class and starts it from a fragment, an activity or a
 * plain context.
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

public final class AboutUsActivity_
    extends AboutUsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_, so that registerOnViewChangedListener adds this activity
        // to this instance's notifier and not to whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, yet it still reaches onViewChanged
        // because setContentView notifies through the instance field directly.
        setContentView(R.layout.activity_about_us);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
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

    public static AboutUsActivity_.IntentBuilder_ intent(Context context) {
        return new AboutUsActivity_.IntentBuilder_(context);
    }

    public static AboutUsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AboutUsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after every setContentView call, so these fields are looked up again and
        // initActivity runs again each time content is set.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        aboutTitle = ((TextView) hasViews.internalFindViewById(R.id.about_title));
        aboutUs = ((TextView) hasViews.internalFindViewById(R.id.about_us));
        web = ((TextView) hasViews.internalFindViewById(R.id.web));
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AboutUsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutUsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AboutUsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // Without a fragment, an Activity context gets a real result request with any
                // stored options; any other context cannot deliver a result, so it falls back to a
                // plain start and requestCode is not used.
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
