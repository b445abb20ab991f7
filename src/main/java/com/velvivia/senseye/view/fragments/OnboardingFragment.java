/*
 * One onboarding page showing a title, a description and a background image. newInstance stores
 * the three values in the arguments bundle and returns the OnboardingFragment_ subclass. onCreate
 * reads them back into fields, and initFragment puts them on screen once the subclass has bound
 * the views.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velvivia.senseye.view.components.WBTextView;

public class OnboardingFragment extends Fragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_DESCRIPTION = "ARG_DESCRIPTION";
    private static final String ARG_IMAGE = "ARG_IMAGE";
    private String mTitle;
    private String mDescription;
    private int mImageResId;

    /* ----------------------------------------------------------
    * VIEW RELATED OBJECTS
    * ---------------------------------------------------------- */
    WBTextView tvTitleOnboarding;
    WBTextView tvSubTitle;
    ImageView imgBg;

    /* ----------------------------------------------------------
     * CONSTRUCTORS & LIFECYCLE METHODS
     * ---------------------------------------------------------- */

    public static OnboardingFragment newInstance(String title, String description, int imageResId){
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putInt(ARG_IMAGE, imageResId);

        OnboardingFragment fragment = new OnboardingFragment_();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, which holds when the fragment comes from newInstance or
        // the builder. A missing key yields a null string or image id 0.
        mTitle = getArguments().getString(ARG_TITLE);
        mDescription = getArguments().getString(ARG_DESCRIPTION);
        mImageResId = getArguments().getInt(ARG_IMAGE);
    }

    /**
     * Requires the view fields to be bound, so it runs only from
     * OnboardingFragment_.onViewChanged, after onCreate has filled the values.
     */
    void initFragment(){
        tvTitleOnboarding.setText(mTitle);
        tvSubTitle.setText(mDescription);
        imgBg.setImageResource(mImageResId);
    }
}
