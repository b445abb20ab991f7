/*
 * Subclass of MenuEmailTDEActivity that inflates its layout, binds the layout's views into the
 * parent's fields by id and wires the done button to onClickBtnDone. It then calls initActivity,
 * so the parent's setup runs only after the views exist. Binding is driven by an
 * OnViewChangedNotifier: onCreate registers this activity with it, and each setContentView variant
 * fires it. Static intent builders start the screen from a Context or a support Fragment.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MenuEmailTDEActivity_
    extends MenuEmailTDEActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is swapped in only while init_ registers this activity, then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the parent's onCreate runs before binding.
        // The notify then reaches onViewChanged and initActivity.
        setContentView(R.layout.activity_menu_email_tde);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type for a field fails with ClassCastException at
        // the assignment.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which at this point is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so fields are bound again whenever the content
        // view changes.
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

    public static MenuEmailTDEActivity_.IntentBuilder_ intent(Context context) {
        return new MenuEmailTDEActivity_.IntentBuilder_(context);
    }

    public static MenuEmailTDEActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MenuEmailTDEActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        toolbarTitle = hasViews.internalFindViewById(R.id.toolbar_title);
        progress = hasViews.internalFindViewById(R.id.progress);
        networkErrorContainer = hasViews.internalFindViewById(R.id.network_error_container);
        btnPhoto = hasViews.internalFindViewById(R.id.btnPhoto);
        scrollViewEmail = hasViews.internalFindViewById(R.id.scroll_view_email);
        recyclerPhotosEmail = hasViews.internalFindViewById(R.id.recycler_photos_email);
        formComentario = hasViews.internalFindViewById(R.id.form_comentario);
        formSubject = hasViews.internalFindViewById(R.id.form_subject);
        formDestinatario = hasViews.internalFindViewById(R.id.form_destinatario);
        tvDestinatario = hasViews.internalFindViewById(R.id.tv_destinatario);
        tvSubject = hasViews.internalFindViewById(R.id.tv_subject);
        btnQr = hasViews.internalFindViewById(R.id.btnQr);
        textureView = hasViews.internalFindViewById(R.id.textureView);
        llEmail = hasViews.internalFindViewById(R.id.llEmail);
        llScan = hasViews.internalFindViewById(R.id.llScan);
        {
            // The done button is optional; without it no click handler is attached.
            View view = hasViews.internalFindViewById(R.id.btn_done_email);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MenuEmailTDEActivity_.this.onClickBtnDone();
                    }

                });
            }
        }
        // Called last, after every field is assigned, since initActivity uses them.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MenuEmailTDEActivity_.IntentBuilder_>
    {

        /**
         * Non-null only when built from a Fragment; it decides how startForResult launches.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MenuEmailTDEActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MenuEmailTDEActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself. An Activity context goes through
            // ActivityCompat with lastOptions, and any other context uses a plain startActivity
            // that drops the request code.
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
