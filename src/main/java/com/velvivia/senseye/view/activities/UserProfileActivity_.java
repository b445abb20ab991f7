/*
 * Extends UserProfileActivity to bind its layout views, attach click handlers and move chosen
 * superclass methods onto the right thread, using the AndroidAnnotations runtime. onCreate makes
 * this instance's notifier current so the activity registers itself as a listener on it. Each
 * setContentView overload then fires onViewChanged, which looks up every view by id, wires the
 * change-password and currency rows and calls initActivity. The overridden request callbacks and
 * fillFields are queued on the main thread, updateUser runs on a background executor, and
 * requestUserProfile must be called from the main thread. A nested builder starts the screen from
 * a Context or a support Fragment.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.NotificationsTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.UserServices;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class UserProfileActivity_
    extends UserProfileActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; init_ registers the activity on it, and the setContentView
     * overloads use it to trigger view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this notifier as the static current one so init_ registers on it; the previous
        // notifier is put back right after super.onCreate so later instances do not attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflates the profile layout; the overridden setContentView below then fires
        // onViewChanged, which binds the view fields and runs initActivity.
        setContentView(R.layout.activity_user_profile);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged resolve ids through the HasViews interface; returns null when the id
        // is not in the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the superclass has set the content means the views exist when
        // onViewChanged looks them up; the other two overloads follow the same order.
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
     * Returns a builder that targets UserProfileActivity_ and starts it from the given Context.
     */
    public static UserProfileActivity_.IntentBuilder_ intent(Context context) {
        return new UserProfileActivity_.IntentBuilder_(context);
    }

    public static UserProfileActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UserProfileActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout declares that id with that view type; a wrong type throws
        // ClassCastException, while a missing id leaves the field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        tvNetworkError = ((WBTextView) hasViews.internalFindViewById(R.id.tv_network_error));
        userProfileFirstName = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_first_name));
        userProfileLastName = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_last_name));
        userProfileEmailContent = ((WBTextView) hasViews.internalFindViewById(R.id.user_profile_email_content));
        userProfilePhone = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_phone));
        userProfileCompany = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_company));
        userProfileWebsite = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_website));
        userProfileAddress = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_address));
        userProfileZipcode = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_zipcode));
        userProfileCity = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_city));
        userProfileState = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_state));
        userProfileCountry = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_country));
        userProfileCurrencyTv = ((WBTextView) hasViews.internalFindViewById(R.id.user_profile_currency_tv));
        userProfileTimeout = ((WBFormRow) hasViews.internalFindViewById(R.id.user_profile_timeout));
        formScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.form_scroll_view));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        notificationsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.notifications_layout));
        notificationsListLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.notifications_list_layout));
        View view_user_profile_change_password_layout = hasViews.internalFindViewById(R.id.user_profile_change_password_layout);
        View view_user_profile_currency_layout = hasViews.internalFindViewById(R.id.user_profile_currency_layout);
        // Handlers are attached only when the row exists in the inflated layout, so a layout
        // without it skips the listener instead of failing.
        if (view_user_profile_change_password_layout!= null) {
            view_user_profile_change_password_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserProfileActivity_.this.onClickChangePassword();
                }

            }
            );
        }
        if (view_user_profile_currency_layout!= null) {
            view_user_profile_currency_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserProfileActivity_.this.onClickCurrency();
                }

            }
            );
        }
        // Runs last so initActivity sees every field above already assigned.
        initActivity();
    }

    @Override
    protected void requestUserProfilePost(final UserTO user) {
        // Queues the superclass body on the main thread with no delay, so a background caller such
        // as the updateUser task can hand results to UI code; the call does not wait for the body
        // to run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserProfileActivity_.super.requestUserProfilePost(user);
            }

        }, 0L);
    }

    @Override
    protected void requestUserNotificationsPost(final NotificationsTO notifications) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserProfileActivity_.super.requestUserNotificationsPost(notifications);
            }

        }, 0L);
    }

    @Override
    void fillFields() {
        // Posted to the main thread in the same way as the request callbacks above.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserProfileActivity_.super.fillFields();
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError retrofitError) {
        // Both error overloads hand the captured argument to the superclass on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserProfileActivity_.super.onRequestError(retrofitError);
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final Throwable th) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserProfileActivity_.super.onRequestError(th);
            }

        }, 0L);
    }

    @Override
    void updateUser(final UserServices userServices) {
        // Runs the superclass update on a background executor with no delay; this method returns
        // at once, before the update runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserProfileActivity_.super.updateUser(userServices);
                } catch (Throwable e) {
                    // Any failure inside the task goes to the default uncaught-exception handler
                    // instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void requestUserProfile() {
        // Throws when called off the main thread; unlike the methods above, the superclass body
        // then runs synchronously on the caller's thread.
        BackgroundExecutor.checkUiThread();
        super.requestUserProfile();
    }

    /**
     * Builds the Intent for UserProfileActivity_ and chooses how to start it; fragmentSupport_ is
     * set only by the Fragment constructor.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserProfileActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity, read once here, becomes the builder's context.
            super(fragment.getActivity(), UserProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A Fragment-built launch delivers the result to that fragment; an Activity context
            // uses ActivityCompat with the stored options; any other context cannot receive
            // results, so it gets a plain startActivity and requestCode is unused.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so callers can chain a follow-up, such as a transition, on the same
            // context.
            return new PostActivityStarter(context);
        }

    }

}
