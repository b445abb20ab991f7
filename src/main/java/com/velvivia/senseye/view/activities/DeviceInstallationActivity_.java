/*
 * Binds the installation screen's views into the inherited fields, wires its four click handlers
 * and moves the host-address lookup onto a background executor. During onCreate this instance's
 * notifier is made current so the activity registers itself as a view-changed listener;
 * setContentView then triggers onViewChanged. onViewChanged looks up the pager, indicator, toolbar
 * and buttons, attaches listeners to whichever were found and calls initActivity. Because
 * initActivity calls setResolvedIp, the override here means the resolved address arrives
 * asynchronously. IntentBuilder_ launches the screen from a context or support fragment.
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
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceInstallationActivity_
    extends DeviceInstallationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. It is the static current notifier only while onCreate runs, so init_
     * registers this activity on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration has to happen while this notifier is current, and the previous one must be
        // restored before content is set. setContentView then notifies only this instance's
        // listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires onViewChanged, which binds every field and then starts the
        // pager through initActivity.
        setContentView(R.layout.activity_device_installation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // call site.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after inflating, so replacing the content rebinds the fields and
        // runs initActivity again.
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

    public static DeviceInstallationActivity_.IntentBuilder_ intent(Context context) {
        return new DeviceInstallationActivity_.IntentBuilder_(context);
    }

    public static DeviceInstallationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DeviceInstallationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        indicator = ((DotsIndicator) hasViews.internalFindViewById(R.id.indicator));
        mPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        btnNegative = ((WBButton) hasViews.internalFindViewById(R.id.btn_negative));
        btnPositive = ((WBButton) hasViews.internalFindViewById(R.id.btn_positive));
        btnSingle = ((WBButton) hasViews.internalFindViewById(R.id.btn_single));
        // The light button is never stored in a field; it is only used to attach the torch toggle.
        View view_ib_light = hasViews.internalFindViewById(R.id.ib_light);
        // Each listener is attached only if its view exists in the layout. The fields themselves
        // may still be null, and DeviceInstallationActivity dereferences them without checks.
        if (btnPositive!= null) {
            btnPositive.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceInstallationActivity_.this.onClickBtnPositive();
                }

            }
            );
        }
        if (view_ib_light!= null) {
            view_ib_light.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceInstallationActivity_.this.onClickButtonLight();
                }

            }
            );
        }
        if (btnNegative!= null) {
            btnNegative.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceInstallationActivity_.this.onClickBtnNegative();
                }

            }
            );
        }
        if (btnSingle!= null) {
            btnSingle.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceInstallationActivity_.this.onClickBtnSingle();
                }

            }
            );
        }
        // This runs after all lookups and listeners are in place, because initActivity uses
        // mPager, indicator and toolbar straight away.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DeviceInstallationActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DeviceInstallationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is the context, and the fragment is kept so its own
            // startActivityForResult receives the result.
            super(fragment.getActivity(), DeviceInstallationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself; an Activity context starts for result with
            // any stored options. Other contexts do a plain start, and the request code has no
            // effect.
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

    @Override
    public void setResolvedIp() {
        // The lookup runs on the executor instead of the calling thread, so this method returns
        // immediately. ipResolved is written later from another thread and stays null until then.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DeviceInstallationActivity_.super.setResolvedIp();
                } catch (Throwable e) {
                    // Any failure is forwarded to the default uncaught-exception handler rather
                    // than being dropped. UnknownHostException is already caught inside the parent
                    // method.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
