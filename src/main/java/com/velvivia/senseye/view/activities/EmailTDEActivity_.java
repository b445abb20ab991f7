/*
 * Supplies the layout and view binding for EmailTDEActivity. onCreate installs its own
 * OnViewChangedNotifier and registers the activity on it. It then runs the parent onCreate, puts
 * the previous notifier back and only then inflates activity_email_tde. Each setContentView
 * override notifies the listener, so onViewChanged looks up each view by id, hooks the done button
 * and calls initActivity. IntentBuilder_ starts this class from a Context or a Fragment.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmailTDEActivity_ extends EmailTDEActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced. The listener registered in init_ goes
        // on onViewChangedNotifier_, and the old notifier is put back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means the parent's device request is already enqueued.
        // onViewChanged, and with it initActivity, runs inside this call.
        setContentView(R.layout.activity_email_tde);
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
        // Without this notification, no view field would be set and initActivity would never run;
        // the other two overloads do the same.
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
     * Static entry points that return a builder for an intent targeting this class.
     */
    public static EmailTDEActivity_.IntentBuilder_ intent(Context context) {
        return new EmailTDEActivity_.IntentBuilder_(context);
    }

    public static EmailTDEActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EmailTDEActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        toolbarTitle = (WBTextView) hasViews.internalFindViewById(R.id.toolbar_title);
        progress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        btnPhoto = (Button) hasViews.internalFindViewById(R.id.btnPhoto);
        scrollViewEmail = (ScrollView) hasViews.internalFindViewById(R.id.scroll_view_email);
        recyclerPhotosEmail = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_photos_email);
        formComentario = (WBFormRow) hasViews.internalFindViewById(R.id.form_comentario);
        formSubject = (WBFormRow) hasViews.internalFindViewById(R.id.form_subject);
        formDestinatario = (WBFormRow) hasViews.internalFindViewById(R.id.form_destinatario);
        tvDestinatario = (WBTextView) hasViews.internalFindViewById(R.id.tv_destinatario);
        tvSubject = (WBTextView) hasViews.internalFindViewById(R.id.tv_subject);
        {
            // btn_done_email is hooked only if the layout contains it; without it, onClickBtnDone
            // has no caller here.
            View view = hasViews.internalFindViewById(R.id.btn_done_email);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EmailTDEActivity_.this.onClickBtnDone();
                    }
                });
            }
        }
        // Called last, so initActivity finds every field above already set.
        initActivity();
    }

    /**
     * The Fragment constructor takes its context from fragment.getActivity(). startForResult sends
     * the result to the fragment when built from one, or to the Activity (with lastOptions) when
     * the context is an Activity. Otherwise it uses a plain startActivity, and the request code is
     * dropped.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<EmailTDEActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EmailTDEActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EmailTDEActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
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
