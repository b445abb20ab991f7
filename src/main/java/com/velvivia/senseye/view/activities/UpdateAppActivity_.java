/*
 * Binds UpdateAppActivity's pager and buttons from its layout, wires the three buttons to their
 * click methods and provides a launch builder. During onCreate this activity's notifier is made
 * current so init_ can register the activity, and the previous notifier is restored afterwards.
 * Setting the layout then notifies the activity, whose onViewChanged fills the fields and ends
 * with initActivity, which needs those fields already set.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateAppActivity_
    extends UpdateAppActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects this activity as its listener; each setContentView call below fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned notifier is kept so it can be put back once super.onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here is what triggers onViewChanged and therefore initActivity, after the base
        // class has run onCreate.
        setContentView(R.layout.activity_update_app);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration goes to whatever notifier is current, which at this point is this
        // activity's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set lets onViewChanged find the newly inflated views.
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

    /**
     * Returns a builder aimed at UpdateAppActivity_; it carries no update code unless one is added
     * to its intent.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id absent from the layout leaves its field null.
        mPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        btnUpdateApp = ((WBButton) hasViews.internalFindViewById(R.id.btn_update_app));
        btnSkipUpdate = ((WBButton) hasViews.internalFindViewById(R.id.btn_skip_update));
        btnFixUpdate = ((WBButton) hasViews.internalFindViewById(R.id.btn_fix_update));
        btnsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.btns_container));
        // Each listener is set only when its button exists in the layout.
        if (btnUpdateApp!= null) {
            btnUpdateApp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UpdateAppActivity_ .this.onClickBtnUpdateApp();
                }

            }
            );
        }
        if (btnSkipUpdate!= null) {
            btnSkipUpdate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Skip finishes the screen with RESULT_OK; update and fix both open the store
                    // and leave it running.
                    UpdateAppActivity_ .this.onClickBtnSkipUpdate();
                }

            }
            );
        }
        if (btnFixUpdate!= null) {
            btnFixUpdate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UpdateAppActivity_ .this.onClickBtnFixUpdate();
                }

            }
            );
        }
        // Runs after binding, so getExtras can change button visibility and the pager can receive
        // its adapter.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor and checked first when starting for a result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UpdateAppActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its host activity becomes the builder's
            // context.
            super(fragment.getActivity(), UpdateAppActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // An Activity context can receive the result, so the request code and options are
                // passed on.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Without an Activity the start cannot return a result and requestCode is not
                    // used.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
