/*
 * Sets the layout of the device-type chooser, binds its toolbar and buttons container, and then
 * calls initialize in SelectDeviceForInstallationActivity. onCreate makes this activity's
 * OnViewChangedNotifier current while init_ registers the activity and the base onCreate runs. It
 * then restores the previous notifier and sets the layout, and each setContentView overload fires
 * notifyViewChanged, which reaches onViewChanged. IntentBuilder_ creates intents for this class
 * from a context or a support fragment and decides how to start it for a result.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectDeviceForInstallationActivity_
    extends SelectDeviceForInstallationActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier before init_ is what makes registerOnViewChangedListener land on
        // this activity's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_select_device_for_installation);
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
        // Notifying after the base call means the views already exist when onViewChanged looks
        // them up.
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

    public static SelectDeviceForInstallationActivity_.IntentBuilder_ intent(Context context) {
        return new SelectDeviceForInstallationActivity_.IntentBuilder_(context);
    }

    public static SelectDeviceForInstallationActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SelectDeviceForInstallationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        buttonsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buttons_container));
        // initialize runs only after both fields are set, since it writes to the toolbar and
        // refills the container.
        initialize();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SelectDeviceForInstallationActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectDeviceForInstallationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SelectDeviceForInstallationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment, the result goes to that fragment. Otherwise an activity context
            // uses ActivityCompat with any options set on the builder, and a plain context just
            // starts the activity with no result.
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
