/*
 * Subclass of PrivacyActivity that binds its layout views and click handlers and offers builders
 * for intents that start it. onCreate installs this instance's notifier while init_ and the
 * parent's onCreate run, so the activity registers itself as a view-change listener, then restores
 * the previous notifier and sets the layout. Each setContentView overload then notifies the
 * listener, which looks up the views, attaches the button handlers and calls initActivity.
 * requestSignInBackground runs the parent's sign-in on a background executor, while requestSignIn
 * first asserts it is on the UI thread.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivacyActivity_
    extends PrivacyActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate; notifyViewChanged on it triggers
     * onViewChanged each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap both init_ and super.onCreate so registrations made during them land
        // on this activity's notifier; the previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means view lookup and initActivity run only after the parent's
        // onCreate has finished.
        setContentView(R.layout.activity_privacy);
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

    public static PrivacyActivity_ .IntentBuilder_ intent(Context context) {
        return new PrivacyActivity_ .IntentBuilder_(context);
    }

    public static PrivacyActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new PrivacyActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view absent from the layout yields null; only the two buttons are null-checked before
        // listeners are attached.
        checkBox = ((CheckBox) hasViews.internalFindViewById(R.id.checkBox));
        textUpdate = ((WBTextView) hasViews.internalFindViewById(R.id.text_update));
        btnNextPrivacy = ((WBButton) hasViews.internalFindViewById(R.id.btn_next_privacy));
        btnCancelPrivacy = ((WBButton) hasViews.internalFindViewById(R.id.btn_cancel_privacy));
        if (btnNextPrivacy!= null) {
            btnNextPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrivacyActivity_.this.onClickBtnLogin();
                }
            });
        }
        if (btnCancelPrivacy!= null) {
            btnCancelPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrivacyActivity_.this.onClickBtnCancel();
                }
            });
        }
        // Called after every field above is assigned, so initActivity can rely on the bound views.
        initActivity();
    }

    @Override
    protected void requestSignInBackground() {
        // Queues the parent's sign-in with zero delay on a background thread; any throwable is
        // handed to the default uncaught-exception handler rather than being dropped inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PrivacyActivity_.super.requestSignInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestSignIn() {
        // Fails when called off the main thread, so super.requestSignIn only runs on the UI
        // thread.
        BackgroundExecutor.checkUiThread();
        super.requestSignIn();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PrivacyActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when present, startForResult goes through the
         * fragment so the result returns to it.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PrivacyActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PrivacyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chosen in order: the fragment if one was given, then an Activity context with the
            // stored options, otherwise a plain startActivity, where requestCode is not used and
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
            return new PostActivityStarter(context);
        }

    }

}
