/*
 * Subclass of MainActivity that assigns its view fields once a layout is set, using the
 * AndroidAnnotations view-change notifier. onCreate makes this activity's own notifier the current
 * one while init_ registers it as a listener, then sets activity_main. Each setContentView
 * overload then fires that notifier, which calls onViewChanged to look the views up by id.
 * IntentBuilder_ builds intents that start this activity from a Context or from a support
 * Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the activity_main views into MainActivity, wires the coach-marks
 * click and then calls initActivity.
 */
public final class MainActivity_
        extends MainActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that the registration in init_ lands on this
        // activity's notifier. The previous notifier is put back once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so MainActivity's onCreate runs before any
        // view field is bound. The overridden setContentView then triggers onViewChanged.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: T is taken from the caller's assignment, so an id bound to a
        // different view type fails with a ClassCastException there.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires only after super has inflated the layout, so the lookups in
        // onViewChanged can find the new views.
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the current layout, so any such field
        // is left null.
        cmContainer = (RelativeLayout) hasViews.internalFindViewById(R.id.cm_container);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout);
        drawerList = (ListView) hasViews.internalFindViewById(R.id.left_drawer);
        contentFrame = (FrameLayout) hasViews.internalFindViewById(R.id.content_frame);
        {
            View viewCmContainer = hasViews.internalFindViewById(R.id.cm_container);
            // If the layout has no coach-marks container, no click listener is attached.
            if (viewCmContainer != null) {
                viewCmContainer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickCoachMarksContainer();
                    }

                });
            }
        }
        // Runs after every field is assigned. Repeated calls add no second fragment, because
        // initActivity checks the content frame first.
        initActivity();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), MainActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment, the result goes back to that fragment. An Activity context uses
            // ActivityCompat and passes lastOptions. Any other context starts the activity without
            // a request code, because nothing could receive a result.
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
