/*
 * Binds the device-filters screen's views into the inherited fields and provides an intent builder
 * for launching it. During onCreate this instance's notifier is made current so the activity
 * registers itself as a view-changed listener. Once setContentView inflates the layout, the
 * notifier calls onViewChanged, which looks up each view by id, attaches the click handler for the
 * selected-group container and then hands control to initActivity. IntentBuilder_ starts the
 * activity from a context or a support fragment, so the result goes back to whichever one started
 * it.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceFiltersActivity_
    extends DeviceFiltersActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. It is the static current notifier only while onCreate runs, so the
     * registration in init_ lands here and not on another activity's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: swap in this notifier, register, run the parent onCreate, then
        // restore the previous one. If the swap were skipped, this listener would be registered on
        // whatever notifier was current and onViewChanged would never fire for this layout.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the previous notifier is restored. The instance notifier still holds
        // this listener, so this call triggers onViewChanged, which binds the fields.
        setContentView(R.layout.activity_device_filters);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A caller that expects the wrong view type gets a
        // ClassCastException at the assignment, and an id missing from the layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after inflating. Replacing the content therefore
        // rebinds every field and runs initActivity again.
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

    public static DeviceFiltersActivity_.IntentBuilder_ intent(Context context) {
        return new DeviceFiltersActivity_.IntentBuilder_(context);
    }

    public static DeviceFiltersActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DeviceFiltersActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the current layout has no view with that id. Only
        // selectedGroupContainer is null-checked before use here.
        toolbarTitle = ((WBTextView) hasViews.internalFindViewById(R.id.toolbar_title));
        toolbarProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.toolbar_progress_bar));
        holder = ((LinearLayout) hasViews.internalFindViewById(R.id.holder));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.radio_group));
        tvGrouped = ((WBTextView) hasViews.internalFindViewById(R.id.tv_grouped));
        switchGrouped = ((SwitchCompat) hasViews.internalFindViewById(R.id.switch_grouped));
        tvDashboard = ((WBTextView) hasViews.internalFindViewById(R.id.tv_dashboard));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        selectedGroupContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.selected_group_container));
        if (selectedGroupContainer != null) {
            selectedGroupContainer.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DeviceFiltersActivity_.this.onClickDashboardListContainer();
                }

            }
            );
        }
        // This is called last, so initActivity can rely on every field above already being looked
        // up.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DeviceFiltersActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DeviceFiltersActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context. The fragment is also kept so
            // that startForResult can route the result back to it.
            super(fragment.getActivity(), DeviceFiltersActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three launch paths. A fragment gets the result in its own callback; an
            // Activity context starts for result with any stored launch options; any other context
            // does a plain start, where the request code has no effect.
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
