/*
 * Supplies the three pages of a direct firmware update: a reset instruction, a blinking-LED
 * instruction and a Wi-Fi connection video. Each position is converted to a
 * DirectFirmwareUpdateStep, and the switch picks the fragment. Titles, messages and images are
 * resolved from resources through the stored Context. Page order is set by
 * DirectFirmwareUpdateStep.from, not by the order of the cases.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.DirectFirmwareUpdateStep;
import com.velvivia.senseye.view.fragments.DirectUpdateFirmwareFragment;
import com.velvivia.senseye.view.fragments.WifiVideoFragment;

/**
 * Pager for firmware direct updates
 */
public class DirectFirmwareUpdatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The pager only requests positions 0 to 2, so each of those positions has to map to a step
     * the switch handles.
     */
    private static final int PAGE_COUNT = 3;

    private Context context;
    private Dashboard dashboard;

    public DirectFirmwareUpdatePagerAdapter(Context c, FragmentManager fm, Dashboard dashboard) {
        super(fm);

        this.context = c;
        this.dashboard = dashboard;
    }

    @Override
    public Fragment getItem(int position) {
        DirectFirmwareUpdateStep step = DirectFirmwareUpdateStep.from(position);
        Fragment ret = null;

        switch (step) {
            case RESET_WIBEEE:
                // Both image pages pass true as the last argument, whereas the installation
                // pager's image pages pass false.
                ret = DirectUpdateFirmwareFragment.newInstance(
                        context.getString(R.string.reset_wibeee_title),
                        context.getString(R.string.reset_wibeee_message),
                        R.drawable.img_reset, true
                );
                break;

            case BLINK_LEDS:
                // Reuses the fifth installation step's title and message strings for the
                // blinking-LED instruction.
                ret = DirectUpdateFirmwareFragment.newInstance(
                        context.getString(R.string.installation_title_5),
                        context.getString(R.string.installation_message_5),
                        R.drawable.img_blik_leds, true
                );
                break;
            case VIDEO_CONNECT:
                // Uses the same strings and raw video as the last page of the device installation
                // pager.
                ret = WifiVideoFragment.newInstance(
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
