/*
 * Builds the pages of a device installation tutorial, loaded from JSON for one device type. Each
 * page stores resource names, which getItem resolves into strings and a drawable id before
 * creating a DeviceInstallationFragment. If the loader returns null, the pager simply has no
 * pages.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.models.InnerInstallationPageTO;
import com.velvivia.senseye.models.InnerInstallationStepsTO;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.JSONUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.fragments.DeviceInstallationFragment;

public class DeviceInstallationInnerPagerAdapter extends FragmentStatePagerAdapter {

    private InnerInstallationStepsTO steps;
    private Context context;

    public DeviceInstallationInnerPagerAdapter(Context context, FragmentManager fm, DeviceType deviceType) {
        super(fm);
        this.context = context;

        // Loaded once, when the adapter is constructed; creating pages does not reload the steps.
        steps = JSONUtils.loadInstallationInnerTutorial(context, deviceType);
    }

    @Override
    public Fragment getItem(int position) {
        InnerInstallationPageTO innerInstallationPageTO = steps.getPage(position);

        Resources resources = context.getResources();

        // getIdentifier returns 0 when the app package has no drawable of that name.
        return DeviceInstallationFragment.newInstance(
                StringUtils.getStringByName(context, innerInstallationPageTO.getTitle()),
                StringUtils.getStringByName(context, innerInstallationPageTO.getMessage()),
                resources.getIdentifier(innerInstallationPageTO.getImage(), "drawable", context.getPackageName()),
                innerInstallationPageTO.isAnimation());
    }

    @Override
    public int getCount() {
        // A null steps object gives zero pages, which also keeps getItem from being called on it.
        return steps != null ? steps.size() : 0;
    }
}
