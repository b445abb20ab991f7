/*
 * Provides a single page, a WifiTutorialFragment showing the update-app title and message with the
 * app logo.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.fragments.WifiTutorialFragment;

/**
 * Single page telling that a new version of the app is available; UpdateAppActivity's buttons
 * decide what happens next.
 */
public class UpdateAppPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The pager asks only for position 0, which is why getItem ignores its position argument.
     */
    private static final int PAGE_COUNT = 1;

    private Context context;

    public UpdateAppPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        this.context = c;
    }

    @Override
    public Fragment getItem(int position) {
        // The strings are resolved from the stored context each time the page is built.
        return WifiTutorialFragment.newInstance(
                context.getString(R.string.update_app_title),
                context.getString(R.string.update_app_message),
                R.drawable.img_logo);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
