/*
 * Provides a two-page pager: position 0 is a WifiVideoFragment playing the device_wifi video under
 * the test-ports title with the connect message, and any other position a new TestPortsFragment.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.fragments.TestPortsFragment;
import com.velvivia.senseye.view.fragments.WifiVideoFragment;

/**
 * Page 0 is the connection video, page 1 the port test; TestPortsActivity casts each page by its
 * position.
 */
public class TestPortsPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGE_COUNT = 2;

    private Context context;

    public TestPortsPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        this.context = c;
    }

    @Override
    public Fragment getItem(int position) {
        // Strings are resolved from the stored context each time this page is built; any position
        // but 0 falls through to the port test, and PAGE_COUNT limits that to position 1.
        if (position == 0) {
            return WifiVideoFragment.newInstance(
                    context.getString(R.string.test_ports),
                    context.getString(R.string.installation_message_7),
                    R.raw.device_wifi);
        }
        return TestPortsFragment.newInstance();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
