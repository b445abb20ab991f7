/*
 * Binds the test-ports screen's views and click handlers onto TestPortsActivity and supplies a
 * builder that launches it. onCreate installs this instance's view-change notifier, registers the
 * activity as its listener and then sets the layout. Setting the layout fires onViewChanged, which
 * looks up each view, wires the two buttons and finally calls initActivity. IntentBuilder_ picks
 * the launch route from whether it was built for a fragment or for a context.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.NonSwipeableViewPager;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestPortsActivity_
    extends TestPortsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier receive
     * the notifyViewChanged calls fired from setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in before init_ so the registration made there lands in
        // this activity's notifier rather than whichever one was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations elsewhere do not attach to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so view binding and initActivity happen only once the layout
        // exists.
        setContentView(R.layout.activity_test_ports);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; it returns null for an id the layout lacks.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Works only while onCreate has this activity's notifier installed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies after the layout is set, so replacing the content
        // view rebinds all fields and calls initActivity again.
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
     * Entry point for launching from any Context; the builder's startForResult chooses the start
     * call.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The fragment must be attached, since the builder takes its host from getActivity().
     */
    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields inherited from TestPortsActivity are filled from the current layout; any id it
        // lacks leaves that field null.
        toolbarTitle = ((WBTextView) hasViews.internalFindViewById(R.id.toolbar_title));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbar_progress_bar));
        holder = ((LinearLayout) hasViews.internalFindViewById(R.id.holder));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mPager = ((NonSwipeableViewPager) hasViews.internalFindViewById(R.id.pager));
        btnCancel = ((WBButton) hasViews.internalFindViewById(R.id.btn_cancel));
        btnTestPorts = ((WBButton) hasViews.internalFindViewById(R.id.btn_test_ports));
        btnsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.btns_container));
        // The null check skips wiring a button the layout does not contain, rather than throwing.
        if (btnCancel!= null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TestPortsActivity_ .this.onClickNegativeButton();
                }

            }
            );
        }
        if (btnTestPorts!= null) {
            btnTestPorts.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TestPortsActivity_ .this.onClickPositiveButton();
                }

            }
            );
        }
        // Called last, so initActivity sees every field already bound and both listeners set.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Non-null only for the fragment constructor; startForResult uses it to route the result
         * to the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TestPortsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TestPortsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment delivers the result to the fragment instead of its
            // host activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // lastOptions passes along any launch options set on the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is dropped
                    // and a plain start is used.
                    context.startActivity(intent);
                }
            }
            // Wraps the launching context for calls made after the start.
            return new PostActivityStarter(context);
        }

    }

}
