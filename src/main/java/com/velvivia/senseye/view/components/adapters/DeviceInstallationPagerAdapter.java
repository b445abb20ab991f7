/*
 * Builds the four pages of the device-installation walkthrough. Each pager position is turned into
 * a DeviceInstallationStep, and the switch creates the fragment for that step. Strings are
 * resolved through the stored Context when each fragment is created. The DeviceType supplies the
 * device name, the first image and the nested tutorial pager. FragmentStatePagerAdapter drives
 * getCount and getItem, so the adapter holds no page state of its own.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.enums.DeviceInstallationStep;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.view.fragments.DeviceInstallationFragment;
import com.velvivia.senseye.view.fragments.DeviceInstallationInnerPagerFragment;
import com.velvivia.senseye.view.fragments.WifiVideoFragment;

/**
 * Pager adapter for device installation
 */
public class DeviceInstallationPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The pager only requests positions 0 to 3 from getItem, so each of those positions has to map
     * to a step that the switch handles.
     */
    private static final int PAGE_COUNT = 4;
    private Context context;
    private DeviceType deviceType;

    public DeviceInstallationPagerAdapter(Context c, FragmentManager fm,
                                          DeviceType deviceType) {
        super(fm);

        this.context = c;
        this.deviceType = deviceType;
    }

    @Override
    public Fragment getItem(int position) {
        // The step comes from the position alone, so page order follows
        // DeviceInstallationStep.from and not the order of the cases below.
        DeviceInstallationStep step = DeviceInstallationStep.from(position);
        Fragment ret = null;

        switch (step) {
            case INITIAL_CONFIGURE_WIFI:
                // The title is formatted with the localized device name: installation_title_1
                // receives getString(deviceType.getName()) as its argument. The final false is
                // passed unchanged to the fragment.
                ret = DeviceInstallationFragment.newInstance(
                        context.getString(R.string.installation_title_1,
                                context.getString(deviceType.getName())),
                        context.getString(R.string.installation_message_1),
                        deviceType.getInstallationStep1Img(),
                        false
                );
                break;

            case TUTORIAL_INNER_PAGER:
                // Hands the DeviceType to a nested pager, which shows its own tutorial pages
                // inside this single outer page.
                ret = DeviceInstallationInnerPagerFragment.newInstance(deviceType);
                break;

            case GOOD_JOB:
                ret = DeviceInstallationFragment.newInstance(
                        context.getString(R.string.installation_title_6),
                        context.getString(R.string.installation_message_6),
                        R.drawable.img_installation_step6,
                        false
                );
                break;
            case CONNECT_TO_WIBEEE_FINAL_STEP:
                // The last page plays the raw device_wifi video instead of showing a still image.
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
