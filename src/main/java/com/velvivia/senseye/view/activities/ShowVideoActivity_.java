/*
 * Subclass that carries out the annotation-declared wiring of ShowVideoActivity. During onCreate
 * it registers itself to be told when the content view is set, then sets the layout; on that
 * notice it looks up the four views, attaches the button click handler and calls initActivity. The
 * UI-thread methods are handed to UiThreadExecutor with no delay, and the background request runs
 * on BackgroundExecutor. The main-thread expectation is checked before the request starts.
 * IntentBuilder_ builds the launch intent and starts it from a fragment, an activity or another
 * context.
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

import retrofit.RetrofitError;

public final class ShowVideoActivity_
    extends ShowVideoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; setContentView uses it to
     * report new views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so init_ registers into it, and restores the previous
        // one after super.onCreate so outside components are left unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so onViewChanged and initActivity run only after the base onCreate has set the
        // translucent format.
        setContentView(R.layout.activity_show_video);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies, so the fields are rebound and initActivity runs again
     * whenever the content view is replaced.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Fields are assigned before initActivity, which dereferences them; an id missing from the
     * layout leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        indicatorVideo = hasViews.internalFindViewById(R.id.indicator_video);
        pagerVideo = hasViews.internalFindViewById(R.id.pager_video);
        toolbarVideo = hasViews.internalFindViewById(R.id.toolbar_video);
        btnSingleVideo = hasViews.internalFindViewById(R.id.btn_single_video);
        {
            View view = hasViews.internalFindViewById(R.id.btn_single_video);
            // The click handler is attached only when the button exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShowVideoActivity_.this.onClickBtnSingle();
                    }

                }
                );
            }
        }
        initActivity();
    }

    @Override
    protected void onRequestError(final String error) {
        // Hands the base method to UiThreadExecutor with no delay, so the dialog code runs on the
        // main thread even when called from the background request.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowVideoActivity_.super.onRequestError(error);
            }

        }
        , 0L);
    }

    @Override
    protected void onRequestError(final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowVideoActivity_.super.onRequestError(error);
            }

        }
        , 0L);
    }

    @Override
    protected void onRequestError() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowVideoActivity_.super.onRequestError();
            }

        }
        , 0L);
    }

    @Override
    protected void onRequestErrorConnectWibeee() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowVideoActivity_.super.onRequestErrorConnectWibeee();
            }

        }
        , 0L);
    }

    @Override
    protected void requestWibeeeCommunicationProtocolBackground() {
        // Queued with an empty id, no delay and an empty serial group, so the request runs on an
        // executor thread rather than the caller's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShowVideoActivity_.super.requestWibeeeCommunicationProtocolBackground();
                } catch (Throwable e) {
                    // Anything thrown is passed to the default uncaught-exception handler, as it
                    // would be on a plain thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void requestWibeeeCommunicationProtocol() {
        // Fails at once when called off the main thread, before the background task is queued.
        BackgroundExecutor.checkUiThread();
        super.requestWibeeeCommunicationProtocol();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShowVideoActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when present, the result goes to that fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShowVideoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context, so the fragment must be attached when the
            // builder is created.
            super(fragment.getActivity(), ShowVideoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_
                    .startActivityForResult(intent, requestCode);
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
