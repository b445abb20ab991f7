/*
 * Subclass of SingleUserProfileActivity that finds the layout views, attaches click listeners and
 * moves selected methods onto specific threads using the org.androidannotations executors.
 * onCreate registers this activity with its own OnViewChangedNotifier and then sets the layout.
 * Each setContentView then triggers onViewChanged, which fills the parent's view fields and calls
 * initActivity. fillFields and both onRequestError overloads are handed to the UI thread, while
 * registerUser runs on a background thread. The nested IntentBuilder_ starts this screen from a
 * Context or a Fragment.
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
import com.velvivia.senseye.models.common.UserMinimal;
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

public final class SingleUserProfileActivity_
        extends SingleUserProfileActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Must run while onViewChangedNotifier_ is the current notifier, because
     * registerOnViewChangedListener adds this activity to whichever notifier is current.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only init_ and super.onCreate, and the previous notifier is restored
        // afterwards, so registrations made elsewhere are not redirected into this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires notifyViewChanged, so view binding and initActivity happen
        // only after the rest of onCreate is done.
        setContentView(R.layout.activity_single_user_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the content binds the fields again
        // and runs initActivity again.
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

    public static SingleUserProfileActivity_.IntentBuilder_ intent(Context context) {
        return new SingleUserProfileActivity_.IntentBuilder_(context);
    }

    public static SingleUserProfileActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SingleUserProfileActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when an id is missing from the layout; the bound fields are
        // assigned without checks, while the two click targets below are guarded.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        etEmailSingle = (WBFormRow) hasViews.internalFindViewById(R.id.etEmailSingle);
        etPasswordSingle = (WBFormRow) hasViews.internalFindViewById(R.id.etPasswordSingle);
        etRepeatPasswordSingle = (WBFormRow) hasViews.internalFindViewById(R.id.etRepeatPasswordSingle);
        emailRegisterFormSingle = (LinearLayout) hasViews.internalFindViewById(R.id.email_register_form_single);
        singleUserProfilePermissionLayout = (LinearLayout) hasViews.internalFindViewById(R.id.single_user_profile_permission_layout);
        singlePermission = (WBTextView) hasViews.internalFindViewById(R.id.single_permission);
        View permissionLayoutView = hasViews.internalFindViewById(R.id.single_permission_layout);
        View cancelButtonView = hasViews.internalFindViewById(R.id.btn_cancel);
        if (permissionLayoutView != null) {
            permissionLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickPermission();
                }
            });
        }
        if (cancelButtonView != null) {
            cancelButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickBtnCancel();
                }
            });
        }
        // Called last because initActivity reads the fields assigned above.
        initActivity();
    }

    @Override
    void fillFields() {
        // Runs the parent's fillFields on the UI thread, since that method changes views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleUserProfileActivity_.super.fillFields();
            }
        }, 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        // Runs the parent's error handling on the UI thread, where the error dialog is created and
        // shown.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleUserProfileActivity_.super.onRequestError(error);
            }
        }, 0L);
    }

    @Override
    protected void onRequestError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleUserProfileActivity_.super.onRequestError(message);
            }
        }, 0L);
    }

    @Override
    public void registerUser(final UserServices s, final UserMinimal userMinimal) {
        // The parent's registerUser runs off the UI thread; any Throwable it throws is passed to
        // the default uncaught-exception handler instead of being dropped by the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SingleUserProfileActivity_.super.registerUser(s, userMinimal);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<SingleUserProfileActivity_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when it is present, startForResult goes through
         * the fragment so that the fragment's onActivityResult gets the result.
         */
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SingleUserProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SingleUserProfileActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority order: the fragment first, then an Activity context with the stored
            // lastOptions, else a plain startActivity, in which case requestCode is dropped and no
            // result comes back.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned PostActivityStarter wraps the same context for any follow-up after the
            // start call.
            return new PostActivityStarter(context);
        }

    }

}
