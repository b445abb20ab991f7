/*
 * Subclass that binds RegisterActivity's views and click handlers once a layout is set, and moves
 * some calls onto other threads. onCreate installs a per-instance notifier, registers this
 * activity with it, then sets the layout. Every setContentView variant fires the notifier, which
 * calls onViewChanged to look up each view, attach the register and cancel handlers, and finally
 * run initActivity. The onRequestError overloads are re-posted to the UI thread, while setApiKey
 * and registerUser run on the background executor. IntentBuilder_ starts the activity from a
 * Context or a support Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.UserMinimal;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBCheckbox;
import com.velvivia.senseye.view.components.WBEditText;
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

public final class RegisterActivity_
        extends RegisterActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier for the duration of init_ and super.onCreate, so the
        // listener registered in init_ lands in onViewChangedNotifier_. It then restores the
        // previous notifier so no other object is affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored. The override below still notifies
        // onViewChangedNotifier_, which triggers onViewChanged and therefore initActivity.
        setContentView(R.layout.activity_register);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if an id has the wrong view type, the ClassCastException surfaces at the
        // caller's assignment rather than here.
        return (T) findViewById(id);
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

    public static RegisterActivity_.IntentBuilder_ intent(Context context) {
        return new RegisterActivity_.IntentBuilder_(context);
    }

    public static RegisterActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new RegisterActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id. The two click hookups check for
        // null, but initActivity, called at the end, uses its fields without checking.
        etEmail = (WBEditText) hasViews.internalFindViewById(R.id.et_email);
        etPassword = (WBEditText) hasViews.internalFindViewById(R.id.et_password);
        etRepeatPassword = (WBEditText) hasViews.internalFindViewById(R.id.et_repeat_password);
        btnRegister = (WBButton) hasViews.internalFindViewById(R.id.btn_register);
        emailRegisterForm = (LinearLayout) hasViews.internalFindViewById(R.id.email_register_form);
        formApikey = (LinearLayout) hasViews.internalFindViewById(R.id.form_apikey);
        termsAndConditions = (WBTextView) hasViews.internalFindViewById(R.id.terms_and_conditions);
        ckAccept = (WBCheckbox) hasViews.internalFindViewById(R.id.ck_accept);
        ckApikeyRegister = (WBCheckbox) hasViews.internalFindViewById(R.id.ck_apikey_register);
        etApikeyRegister = (WBEditText) hasViews.internalFindViewById(R.id.et_apikey_register);
        View view_btn_cancel = hasViews.internalFindViewById(R.id.btn_cancel);
        {
            View view2_btn_register = btnRegister;
            if (view2_btn_register != null) {
                view2_btn_register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RegisterActivity_.this.onClickBtnLogin();
                    }
                });
            }
        }
        {
            if (view_btn_cancel != null) {
                view_btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RegisterActivity_.this.onClickBtnCancel();
                    }
                });
            }
        }
        // Runs last so every field initActivity touches is already assigned.
        initActivity();
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        // Posting to the UI thread with zero delay lets the parent's dialog code run safely when
        // this is called from background tasks or network callbacks.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.onRequestError(error);
            }
        }, 0L);
    }

    @Override
    protected void onRequestError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterActivity_.super.onRequestError(error);
            }
        }, 0L);
    }

    @Override
    protected void setApiKey(final String passwordMD5_SHA1) {
        // Runs the parent's API key check off the main thread. Any throwable is passed to the
        // default uncaught exception handler instead of being lost inside the executor. When the
        // parent then calls registerUser, that call is dispatched again through the override
        // below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegisterActivity_.super.setApiKey(passwordMD5_SHA1);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void registerUser(final UserServices userServices, final UserMinimal user) {
        // Only the request setup and enqueue run on the background thread; Retrofit delivers the
        // response callbacks separately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegisterActivity_.super.registerUser(userServices, user);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<RegisterActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so a result started
         * through it returns to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegisterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the fragment, then an Activity context together with any options. A plain
            // Context cannot receive results, so it falls back to startActivity and the request
            // code is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
