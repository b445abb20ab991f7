/*
 * Sets the layout of the firmware-update screen, binds its toolbar, coordinator layout and
 * progress view, and then calls initialize in SendFirmwareDirectActivity. As with the other
 * screens, onCreate makes this activity's OnViewChangedNotifier current while init_ registers the
 * activity and the base onCreate runs. It then restores the previous notifier and sets the layout,
 * whose notification reaches onViewChanged. The class also moves the scan request onto a
 * background executor and requires the main thread for its caller. IntentBuilder_ starts the
 * screen from a context or a support fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.FirmwareUpdateProgressView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendFirmwareDirectActivity_
    extends SendFirmwareDirectActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs between the swaps, so its EventBus registration is in place
        // before the layout is set and initialize starts the update.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_send_firmware_direct);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids differ from the field names, so each field is looked up by its own explicit id.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar_direct));
        coordinator = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinator_layout_direct));
        updateProgress = ((FirmwareUpdateProgressView) hasViews.internalFindViewById(R.id.direct_firmware_update_progress));
        // initialize starts the update, so all three fields must be bound first.
        initialize();
    }

    @Override
    protected void requestWibeeeCommunicationProtocolBackground() {
        // The base method runs on an executor thread rather than the caller's. Any Throwable it
        // throws is handed to the default uncaught exception handler instead of being lost in the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SendFirmwareDirectActivity_.super.requestWibeeeCommunicationProtocolBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestWibeeeCommunicationProtocol() {
        // checkUiThread rejects calls from any other thread before the base method queues the
        // background work.
        BackgroundExecutor.checkUiThread();
        super.requestWibeeeCommunicationProtocol();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SendFirmwareDirectActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SendFirmwareDirectActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment, the result returns to that fragment, and from an activity,
            // ActivityCompat applies the builder's options. A non-activity context starts the
            // screen without any result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
