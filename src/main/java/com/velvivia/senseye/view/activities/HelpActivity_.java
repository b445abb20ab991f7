/*
 * Binds HelpActivity to activity_help through AndroidAnnotations. onCreate swaps in this
 * instance's OnViewChangedNotifier while init_ registers the activity as its listener and the
 * superclass initialises, then restores the previous notifier and calls setContentView. Each
 * setContentView overload notifies the listener, and onViewChanged assigns toolbar and helpList
 * before calling initialize, so initialize runs again whenever the content view is replaced.
 * IntentBuilder_ starts the screen from a context or a fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpActivity_
    extends HelpActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must bracket init_ and super.onCreate, so the registration goes to this
        // instance and not to whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating last triggers onViewChanged, so toolbar and helpList stay null through
        // super.onCreate.
        setContentView(R.layout.activity_help);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Generic lookup that lets onViewChanged cast each result to its field type. An absent id
        // gives null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the new hierarchy is attached, so the lookups in onViewChanged find
        // the new views.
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

    public static HelpActivity_.IntentBuilder_ intent(Context context) {
        return new HelpActivity_.IntentBuilder_(context);
    }

    public static HelpActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HelpActivity_.IntentBuilder_(fragment);
    }

    /**
     * Unlike GraphicsActivity_, this performs no null checks. initialize uses both fields
     * directly, so the layout must contain both ids.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        helpList = ((ListView) hasViews.internalFindViewById(R.id.help_list));
        // Called only after both fields are assigned.
        initialize();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HelpActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor, and checked first when starting for a result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HelpActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity supplies the context, so the fragment must be attached when the builder
            // is created.
            super(fragment.getActivity(), HelpActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built intent starts through the fragment so its result returns there.
            // Otherwise an Activity context starts for a result with lastOptions, and any other
            // context starts without a request code, so no result is delivered.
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
