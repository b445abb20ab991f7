/*
 * Extends UserListProfileActivity with view binding and thread dispatch. onCreate registers this
 * object with a notifier and sets the profile layout, and every setContentView call then fires
 * onViewChanged, which binds each view field, attaches click handlers for the permission,
 * change-password and currency rows, and calls initActivity. The result and error callbacks and
 * fillFields re-post the parent's logic onto the UI thread, updateUser runs the parent's work on a
 * background executor, and requestUserProfile checks that it is on the UI thread. The nested
 * IntentBuilder_ builds and starts intents for this activity from a Context or a support Fragment.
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

public final class UserListProfileActivity_
    extends UserListProfileActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Owned by this instance: onCreate makes it the current notifier so init_ registers here, and
     * each setContentView override uses it to dispatch onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so registrations made in init_ and during
        // super.onCreate attach to it, then restores the previous one so other objects keep
        // theirs; init_ must run before the restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This still reaches onViewChanged after the restore because the override notifies
        // onViewChangedNotifier_ directly, not whichever notifier is current.
        setContentView(R.layout.activity_user_list_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of another type only fails
        // with ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // The static call registers with whichever notifier is current, which onCreate has just
        // set to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content replacement re-runs onViewChanged, so fields are re-bound and initActivity
        // runs again on each setContentView call, not just once.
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
     * Starts this screen from a Context; an Activity context lets startForResult deliver a result,
     * any other context only starts it.
     */
    public static UserListProfileActivity_.IntentBuilder_ intent(Context context) {
        return new UserListProfileActivity_.IntentBuilder_(context);
    }

    /**
     * Fragment entry point: result requests go through the fragment so the fragment, not its host
     * activity, receives the result.
     */
    public static UserListProfileActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UserListProfileActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the layout, leaving that field null; the
        // casts throw ClassCastException if the layout uses a different view type for an id.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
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
        userProfilePermissionLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.user_profile_permission_layout));
        permission = ((WBTextView) hasViews.internalFindViewById(R.id.permission));
        {
            // Click targets are looked up into locals rather than stored, and the null checks
            // below let a layout without one of these rows skip wiring it.
            View view = hasViews.internalFindViewById(R.id.permission_layout);
            View view_user_profile_change_password_layout = hasViews.internalFindViewById(R.id.user_profile_change_password_layout);
            View view_user_profile_currency_layout = hasViews.internalFindViewById(R.id.user_profile_currency_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserListProfileActivity_.this.onClickPermission();
                    }
                });
            }
            if (view_user_profile_change_password_layout!= null) {
                view_user_profile_change_password_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserListProfileActivity_.this.onClickChangePassword();
                    }
                });
            }
            if (view_user_profile_currency_layout!= null) {
                view_user_profile_currency_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserListProfileActivity_.this.onClickCurrency();
                    }
                });
            }
        }
        // Runs only after every field above is bound, so initActivity can rely on them.
        initActivity();
    }

    @Override
    protected void requestUserProfilePost(final UserTO user) {
        // Posted to the UI thread with no delay, so the parent's view updates run on the main
        // thread whichever thread delivers the profile.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserListProfileActivity_.super.requestUserProfilePost(user);
            }
        }, 0);
    }

    @Override
    protected void requestUserNotificationsPost(final NotificationsTO notifications) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserListProfileActivity_.super.requestUserNotificationsPost(notifications);
            }
        }, 0);
    }

    @Override
    void fillFields() {
        // Same UI-thread hand-off as the callbacks, so fillFields may be called from the
        // background work in updateUser.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserListProfileActivity_.super.fillFields();
            }
        }, 0);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        // Retrofit failures and generic throwables have separate overloads; both are marshalled to
        // the UI thread before the parent handles them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserListProfileActivity_.super.onRequestError(error);
            }
        }, 0);
    }

    @Override
    protected void onRequestError(final Throwable error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserListProfileActivity_.super.onRequestError(error);
            }
        }, 0);
    }

    @Override
    void updateUser(final UserServices userServices) {
        // The parent's update runs on the background executor with an empty id and serial and no
        // delay; any Throwable goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    UserListProfileActivity_.super.updateUser(userServices);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestUserProfile() {
        // Throws when called off the main thread, so callers must invoke requestUserProfile from
        // the UI thread.
        org.androidannotations.api.BackgroundExecutor.checkUiThread();
        super.requestUserProfile();
    }

    /**
     * Fluent builder for intents targeting this activity; the fragment field decides how
     * startForResult launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserListProfileActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when non-null it takes precedence in
         * startForResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserListProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment should be attached
            // when the builder is created.
            super(fragment.getActivity(), UserListProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: fragment first, then an Activity context via ActivityCompat with
            // lastOptions, else a plain startActivity, where requestCode is not used and no result
            // returns.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter holds the same context so callers can chain actions after the
            // launch.
            return new PostActivityStarter(context);
        }

    }

}
