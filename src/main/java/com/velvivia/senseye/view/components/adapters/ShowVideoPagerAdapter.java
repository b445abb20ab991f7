/*
 * Provides a one-page pager whose page is a WifiVideoFragmentAux playing the device_wifi video
 * with the connect title and message. The position is first mapped to a ShowVideoStep, and the
 * page is chosen by that step; CONNECT_TO_WIBEEE is the only step handled.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.enums.ShowVideoStep;
import com.velvivia.senseye.view.fragments.WifiVideoFragmentAux;

/**
 * Single page: the video on connecting the phone to the meter, as on the last page of
 * DirectFirmwareUpdatePagerAdapter.
 */
public class ShowVideoPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGE_COUNT = 1;

    private Context context;

    public ShowVideoPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        this.context = c;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment ret = null;

        // With PAGE_COUNT at 1 the pager asks only for position 0, so only the step
        // ShowVideoStep.from gives for 0 is looked up here.
        switch (ShowVideoStep.from(position)) {
            case CONNECT_TO_WIBEEE:
                ret = WifiVideoFragmentAux.newInstance(
                        context.getString(R.string.installation_title_7),
                        context.getString(R.string.installation_message_7),
                        R.raw.device_wifi);
                break;
        }

        return ret;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
