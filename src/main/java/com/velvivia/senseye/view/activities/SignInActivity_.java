/*
 * Subclass of SignInActivity that binds the sign-in views and click handlers once a layout is set,
 * and routes work to the right thread. getApiKey, setApiKey and requestSignInBackground each run
 * the parent's code on a BackgroundExecutor thread, while requestSignIn first checks that it is on
 * the UI thread. onCreate installs this instance's notifier so that init_ registers this activity
 * as a listener. Each later setContentView then fires onViewChanged, which looks up the views,
 * attaches the listeners and finally calls initActivity. The static intent() builders start it
 * from a Context or a support Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBCheckbox;
import com.velvivia.senseye.view.components.WBEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SignInActivity_
    extends com.velvivia.senseye.view.activities.SignInActivity
    implements HasViews, OnViewChangedListener
{

    // Per-instance notifier that holds the listener registered in init_ and fires it on every
    // setContentView call.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one,
        // so init_ registers here; restoring the old one afterwards leaves other instances
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after super.onCreate, goes through the override below, so the
        // views are bound and initActivity runs before onCreate returns.
        setContentView(R.layout.activity_sign_in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong type only fails later, with a ClassCastException at
        // the caller's cast.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    // All three overloads notify after the layout changes, so onViewChanged runs again and rebinds
    // fields and listeners against the new content.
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
        // Any id missing from the current layout leaves its field null; only the three clickable
        // views are null-checked before use.
        etEmail = ((WBEditText) hasViews.internalFindViewById(R.id.et_email));
        etPassword = ((WBEditText) hasViews.internalFindViewById(R.id.et_password));
        etApikey = ((WBEditText) hasViews.internalFindViewById(R.id.et_apikey));
        btnSignIn = ((WBButton) hasViews.internalFindViewById(R.id.btn_sign_in));
        emailLoginForm = ((LinearLayout) hasViews.internalFindViewById(R.id.email_login_form));
        apikeyForm = ((LinearLayout) hasViews.internalFindViewById(R.id.apikey_form));
        helpFragmentContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.help_fragment_container));
        ckApikey = ((WBCheckbox) hasViews.internalFindViewById(R.id.ck_apikey));
        // The help and cancel views are kept local because only their clicks are handled.
        View view_btn_menu_help = hasViews.internalFindViewById(R.id.btn_menu_help);
        View view_btn_cancel = hasViews.internalFindViewById(R.id.btn_cancel);
        if (btnSignIn!= null) {
            btnSignIn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_ .this.onClickBtnLogin();
                }
            });
        }
        if (view_btn_menu_help != null) {
            view_btn_menu_help.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_ .this.onClickBtnHelp();
                }
            });
        }
        if (view_btn_cancel != null) {
            view_btn_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_ .this.onClickBtnCancel();
                }
            });
        }
        // Runs last, so initActivity sees every field and listener already set.
        initActivity();
    }

    @Override
    protected void getApiKey() {
        // The caller returns at once without waiting. Any Throwable from the parent's method is
        // handed to the default uncaught-exception handler as if it were thrown on the worker
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SignInActivity_.super.getApiKey();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void setApiKey() {
        // Same background dispatch as getApiKey, but for the parent's setApiKey.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SignInActivity_.super.setApiKey();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestSignInBackground() {
        // Same background dispatch, but for the parent's sign-in request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SignInActivity_.super.requestSignInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestSignIn() {
        // checkUiThread throws when called off the main thread, so requestSignIn must be invoked
        // from the UI thread.
        BackgroundExecutor.checkUiThread();
        super.requestSignIn();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SignInActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SignInActivity_.class);
        }

        /**
         * The fragment must be attached, because its host activity from getActivity() becomes the
         * builder's context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SignInActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three launch routes. With a fragment, the result returns to that
            // fragment's onActivityResult. With an Activity context, ActivityCompat launches it
            // for a result and applies any stored options. With any other context, it is a plain
            // start and requestCode is dropped.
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
