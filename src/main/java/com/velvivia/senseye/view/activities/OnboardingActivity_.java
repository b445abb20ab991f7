/*
 * Subclass of OnboardingActivity that binds the onboarding layout to the parent's fields and
 * connects the two buttons. onCreate registers this activity with its own notifier, then sets the
 * layout. The setContentView override notifies, which runs onViewChanged: it assigns pager,
 * indicator and the buttons, wires the clicks to btnSignIn and btnRegister, and ends by calling
 * initActivity. The nested builder starts the screen from a context or a support fragment.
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
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnboardingActivity_
    extends OnboardingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Created with the activity and fired by each setContentView overload below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made during init_ and super.onCreate go to this activity's notifier; the
        // previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers binding and initActivity, so initActivity sees a fully inflated
        // layout.
        setContentView(R.layout.activity_onboarding);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made this
        // activity's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying here rather than in onCreate covers any layout set later too; each call
        // rebinds the fields and reruns initActivity.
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

    public static OnboardingActivity_ . IntentBuilder_ intent(Context context) {
        return new OnboardingActivity_ . IntentBuilder_(context);
    }

    public static OnboardingActivity_ . IntentBuilder_ intent(Fragment supportFragment) {
        return new OnboardingActivity_ . IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        indicator = ((DotsIndicator) hasViews.internalFindViewById(R.id.indicator));
        // pager and indicator must be bound before initActivity, which may set the adapter and
        // attach the indicator immediately.
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        btnSignIn = ((WBButton) hasViews.internalFindViewById(R.id.btn_sign_in));
        btnRegister = ((WBButton) hasViews.internalFindViewById(R.id.btn_register));
        btnsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.btns_container));
        // Skipped when the layout has no such button, leaving that click unhandled.
        if (btnSignIn!= null) {
            btnSignIn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OnboardingActivity_.this.btnSignIn();
                }

            }
            );
        }
        if (btnRegister!= null) {
            btnRegister.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OnboardingActivity_.this.btnRegister();
                }

            }
            );
        }
        // Called last so both buttons already respond by the time the permission prompt or slides
        // appear.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OnboardingActivity_ . IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OnboardingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OnboardingActivity_.class);
            // Kept so startForResult can deliver the result to the fragment instead of its host
            // activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an activity context with ActivityCompat and the last options.
            // Any other context uses a plain start, in which requestCode has no effect.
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
