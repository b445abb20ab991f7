/*
 * Subclass that binds the onboarding layout's views into the base fragment's fields and then fills
 * them. onCreate registers this instance with its own OnViewChangedNotifier. onCreateView inflates
 * fragment_onboarding when the base returns no view, and onViewCreated fires the notifier. Its
 * onViewChanged looks up the title, subtitle and image by id before calling initFragment.
 * onDestroyView clears those fields again.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnboardingFragment_
    extends OnboardingFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of super.onCreate, so the registration
        // in init_ targets this instance; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback layout used when the base fragment returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_onboarding, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields drops references to the destroyed view tree; they are assigned
        // again on the next onViewChanged.
        contentView_ = null;
        tvTitleOnboarding = null;
        tvSubTitle = null;
        imgBg = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views are assigned before initFragment sets their text and image.
        tvTitleOnboarding = ((WBTextView) hasViews.internalFindViewById(R.id.tv_title_onboarding));
        tvSubTitle = ((WBTextView) hasViews.internalFindViewById(R.id.tv_sub_title));
        imgBg = ((ImageView) hasViews.internalFindViewById(R.id.img_bg));
        initFragment();
    }

    /**
     * Use this builder to instantiate a {@link OnboardingFragment} fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, OnboardingFragment>
    {


        @Override
        public OnboardingFragment build() {
            // Builder arguments are copied straight to the fragment; without the ARG_ keys,
            // onCreate reads null texts and image id 0.
            OnboardingFragment_ fragment_ = new OnboardingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
