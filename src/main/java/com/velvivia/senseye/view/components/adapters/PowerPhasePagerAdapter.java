/*
 * Pages one fragment per phase of a dashboard, using the photovoltaic fragment variant when the
 * dashboard type is "15". getCount sets the page count from the type: 9 for "15" and 2 for "21".
 * Any other type gets 3 pages if the cached device-type list marks it trifasic, and 1 page
 * otherwise. Each page receives its 1-based number, the dashboard, the matching DataEntity and the
 * armonic flag.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.DeviceTypesTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.utils.commons.DataEntity;
import com.velvivia.senseye.view.fragments.PowerPhaseFragment;
import com.velvivia.senseye.view.fragments.PowerPhaseFragmentPhotovoltaic;

import java.util.List;

/**
 * Pager adapter for power phase
 */
public class PowerPhasePagerAdapter extends FragmentStatePagerAdapter {
    private final static int COUNT_MONOPHASE = 1;
    private final static int COUNT_TRIPHASE = 3;
    private static final int COUNT_PHOTOVOLTAIC = 9;
    private static final int COUNT_WALL = 2;
    private final Context context;
    private CharSequence[] mTitles;
    private Dashboard dashboard;
    /**
     * Must be empty or hold an entry for every page index; an empty list sends null data to every
     * fragment.
     */
    private List<DataEntity> data;
    private boolean armonic;

    public PowerPhasePagerAdapter(Context c, FragmentManager fm, CharSequence mTitles[], Dashboard d,
                                  List<DataEntity> data, boolean armonic) {
        super(fm);

        this.mTitles = mTitles;
        this.dashboard = d;
        this.data = data;
        this.context = c;
        this.armonic = armonic;
    }

    @Override
    public Fragment getItem(int position) {
        // Uses the same test as isPhotovoltaic, so getItem and getCount agree on the type.
        boolean isPhotovoltaic = dashboard.getType().equals("15");
        if (isPhotovoltaic) {
            // Page numbers are 1-based, so position 0 becomes phase 1.
            return PowerPhaseFragmentPhotovoltaic.newInstance(position + 1, dashboard, data.isEmpty() ? null : data.get(position), armonic);
        } else {
            return PowerPhaseFragment.newInstance(position + 1, dashboard, data.isEmpty() ? null : data.get(position), armonic);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // mTitles needs an entry for every page that getCount reports.
        return mTitles[position];
    }

    @Override
    public int getCount() {
        // The checks run in order, so "15" takes precedence over "21" and over the trifasic
        // lookup. For example, a type whose cached entry has trifasic "true" gives 3 pages.
        return  isPhotovoltaic() ? COUNT_PHOTOVOLTAIC :
                isWall() ? COUNT_WALL :
                isTrifasic() ? COUNT_TRIPHASE : COUNT_MONOPHASE;
    }

    private boolean isPhotovoltaic() {
        return dashboard.getType().equals("15");
    }

    private boolean isWall() {
        return dashboard.getType().equals("21");
    }

    private boolean isTrifasic() {
        // Reads the cache on every getCount call; with no cached list the result is false, which
        // gives one page.
        DeviceTypesTO deviceTypes = LocalCacheUtils.getFromCache(context, DeviceTypesTO.class);
        if (deviceTypes != null && deviceTypes.getDeviceTypes() != null) {
            for (DeviceType dev : deviceTypes.getDeviceTypes()) {
                // Group codes are skipped, so a dashboard type never matches a group entry.
                if (com.velvivia.senseye.models.enums.DeviceType.GROUP.hasCode(dev.getId())) {
                    continue;
                }
                if (dashboard.getType().equals(dev.getId())) {
                    // The first matching id decides the result. Boolean.parseBoolean returns true
                    // only for "true" in any case, so null or any other text counts as not
                    // trifasic.
                    return Boolean.parseBoolean(dev.getTrifasic());
                }
            }
        }
        return false;
    }
}
