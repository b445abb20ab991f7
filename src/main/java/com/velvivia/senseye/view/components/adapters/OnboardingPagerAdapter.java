/*
 * Builds the three onboarding slides. Each slide is an OnboardingFragment with a title, a
 * description and a drawable chosen by position.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.fragments.OnboardingFragment;

/**
 * Pager adapter for onboarding process
 */
public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Public, so callers can read the slide count; it has to match the cases handled in getItem.
     */
    public static final int PAGES_COUNT = 3;

    Context context;

    public OnboardingPagerAdapter(Context c, FragmentManager fm) {
        super(fm);

        this.context = c;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 falls to the default case and builds a fragment with empty
        // texts and drawable id 0.
        String title = "", desc = "";
        int drawableRes = 0;

        switch (position) {
            // Position 0 maps to slide 1, position 1 to slide 2 and position 2 to slide 3.
            case 0:
                drawableRes = R.drawable.wibeee_app_slide_01_android;
                title = context.getString(R.string.title_onboarding_1);
                desc = context.getString(R.string.desc_onboarding_1);

                break;
            case 1:
                drawableRes = R.drawable.wibeee_app_slide_02_android;
                title = context.getString(R.string.title_onboarding_2);
                desc = context.getString(R.string.desc_onboarding_2);
                break;
            case 2:
                drawableRes = R.drawable.wibeee_app_slide_03_android;
                title = context.getString(R.string.title_onboarding_3);
                desc = context.getString(R.string.desc_onboarding_3);
                break;
            default:
                break;
        }
        return OnboardingFragment.newInstance(title, desc, drawableRes);
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }
}
