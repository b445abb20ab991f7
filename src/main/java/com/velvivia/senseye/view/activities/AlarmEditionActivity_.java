/*
 * Binds AlarmEditionActivity's views and click handlers once a layout is set, and moves several of
 * its callbacks onto the main thread. onCreate makes this activity's OnViewChangedNotifier current
 * so that init_ registers the activity as its listener. After that, every setContentView overload
 * fires the notifier, which calls onViewChanged to look up views, attach listeners and then run
 * initActivity. The static intent methods return an IntentBuilder_ that starts this subclass
 * rather than the base activity.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.NotificationsTO;
import com.velvivia.senseye.models.UserTO;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class AlarmEditionActivity_
    extends AlarmEditionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; the listeners registered while it is the current notifier are the
     * ones notifyViewChanged calls back.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is replaced only for the span of init_ and super.onCreate,
        // so registrations made there attach to this activity; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, which is where the view fields get
        // bound.
        setContentView(R.layout.activity_alarm_edition);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier's listeners look up views in this activity's content.
        return findViewById(id);
    }

    /**
     * Registers this activity on whichever notifier is current, which onCreate has just set to
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the content is in place, so lookups in onViewChanged
        // find the new views. A further setContentView call rebinds the fields and reruns
        // initActivity.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
        View view,
        ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AlarmEditionActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmEditionActivity_.IntentBuilder_(context);
    }

    public static AlarmEditionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AlarmEditionActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Assigns the base class's view fields from the current layout. An id missing from the layout
     * yields a null field without error. An id bound to a view of another type fails the cast with
     * ClassCastException. initActivity runs last, so every field has been looked up before it
     * starts.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvStartHour = ((TextView) hasViews.internalFindViewById(R.id.tv_start_hour));
        formScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.form_scroll_view));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        notificationsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.notifications_layout));
        notificationsListLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.notifications_list_layout));
        View _user_profile_change_password_layout = hasViews.internalFindViewById(R.id.user_profile_change_password_layout);
        View _user_profile_currency_layout = hasViews.internalFindViewById(R.id.user_profile_currency_layout);
        // Click listeners are attached only when the layout contains these containers; otherwise
        // onClickChangePassword and onClickCurrency are not reachable from this layout.
        if (_user_profile_change_password_layout!= null) {
            _user_profile_change_password_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlarmEditionActivity_.this.onClickChangePassword();
                }

            }
            );
        }
        if (_user_profile_currency_layout!= null) {
            _user_profile_currency_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlarmEditionActivity_.this.onClickCurrency();
                }

            }
            );
        }
        initActivity();
    }

    @Override
    protected void requestUserProfilePost(final UserTO userTO) {
        // Posts the base implementation to the UI thread with no delay, so it can be called from
        // any thread; the base method then runs later on the main thread, not inline in the
        // caller.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmEditionActivity_.super.requestUserProfilePost(userTO);
            }

        }
        , 0);
    }

    @Override
    protected void requestUserNotificationsPost(final NotificationsTO notificationsTO) {
        // Same main-thread hand-off as the profile post, here for the notifications payload.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmEditionActivity_.super.requestUserNotificationsPost(notificationsTO);
            }

        }
        , 0);
    }

    @Override
    void fillFields() {
        // fillFields also goes through the main-thread queue, so its effects land after the caller
        // has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmEditionActivity_.super.fillFields();
            }

        }
        , 0);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        // Both onRequestError overloads, RetrofitError and String, are queued to the main thread
        // in the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmEditionActivity_.super.onRequestError(error);
            }

        }
        , 0);
    }

    @Override
    protected void onRequestError(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmEditionActivity_.super.onRequestError(errorMessage);
            }

        }
        , 0);
    }

    @Override
    protected void requestUserProfile() {
        // Asserts that the call is on the UI thread before delegating; with the library's default
        // listener, a call from another thread throws IllegalStateException.
        BackgroundExecutor.checkUiThread();
        super.requestUserProfile();
    }

    /**
     * Builds the launch intent for this subclass and remembers an optional support fragment so a
     * result can be delivered to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmEditionActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmEditionActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), AlarmEditionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // If built from a fragment, requestCode 5 goes to that fragment's
            // startActivityForResult and the result reaches the fragment. If built from an
            // Activity, it goes through ActivityCompat together with any options set. From any
            // other Context, the activity is started plainly and the request code is dropped, so
            // no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain follow-up calls, such as a transition animation, on
            // the same context.
            return new PostActivityStarter(context);
        }

    }

}
