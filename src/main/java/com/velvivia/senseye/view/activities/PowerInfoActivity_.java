/*
 * Subclass of PowerInfoActivity that binds the power info layout to the parent's fields and moves
 * two parent methods onto background threads. View binding follows the notifier pattern: onCreate
 * registers this activity, setContentView fires onViewChanged, and onViewChanged fills toolbar,
 * tabs, pager, progress and both containers before calling initActivity. searchDeviceOnSameWifi
 * returns at once and runs the parent's body later on a BackgroundExecutor thread. getDeviceIp
 * refuses to run on the main thread.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.SlidingTabLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class PowerInfoActivity_
    extends PowerInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier makes init_'s registration land on this activity's
        // notifier; it is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, so initActivity runs at the end of onCreate.
        setContentView(R.layout.activity_power_info);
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

    public static PowerInfoActivity_ . IntentBuilder_ intent(Context context) {
        return new PowerInfoActivity_ . IntentBuilder_(context);
    }

    public static PowerInfoActivity_ . IntentBuilder_ intent(Fragment supportFragment) {
        return new PowerInfoActivity_ . IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabs = ((SlidingTabLayout) hasViews.internalFindViewById(R.id.tabs));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        pagerContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.pager_container));
        // No cast is needed because the generic internalFindViewById takes on the field's declared
        // type.
        powerPhaseContainer = hasViews.internalFindViewById(R.id.power_phase_container);
        // No listeners are set in this class, and any id missing from the layout leaves its field
        // null when initActivity runs.
        initActivity();
    }

    @Override
    protected void searchDeviceOnSameWifi() {
        // Queues the parent's implementation and returns immediately, so its effects are not
        // visible when this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The qualified super call runs the parent's body. An unqualified call would
                    // queue another task and recurse.
                    PowerInfoActivity_.super.searchDeviceOnSameWifi();
                } catch (Throwable e) {
                    // Throwables are reported to the default uncaught handler rather than lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected String getDeviceIp()
        throws RetrofitError
    {
        // Throws IllegalStateException when called on the main thread. The parent's lookup, which
        // may throw RetrofitError, runs only past this check.
        BackgroundExecutor.checkBgThread();
        return super.getDeviceIp();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PowerInfoActivity_ . IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PowerInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PowerInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment the result returns to that fragment, and from an activity it goes
            // through ActivityCompat with the last options. Any other context starts plainly and
            // ignores requestCode.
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
