/*
 * Concrete splash activity that binds the views and decides which thread runs each step of
 * SplashActivity. onCreate installs its own view notifier while the parent's onCreate runs, then
 * sets the layout. Setting the layout fires onViewChanged, which binds version and progress and
 * starts initializeActivity. Steps that do network or cache work are re-run through
 * BackgroundExecutor. Steps that touch views or start activities are posted to the main thread
 * through UiThreadExecutor with no delay. IntentBuilder_ builds intents that open this activity
 * from a context or from a support fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_ extends SplashActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ registers the listener. The previous notifier
        // is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the layout exists before onViewChanged reads the views
        // and starts the start-up chain.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected view type decides T.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies the listeners, so the views are rebound and
     * initializeActivity runs again on every content change.
     */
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

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SplashActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views must exist in the layout, because initializeActivity uses them immediately.
        version = hasViews.internalFindViewById(R.id.text_version);
        progress = hasViews.internalFindViewById(R.id.splash_layout_updating_data);
        initializeActivity();
    }

    @Override
    void openNextActivityFromUpdateView() {
        // Runs the parent's routing on the main thread, where it starts activities and calls
        // finish.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.openNextActivityFromUpdateView();
            }
        }, 0);
    }

    @Override
    void showUpdateActiviy(final String resultCode) {
        // Reached from a Retrofit callback, so opening the update screen is moved to the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showUpdateActiviy(resultCode);
            }
        }, 0);
    }

    @Override
    void requestInitialInformationPost() {
        // Also reached from a Retrofit callback; the routing that follows runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.requestInitialInformationPost();
            }
        }, 0);
    }

    @Override
    void onRequestError(final Exception e) {
        // Called from background tasks and callbacks alike. Moving it to the main thread lets the
        // parent show its dialog or start activities from there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.onRequestError(e);
            }
        }, 0);
    }

    @Override
    protected void showErrorDialog() {
        // Moved to the main thread even when the caller is already there, because the dialog must
        // be created on it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showErrorDialog();
            }
        }, 0);
    }

    @Override
    protected void requestSignInBackground() {
        // The parent method runs as a BackgroundExecutor task. Any Throwable is passed to the
        // default uncaught handler rather than being dropped on the pool thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.requestSignInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestAPIKeyBackground() {
        // Keeps API key loading off the main thread. Each step in the chain schedules the next one
        // as a new background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.requestAPIKeyBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestInitialInformationBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.requestInitialInformationBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void existsNewAppVersion() {
        // Only the enqueue happens in this task. The callback's results return to the main thread
        // through the posted overrides.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.existsNewAppVersion();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds an intent for SplashActivity_ and remembers a support fragment when one is given, so
     * that results are delivered to it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the fragment starts the activity itself, so the result comes back
            // to that fragment.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // Only an Activity context can receive a result. Any other context just starts the
                // activity, and the request code is not used.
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
